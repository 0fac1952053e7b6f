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
 * Fires at a profile's scheduled start. It starts or updates the service with that profile and
 * re-arms the alarms.
 */
public class StartAlarmManagerBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = StartAlarmManagerBroadcastReceiver.class.getSimpleName();

    /*
     * (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i(TAG, "onReceive");
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The wake lock spans the service start and the rescheduling. It is released in finally.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "EasyEyesWake");
        try {
            wl.acquire();
            // Get the profile
            Profile p = new Gson().fromJson(intent.getStringExtra("profile"), Profile.class);
            // We are not temp disabled
            p.setTempDisable(false);

            // Now we are going to start the service
            Intent serviceIntent = new Intent(context, EasyEyesService.class);
            serviceIntent.putExtra("profile", p);
            // Check if the service is running
            if (MainApp.getSettings().isServiceRunning()) {
                // A running service gets a profile switch rather than a fresh start.
                serviceIntent.putExtra("profile_update", p.getId());
            }
            context.startService(serviceIntent);
            // Set the alarm
            ProfileManager.scheduleAlarms(context, p);
        } finally {
            wl.release();
        }
    }

    /**
     * Set the start alarm
     *
     * @param context Application context
     * @param time    Time when the alarm should get triggered
     * @param profil  Profil
     */
    public void setAlarm(Context context, long time, Profile profil) {
        Log.i(TAG, "startAlarm: " + profil.getId());
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // One-shot alarm. The next occurrence comes from the scheduleAlarms call in onReceive.
        am.set(AlarmManager.RTC_WAKEUP, time, createPendingIntent(context, profil));
    }

    /**
     * Cancel the start alarm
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
     * Create a pending intent to the start receiver
     *
     * @param context Application context
     * @param profil  Profile
     * @return PendingIntent
     */
    public PendingIntent createPendingIntent(Context context, Profile profil) {
        Intent intent = new Intent(context, StartAlarmManagerBroadcastReceiver.class);
        intent.putExtra("profile", new Gson().toJson(profil));
        // Keyed by the profile id, so each profile has a single start alarm that set replaces and
        // cancel removes. The id space is shared with the end and sunrise receivers, but those use
        // different target classes, so their intents do not match.
        return PendingIntent.getBroadcast(context, profil.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
