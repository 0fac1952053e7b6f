package com.tencent.mm2.receivers;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm2.MainApp;
import com.tencent.mm2.activities.MainActivity;

import java.util.List;

import unnamed.Profile;
import unnamed.ProfileManager;

/**
 * Runs at startup. Alarms do not persist, so every scheduled profile's alarms are re-registered
 * here.
 */
public class StartupIntentReceiver extends BroadcastReceiver {

    /*
     * (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // A service cannot still be running after startup, so a stale running flag is cleared
        // first. Otherwise the alarm receivers would send profile_update to a service that isn't
        // running.
        MainApp.getSettings().setServiceRunning(false);

        // Get the stored profiles
        List<Profile> mProfiles = MainActivity.getProfiles();
        if (mProfiles != null) {
            for (int i = 0; i < mProfiles.size(); i++) {

                // Check if the scheduler is enabled for the profile
                if (mProfiles.get(i).isSchedulerEnabled()) {
                    ProfileManager.scheduleAlarms(context, mProfiles.get(i));
                }

                // Only set the sunrise/sunset alarm if the profile uses it
                if (mProfiles.get(i).isSunriseSunset()) {
                    // Time for updating the sunrise sunset
                    long time = System.currentTimeMillis() + AlarmManager.INTERVAL_DAY * 2;
                    MainApp.getSunriseSunsetReceiver().setAlarm(context, time, mProfiles.get(i));
                }


            }
        }
    }
}
