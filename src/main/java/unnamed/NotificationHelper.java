/*
 * Builds the control notification: a custom layout showing on/off state, the active profile's
 * title and a percentage bar, with four buttons wired to broadcast actions. The settings'
 * service-running flag picks the icon and title; tapping the body reopens the main activity, and
 * swiping the notification away sends the same broadcast as the cancel button.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.tencent.mm2.MainApp;
import com.tencent.mm2.R;
import com.tencent.mm2.activities.MainActivity;

public class NotificationHelper {

    public static Notification buildProgressNotification(Context context, Profile currentProfile, int percent) {

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_bar);

        // set the image
        if (!MainApp.getSettings().isServiceRunning()) {
            // API 21 and later get the circular eye icons; older versions use the plain drawables.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                remoteViews.setImageViewResource(R.id.icon_small, R.drawable.circle_eye_closed);
            } else {
                remoteViews.setImageViewResource(R.id.icon_small, R.drawable.closed_icon);
            }

            remoteViews.setTextViewText(R.id.notification_text_1, context.getString(R.string.notificationTitleOff));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                remoteViews.setImageViewResource(R.id.icon_small, R.drawable.circle_eye_open);
            } else {
                remoteViews.setImageViewResource(R.id.icon_small, R.drawable.icon);
            }

            // A profile titled "Night" gives the running title plus " (Night)"; a null profile
            // adds nothing.
            String appendedTitle = currentProfile != null ? " (" + currentProfile.getTitle() + ")" : "";
            remoteViews.setTextViewText(R.id.notification_text_1, context.getString(R.string.notificationTitleOn) + appendedTitle);
        }

        // percent is read against a fixed maximum of 100, so 40 fills two fifths of the bar and
        // shows "40%".
        remoteViews.setProgressBar(R.id.brightnessOpacity, 100, percent, false);
        remoteViews.setTextViewText(R.id.brightness_percentage, String.valueOf(percent) + "%");

        // All four use request code 0, but their intents differ by action, so the system keeps
        // them as separate pending intents.
        PendingIntent onOff = PendingIntent.getBroadcast(context, 0, new Intent(MainApp.ACTION_ON_OFF), 0);
        PendingIntent cancel = PendingIntent.getBroadcast(context, 0, new Intent(MainApp.ACTION_CANCEL), 0);
        PendingIntent increaseIntent = PendingIntent.getBroadcast(context, 0, new Intent(MainApp.ACTION_INCREASE), 0);
        PendingIntent decreaseIntent = PendingIntent.getBroadcast(context, 0, new Intent(MainApp.ACTION_DECREASE), 0);

        remoteViews.setOnClickPendingIntent(R.id.icon_small, onOff);
        remoteViews.setOnClickPendingIntent(R.id.cancel, cancel);
        remoteViews.setOnClickPendingIntent(R.id.button_increase, increaseIntent);
        remoteViews.setOnClickPendingIntent(R.id.button_decrease, decreaseIntent);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.icon);
        // Minimum priority keeps it low in the shade; the ticker shows the "on" title whatever the
        // state.
        builder.setPriority(Notification.PRIORITY_MIN);
        builder.setTicker(context.getString(R.string.notificationTitleOn));
        builder.setContent(remoteViews);
        builder.setAutoCancel(false);
        builder.setContentIntent(createContentIntent(context));
        builder.setDeleteIntent(cancel);

        return builder.build();
    }

    private static PendingIntent createContentIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // Reuses an existing MainActivity and clears activities above it instead of stacking a new
        // copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return PendingIntent.getActivity(context, 0, intent, 0);
    }
}
