/*
 * Checks how profiles become active and how their alarms are armed. The tests call the receivers
 * directly, passing a profile as JSON under "profile", then read back the services started and the
 * alarms set through Robolectric's shadows. Helpers from AppTestCase set the clock and the stored
 * profile list. alarmFor turns an armed alarm into a "day H:M" string so times can be compared
 * without epoch values. Profile days run from 1 = Monday to 7 = Sunday, while alarm days use
 * Calendar.DAY_OF_WEEK with Sunday = 1, so the tests convert a profile day d with d % 7 + 1.
 */
package com.tencent.mm2;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import com.google.gson.Gson;
import com.tencent.mm2.receivers.EndAlarmManagerBroadcastReceiver;
import com.tencent.mm2.receivers.StartAlarmManagerBroadcastReceiver;
import com.tencent.mm2.receivers.StartupIntentReceiver;
import com.tencent.mm2.receivers.SunriseSunsetBroadcastReceiver;
import com.tencent.mm2.services.EasyEyesService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import unnamed.Profile;
import unnamed.ProfileManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The alarm set for the given receiver, as "day H:M" in the local time, or null. */
    private String alarmFor(Class<?> receiver) {
        // Returns the first alarm whose saved intent targets the receiver; if two alarms share a
        // receiver, only the first one is checked.
        for (ScheduledAlarm alarm : alarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(alarm.triggerAtTime);
                // Hours and minutes are not zero-padded, so 8:00 reads "8:0" and 10:15 reads
                // "10:15", the same way profile times are written.
                return calendar.get(Calendar.DAY_OF_WEEK) + " " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE);
            }
        }
        return null;
    }

    private static Intent withProfile(Profile profile) {
        // The receivers take the profile as a Gson JSON string, while the service is handed it as
        // a Serializable extra.
        return new Intent().putExtra("profile", new Gson().toJson(profile));
    }

    @Test
    public void activeProfileWindowMayRunPastMidnightOnChosenDays() {
        // The number at gives back is used as today's profile day; yesterday wraps, so Monday (1)
        // gives Sunday (7).
        int today = at(1, 0);
        int yesterday = today == 1 ? 7 : today - 1;
        Profile tonight = profile(1, "22:0", "6:0", today);
        Profile lastNight = profile(2, "22:0", "6:0", yesterday);
        // This whole-day profile covers the current time on both days but has its scheduler off.
        // It sits first in the list, so it must be skipped, not picked by list order.
        Profile off = profile(3, "0:0", "23:59", today, yesterday);
        off.setSchedulerEnabled(false);
        store(new ArrayList<Profile>(Arrays.asList(off, tonight, lastNight)));
        // Past midnight, the window belongs to the day it started on.
        assertEquals(lastNight, ProfileManager.getActiveProfile());
        // 23:30 falls inside tonight's 22:00–6:00 window, which started today.
        at(23, 30);
        assertEquals(tonight, ProfileManager.getActiveProfile());
        // At 6:00 last night's window has just ended and tonight's has not begun, so the end time
        // is exclusive.
        at(6, 0);
        assertNull(ProfileManager.getActiveProfile());

        // An empty profile list yields null, not an error.
        store(new ArrayList<Profile>());
        assertNull(ProfileManager.getActiveProfile());
    }

    @Test
    public void scheduledStartRunsTheProfileAndArmsItsNextAlarms() {
        int today = at(12, 0);
        int tomorrow = today == 7 ? 1 : today + 1;
        // Noon is after the 10:15 start and before the 13:30 end, on a day the profile runs.
        Profile profile = profile(4, "10:15", "13:30", today, tomorrow);
        profile.setBrightnessLevel(70);

        new StartAlarmManagerBroadcastReceiver().onReceive(app, withProfile(profile));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(EasyEyesService.class.getName(), started.getComponent().getClassName());
        // The service is started with the profile as a Serializable extra, and its brightness of
        // 70 is kept.
        assertEquals(70, ((Profile) started.getSerializableExtra("profile")).getBrightnessLevel());
        // The service is not running, so this is a fresh start and carries no profile_update
        // extra.
        assertFalse(started.hasExtra("profile_update"));
        // Today's start has passed: the next one is tomorrow; the end is still to come today.
        int calendarTomorrow = tomorrow % 7 + 1;
        // For example, if today is profile day 3 (Wednesday), tomorrow is 4, which becomes
        // Calendar day 4 % 7 + 1 = 5, Thursday.
        assertEquals(calendarTomorrow + " 10:15", alarmFor(StartAlarmManagerBroadcastReceiver.class));
        assertEquals((today % 7 + 1) + " 13:30", alarmFor(EndAlarmManagerBroadcastReceiver.class));

        // Once the service is running, the same start sends an update carrying the profile's id,
        // 4, in place of a plain start.
        MainApp.getSettings().setServiceRunning(true);
        new StartAlarmManagerBroadcastReceiver().onReceive(app, withProfile(profile));
        assertEquals(4, shadowOf(app).getNextStartedService().getIntExtra("profile_update", -1));
    }

    @Test
    public void scheduledEndSwitchesToTheActiveProfileOrStops() {
        int today = at(12, 0);
        // At noon the first window ends exactly now, while the second, 11:00–14:00, still holds.
        Profile ended = profile(5, "8:0", "12:0", today);
        Profile active = profile(6, "11:0", "14:0", today);
        store(new ArrayList<Profile>(Arrays.asList(ended, active)));
        MainApp.getSettings().setServiceRunning(true);

        new EndAlarmManagerBroadcastReceiver().onReceive(app, withProfile(ended));
        Intent started = shadowOf(app).getNextStartedService();
        // The service switches to the profile that is still active, with its id given as
        // profile_update because the service is running.
        assertEquals(active, started.getSerializableExtra("profile"));
        assertEquals(6, started.getIntExtra("profile_update", -1));
        // The ended profile's next start is armed again at its 8:00.
        assertTrue(alarmFor(StartAlarmManagerBroadcastReceiver.class).endsWith(" 8:0"));

        // With no other profile active, the end stops the service.
        store(new ArrayList<Profile>(Collections.singletonList(ended)));
        new EndAlarmManagerBroadcastReceiver().onReceive(app, withProfile(ended));
        assertEquals(EasyEyesService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void bootClearsTheRunningFlagAndArmsEveryScheduledProfile() {
        // One profile is scheduled every day; the other has its scheduler off but sunrise/sunset
        // on.
        Profile scheduled = profile(7, "21:0", "7:0", 1, 2, 3, 4, 5, 6, 7);
        Profile sunrise = profile(8, "21:0", "7:0", 1, 2, 3, 4, 5, 6, 7);
        sunrise.setSchedulerEnabled(false);
        sunrise.setSunriseSunset(true);
        store(new ArrayList<Profile>(Arrays.asList(scheduled, sunrise)));
        // The flag is set here so the boot can be seen to clear it.
        MainApp.getSettings().setServiceRunning(true);

        new StartupIntentReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertFalse(MainApp.getSettings().isServiceRunning());
        // There are three alarms: the scheduled profile's start and end, plus one sunrise/sunset
        // refresh. The second profile's own start and end are not armed.
        assertEquals(3, alarms().size());
        assertTrue(alarmFor(StartAlarmManagerBroadcastReceiver.class).endsWith(" 21:0"));
        assertTrue(alarmFor(EndAlarmManagerBroadcastReceiver.class).endsWith(" 7:0"));
        for (ScheduledAlarm alarm : alarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(SunriseSunsetBroadcastReceiver.class.getName())) {
                // The refresh alarm's request code is the profile's id, 8, and it fires two days
                // on (2 × 86,400,000 ms), within one minute.
                assertEquals(8, shadowOf(alarm.operation).getRequestCode());
                assertEquals(System.currentTimeMillis() + 2 * AlarmManager.INTERVAL_DAY, alarm.triggerAtTime, 60000);
            }
        }
    }
}
