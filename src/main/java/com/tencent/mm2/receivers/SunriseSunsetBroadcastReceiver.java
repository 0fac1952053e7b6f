package com.tencent.mm2.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.google.gson.Gson;
import com.tencent.mm2.MainApp;
import com.tencent.mm2.activities.MainActivity;

import unnamed.Profile;
import unnamed.ProfileManager;
import unnamed.SunScheduleHelper;

public class SunriseSunsetBroadcastReceiver extends BroadcastReceiver {

    public static final String TAG = SunriseSunsetBroadcastReceiver.class.getSimpleName();

    /*
     * (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i(TAG, "onReceive");
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "EasyEyesWake");
        try {
            wl.acquire();
            // Get the profile
            Profile p = new Gson().fromJson(intent.getStringExtra("profile"), Profile.class);

            // Only update if we must
            if (p.isSunriseSunset()) {
                p = SunScheduleHelper.updateSchedule(context, p);
                Log.i(TAG, "ID = " + p.getId());
                for (int i = 0; i < MainActivity.getProfiles().size(); i++) {
                    // Profiles are matched by equals, and every matching entry is replaced with
                    // the updated copy.
                    if (MainActivity.getProfiles().get(i).equals(p)) {
                        MainActivity.profiles.set(i, p);
                    }
                }
                // The whole list is persisted so the new times survive a restart.
                MainApp.getSettings().setProfiles(MainActivity.profiles);
            }

            // Check if the scheduler is enabled for the profile
            if (p.isSchedulerEnabled()) {
                ProfileManager.scheduleAlarms(context, p);
            }
        } finally {
            wl.release();
        }
    }

    /**
     * Set the sunrise/sunset update alarm
     *
     * @param context Application context
     * @param time    Time when the alarm should get triggered
     * @param p       Profil
     */
    public void setAlarm(Context context, long time, Profile p) {
        // This negated id is only logged. The pending intent itself still uses the positive
        // profile id.
        int id = -1 * p.getId();

        Log.i(TAG, "startAlarm: " + id);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, time, createPendingIntent(context, p));
    }

    /**
     * Cancel the sunrise/sunset update alarm
     *
     * @param context Application context
     * @param p       Profile
     */
    public void cancelAlarm(Context context, Profile p) {
        int id = -1 * p.getId();

        Log.i(TAG, "cancelAlarm: " + id);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(createPendingIntent(context, p));
    }

    /**
     * Create a pending intent to the sunrise/sunset receiver
     *
     * @param context Application context
     * @param p       Profile
     * @return PendingIntent
     */
    public PendingIntent createPendingIntent(Context context, Profile p) {
        Intent intent = new Intent(context, SunriseSunsetBroadcastReceiver.class);
        intent.putExtra("profile", new Gson().toJson(p));
        // Request code is the profile id, so a later set replaces the pending refresh for that
        // profile.
        return PendingIntent.getBroadcast(context, p.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
