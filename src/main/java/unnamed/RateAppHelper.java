/*
 * Decides when to ask the user to rate the app, keeping its state in one stored timestamp: 0 means
 * not yet scheduled, -1 means never ask again, and any other value is the time after which the
 * prompt may show. The dialog's three buttons either open the store listing or rewrite that
 * timestamp.
 */
package unnamed;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.tencent.mm2.MainApp;
import com.tencent.mm2.R;

public class RateAppHelper {
    public static void promptRateApp(final Activity activity) {

        long rateAppTime = MainApp.getSettings().getRateAppTime();

        // -1 ends prompting for good.
        if (rateAppTime != -1) {
            // The first call only schedules the prompt and shows nothing.
            if (rateAppTime == 0) { // not prompted yet, show at the next scheduled interval
                // INTERVAL_DAY is 86,400,000 ms, so the prompt becomes due 172,800,000 ms (two
                // days) from now.
                MainApp.getSettings().setRateAppTime(System.currentTimeMillis() + AlarmManager.INTERVAL_DAY * 2);
            } else if (rateAppTime < System.currentTimeMillis()) { // do not prompt if the rate time is in the future
                String packageName = getAppPackageName(activity);

                // If the package lookup fails, no dialog is shown and the schedule is left
                // unchanged, so the next call tries again.
                if (packageName != null) {
                    showRateDialog(activity, packageName);
                }
            }
        }
    }

    private static void showRateDialog(final Activity activity, final String packageName) {
        // The app name string is inserted into the message format.
        String alertMsg = String.format(activity.getString(R.string.rate_app_message), activity.getString(R.string.app));
        String positiveButtonTxt = activity.getString(R.string.rate_app_agree);
        String neutralButtonTxt = activity.getString(R.string.rate_app_remind_me_later);
        String negativeButtonTxt = activity.getString(R.string.rate_app_no_thanks);

        DialogHelper.showAlertDialog(activity, alertMsg,
                positiveButtonTxt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        MainApp.getSettings().setRateAppTime(-1); // set to not prompt again

                        // launch the play store
                        Uri uri = Uri.parse("market://details?id=" + packageName);
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                        try {
                            activity.startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            // no app opens market links: nothing to show
                        }
                        // Dismissal happens whether or not a store app opened, and the -1 is
                        // already saved either way.
                        dialog.dismiss();
                    }
                },
                neutralButtonTxt, new DialogInterface.OnClickListener() {
                    // Remind-later pushes the due time two days ahead, the same delay as the first
                    // scheduling.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // set the next prompt
                        MainApp.getSettings().setRateAppTime(System.currentTimeMillis() + AlarmManager.INTERVAL_DAY * 2);
                    }
                },
                negativeButtonTxt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MainApp.getSettings().setRateAppTime(-1); // set to not prompt again

                        dialog.dismiss();
                    }
                });
    }

    private static String getAppPackageName(Activity activity) {
        String packageName = null;

        try {
            // Reads the package name back through the package manager; any failure is printed and
            // yields null.
            packageName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return packageName;
    }
}
