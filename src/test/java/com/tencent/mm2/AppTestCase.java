package com.tencent.mm2;

import android.app.AlarmManager;
import android.content.Context;

import com.tencent.mm2.activities.MainActivity;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import unnamed.AnalyticsManager;
import unnamed.Profile;

import static org.robolectric.Shadows.shadowOf;

/**
 * Statics live on between tests in one JVM: each test leaves them as a new process has them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Taken before any at() call in the test and restored afterwards.
     */
    private final TimeZone timeZone = TimeZone.getDefault();

    @After
    public void resetStatics() {
        ReflectionHelpers.setStaticField(AnalyticsManager.class, "instance", null);
        // Null makes the next getProfiles reload from the settings.
        MainActivity.profiles = null;
        TimeZone.setDefault(timeZone);
    }

    /**
     * Moves the default time zone so that the local time now is hour:minute of the UTC date, the
     * same date at every call; returns its day, 1 Monday .. 7 Sunday.
     */
    protected static int at(int hour, int minute) {
        // Milliseconds since UTC midnight. At 10:00 UTC, at(22, 0) gives an offset of +12 h, so
        // local time is 22:00 on the UTC date.
        long utcOfDay = System.currentTimeMillis() % 86400000L;
        TimeZone.setDefault(new SimpleTimeZone((int) ((hour * 60 + minute) * 60000L - utcOfDay), "test"));
        // The same Monday-first mapping as ProfileManager.dayOfWeek.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        return day == 0 ? 7 : day;
    }

    protected static Profile profile(int id, String start, String end, int... days) {
        Profile profile = new Profile(id, "Profile " + id);
        profile.setStartTime(start);
        profile.setEndTime(end);
        profile.setDays(days);
        profile.setSchedulerEnabled(true);
        return profile;
    }

    protected static List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    protected static void store(List<Profile> profiles) {
        MainApp.getSettings().setProfiles(profiles);
        // Dropping the cache makes the next read come from the saved list, as after a restart.
        MainActivity.profiles = null;
    }
}
