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
import com.tencent.mm2.services.EasyEyesService;

import unnamed.Profile;
import unnamed.ProfileManager;

/**
 * Fires at a profile's scheduled end. It switches the service to the active profile, or stops it,
 * then re-arms the alarms.
 */
public class EndAlarmManagerBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = EndAlarmManagerBroadcastReceiver.class.getSimpleName();

    /*
     * (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i(TAG, "onReceive");
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU up while the service is started and the alarms are
        // rescheduled. It is released in finally, even if the JSON parsing throws.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "EasyEyesWake");
        try {
            wl.acquire();
            // Check if we have a profile
            Profile profile = ProfileManager.getActiveProfile();
            if (profile != null) {
                Intent serviceIntent = new Intent(context, EasyEyesService.class);
                // The active profile, not the one carried by this alarm, decides what the service
                // shows next.
                serviceIntent.putExtra("profile", profile);
                // Check if the service is running
                if (MainApp.getSettings().isServiceRunning()) {
                    // The "profile_update" extra is added only when the service is already
                    // running, so it switches profiles instead of starting fresh.
                    serviceIntent.putExtra("profile_update", profile.getId());
                }
                context.startService(serviceIntent);
            } else {
                // With no active profile left, the end of this schedule turns the effect off
                // entirely.
                context.stopService(new Intent(context, EasyEyesService.class));
            }

            // Get the profile
            Profile p = new Gson().fromJson(intent.getStringExtra("profile"), Profile.class);

            // If we have an start time we have to schedule
            // a new start alarm
            if (p.getStartTime() != null) {
                // Set the start alarm
                ProfileManager.scheduleAlarms(context, p);
            }
        } finally {
            wl.release();
        }
    }

    /**
     * Set the end alarm
     *
     * @param context Application context
     * @param time    Time when the alarm should get triggered
     * @param profile Profile
     */
    public void setAlarm(Context context, long time, Profile profile) {
        Log.i(TAG, "endAlarm: " + profile.getId());
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm fires once and is not repeated, so onReceive must schedule the next one
        // itself.
        am.set(AlarmManager.RTC_WAKEUP, time, createPendingIntent(context, profile));
    }

    /**
     * Cancel the end alarm
     *
     * @param context Application context
     * @param profil  Profile
     */
    public void cancelAlarm(Context context, Profile profil) {
        Log.i(TAG, "cancelAlarm: " + profil.getId());
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(createPendingIntent(context, profil));
    }

    /**
     * Create a pending intent to the end receiver
     *
     * @param context Application context
     * @param profil  Profile
     * @return PendingIntent
     */
    public PendingIntent createPendingIntent(Context context, Profile profil) {
        Intent intent = new Intent(context, EndAlarmManagerBroadcastReceiver.class);
        intent.putExtra("profile", new Gson().toJson(profil));
        // The request code is the profile id, with FLAG_UPDATE_CURRENT. One pending end alarm
        // exists per profile, and a new set replaces it. cancelAlarm matches it because it builds
        // the same intent and request code.
        return PendingIntent.getBroadcast(context, profil.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
