/*
 * Turns the screen service on or off in answer to a plugin "fire setting" broadcast. The bundle
 * extra's "taskKey" chooses the action: "off" stops the service, "on" starts it, and any other
 * value toggles it. The stored service-running flag decides whether a start or stop is needed.
 */
package com.tencent.mm2.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm2.MainApp;
import com.tencent.mm2.services.EasyEyesService;

public class TaskerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Check for the Locale/Tasker fire setting action
        if ("com.twofortyfouram.locale.intent.action.FIRE_SETTING".equals(intent.getAction())) {
            // Get the tasks parameter
            String task = "";
            // A missing bundle extra makes getBundleExtra return null, and the caught exception
            // leaves task as "", so the toggle branch runs.
            try {
                task = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE").getString("taskKey");
            } catch (NullPointerException np) {
                np.printStackTrace();
            }
            // Eval the task
            if ("off".equals(task)) {
                // Check for running services
                if (MainApp.getSettings().isServiceRunning()) {
                    // Stops only when the flag says the service runs, so a repeated "off" does
                    // nothing.
                    context.stopService(new Intent(context, EasyEyesService.class));
                }
            } else if ("on".equals(task)) {
                // Check for running services
                if (!MainApp.getSettings().isServiceRunning()) {
                    context.startService(new Intent(context, EasyEyesService.class));
                }
            } else {
                // Toggle the service
                if (!MainApp.getSettings().isServiceRunning()) {
                    // Any other value, including a null "taskKey", flips the service according to
                    // the flag.
                    context.startService(new Intent(context, EasyEyesService.class));
                } else {
                    context.stopService(new Intent(context, EasyEyesService.class));
                }
            }
        }
    }

}
