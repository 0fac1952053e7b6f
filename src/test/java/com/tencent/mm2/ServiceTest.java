/*
 * Exercises the overlay service, its notification controls, the home-screen shortcuts and the
 * TaskerReceiver broadcast through Robolectric. The service is built and started with a
 * ServiceController, so later commands reach the same instance. The tests read its state from
 * three places: the views held by the shadowed WindowManager, the overlay's private Paint fields,
 * and the foreground notification inflated into real views. The application shadow queues started
 * and stopped service intents, and each getNext call removes the one it returns, so every check
 * consumes one intent.
 */
package com.tencent.mm2;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.mm2.activities.shortcuts.ShortcutResult;
import com.tencent.mm2.activities.shortcuts.ShortcutRoundClosedActivity;
import com.tencent.mm2.activities.shortcuts.ShortcutRoundOpenActivity;
import com.tencent.mm2.activities.shortcuts.ShortcutSquareClosedActivity;
import com.tencent.mm2.activities.shortcuts.ShortcutSquareOpenActivity;
import com.tencent.mm2.receivers.TaskerReceiver;
import com.tencent.mm2.services.EasyEyesService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import unnamed.DimOverlayView;
import unnamed.Profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

public class ServiceTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Creates the service and sends one start command with flags 0 and start id 1, as the system
     * does for startService.
     */
    private static ServiceController<EasyEyesService> start(Intent intent) {
        return Robolectric.buildService(EasyEyesService.class, intent).create().startCommand(0, 1);
    }

    private List<View> overlays() {
        // The views added to the window manager so far, read from Robolectric's shadow; views that
        // have been removed drop out of the list.
        return ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private static int alpha(View overlay, String paint) {
        // Reads one of the overlay's private Paint fields by name, so renaming dimPaint or
        // tintPaint breaks these tests.
        return ((Paint) ReflectionHelpers.getField(overlay, paint)).getAlpha();
    }

    /** The notification as it shows: its title and brightness text. */
    private String shown(EasyEyesService service) {
        // Inflates the notification's RemoteViews into a throwaway parent so that its text views
        // can be read.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        View view = notification.contentView.apply(app, new FrameLayout(app));
        return ((TextView) view.findViewById(R.id.notification_text_1)).getText() + " "
                + ((TextView) view.findViewById(R.id.brightness_percentage)).getText();
    }

    @Test
    public void serviceLaysTheOverlayAndRemovesItWhenStopped() {
        // An empty intent makes the service fall back to the levels kept in the settings.
        ServiceController<EasyEyesService> controller = start(new Intent());
        View overlay = overlays().get(0);
        assertTrue(overlay instanceof DimOverlayView);
        // The overlay must not take touches, or the screen under it could not be used.
        assertTrue((((WindowManager.LayoutParams) overlay.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        // The settings' own levels, 50 each, scaled so the screen stays readable.
        assertEquals(100, alpha(overlay, "dimPaint"));
        // The asserted pairs fit dim alpha = 2 × brightness and tint alpha = 1.6 × temperature;
        // here 50 gives 100 and 80.
        assertEquals(80, alpha(overlay, "tintPaint"));
        assertTrue(MainApp.getSettings().isServiceRunning());
        assertEquals("Filter on 50%", shown(controller.get()));

        Profile profile = new Profile(1, "Night");
        profile.setBrightnessLevel(100);
        profile.setTemperatureLevel(25);
        // A second command to the same service carries a Serializable profile, and start id 2
        // marks it as a new command.
        controller.withIntent(new Intent().putExtra("profile", profile)).startCommand(0, 2);
        // The existing overlay is updated, not joined by a second one.
        assertEquals(1, overlays().size());
        // Brightness 100 gives 2 × 100 = 200, and temperature 25 gives 1.6 × 25 = 40.
        assertEquals(200, alpha(overlay, "dimPaint"));
        assertEquals(40, alpha(overlay, "tintPaint"));
        // A profile puts its title in parentheses in the notification.
        assertEquals("Filter on (Night) 100%", shown(controller.get()));
        // Showing a profile leaves the settings' own brightness untouched.
        assertEquals(50, MainApp.getSettings().getBrightnessLevel());

        // Destroying the service removes the overlay, clears the running flag and ends foreground
        // mode.
        controller.destroy();
        assertTrue(overlays().isEmpty());
        assertFalse(MainApp.getSettings().isServiceRunning());
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
    }

    @Test
    public void notificationButtonsActOnTheService() {
        // Starts at 95 so that the first increase hits the cap of 100.
        ServiceController<EasyEyesService> controller = start(new Intent().putExtra("brightness", 95));
        EasyEyesService service = controller.get();
        // The view is inflated once. Its buttons fire the notification's pending intents, and
        // idleMainLooper lets the service handle each one before the check.
        View view = shadowOf(service).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app));

        view.findViewById(R.id.button_increase).performClick();
        idleMainLooper();
        assertEquals("Filter on 100%", shown(service));
        // A further increase stays at 100.
        view.findViewById(R.id.button_increase).performClick();
        idleMainLooper();
        assertEquals(100, MainApp.getSettings().getBrightnessLevel());
        // A decrease from 100 goes to 90, and the overlay's dim alpha follows as 2 × 90 = 180.
        view.findViewById(R.id.button_decrease).performClick();
        idleMainLooper();
        assertEquals(90, MainApp.getSettings().getBrightnessLevel());
        assertEquals(180, alpha(overlays().get(0), "dimPaint"));

        // The small icon pauses the filter: the overlay goes and the flag clears, but the
        // notification stays, now reading off.
        view.findViewById(R.id.icon_small).performClick();
        idleMainLooper();
        assertTrue(overlays().isEmpty());
        assertFalse(MainApp.getSettings().isServiceRunning());
        assertEquals("Filter off 90%", shown(service));
        // A second tap brings the overlay back and sets the flag again.
        view.findViewById(R.id.icon_small).performClick();
        idleMainLooper();
        assertEquals(1, overlays().size());
        assertTrue(MainApp.getSettings().isServiceRunning());

        // The cancel button makes the service stop itself.
        view.findViewById(R.id.cancel).performClick();
        idleMainLooper();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void shortcutsAnswerWithAToggleThatStartsOrStopsTheService() {
        // The four shortcut activities, paired by index with the icon each one must return.
        List<Class<? extends Activity>> shortcuts = java.util.Arrays.asList(ShortcutSquareOpenActivity.class, ShortcutSquareClosedActivity.class,
                ShortcutRoundOpenActivity.class, ShortcutRoundClosedActivity.class);
        String[] icons = {"icon", "closed_icon", "circle_eye_open", "circle_eye_closed"};
        for (int i = 0; i < shortcuts.size(); i++) {
            // Each shortcut sets its result during setup, naming the app, its icon and an intent
            // for ShortcutResult.
            Activity activity = Robolectric.buildActivity(shortcuts.get(i)).setup().get();
            Intent result = shadowOf(activity).getResultIntent();
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertEquals(app.getString(R.string.app), result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
            assertEquals("com.tencent.mm2:drawable/" + icons[i],
                    ((Intent.ShortcutIconResource) result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE)).resourceName);
            assertEquals(ShortcutResult.class.getName(),
                    ((Intent) result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
        }

        // ShortcutResult finishes at once, and with the flag clear it starts the service.
        assertTrue(Robolectric.buildActivity(ShortcutResult.class).setup().get().isFinishing());
        assertEquals(EasyEyesService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // With the flag set, the same activity stops the service instead.
        MainApp.getSettings().setServiceRunning(true);
        Robolectric.buildActivity(ShortcutResult.class).setup();
        assertEquals(EasyEyesService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /**
     * Sends the plugin broadcast with the bundle for the task, and returns the service it started,
     * or null when none was started.
     */
    private Intent tasker(String task) {
        new TaskerReceiver().onReceive(app, new Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING")
                .putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", bundle(task)));
        return shadowOf(app).getNextStartedService();
    }

    private static Bundle bundle(String task) {
        Bundle bundle = new Bundle();
        bundle.putString("taskKey", task);
        // A null task sends a null bundle, so the receiver can be tested without one.
        return task == null ? null : bundle;
    }

    @Test
    public void taskerTurnsOnOffOrToggles() {
        // When the service is not running, on starts it, and off neither starts nor stops it.
        assertTrue(tasker("on") != null);
        assertNull(tasker("off"));
        assertNull(shadowOf(app).getNextStoppedService());

        // Only the flag decides here: set by hand, it makes on do nothing, while off and toggle
        // each stop the service.
        MainApp.getSettings().setServiceRunning(true);
        assertNull(tasker("on"));
        tasker("off");
        assertTrue(shadowOf(app).getNextStoppedService() != null);
        tasker("toggle");
        assertTrue(shadowOf(app).getNextStoppedService() != null);

        // With the flag clear, toggle starts the service.
        MainApp.getSettings().setServiceRunning(false);
        assertTrue(tasker("toggle") != null);
        // Without a bundle the action toggles too.
        assertTrue(tasker(null) != null);
    }
}
