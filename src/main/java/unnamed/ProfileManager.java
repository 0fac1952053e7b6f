package unnamed;

import android.content.Context;

import com.tencent.mm2.activities.MainActivity;
import com.tencent.mm2.preferences.StartTimePreference;
import com.tencent.mm2.receivers.EndAlarmManagerBroadcastReceiver;
import com.tencent.mm2.receivers.StartAlarmManagerBroadcastReceiver;

import java.util.Calendar;

/**
 * Finds the profile whose schedule holds the present time and arms the alarms of a profile.
 */
public class ProfileManager {

    /**
     * The first scheduler-enabled profile whose window holds the present time, or null. A window
     * that runs past midnight belongs to the day it starts on.
     */
    public static Profile getActiveProfile() {
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int today = dayOfWeek(now);
        // Monday (1) wraps to Sunday (7).
        int yesterday = today == 1 ? 7 : today - 1;

        // List order decides overlaps: the first matching profile wins.
        for (Profile profile : MainActivity.getProfiles()) {
            if (!profile.isSchedulerEnabled()) {
                continue;
            }
            int start = minutes(profile.getStartTime());
            int end = minutes(profile.getEndTime());
            boolean active;
            // Equal start and end make an empty window that is never active.
            if (start <= end) {
                active = hasDay(profile, today) && minute >= start && minute < end;
            } else {
                // For 22:0 to 6:0 on Monday only: Monday 23:00 is active, Tuesday 03:00 is active
                // through yesterday, Monday 03:00 is not.
                active = (hasDay(profile, today) && minute >= start) || (hasDay(profile, yesterday) && minute < end);
            }
            if (active) {
                return profile;
            }
        }
        return null;
    }

    /**
     * Sets the start alarm at the next start on one of the profile's days (none when it has no
     * days) and the end alarm at the next end.
     */
    public static void scheduleAlarms(Context context, Profile profile) {
        Calendar start = next(profile.getStartTime());
        // Moves day by day until a listed day. With no days the loop ends without a match and the
        // check below skips the start alarm.
        for (int i = 0; i < 7 && !hasDay(profile, dayOfWeek(start)); i++) {
            start.add(Calendar.DAY_OF_YEAR, 1);
        }
        if (hasDay(profile, dayOfWeek(start))) {
            new StartAlarmManagerBroadcastReceiver().setAlarm(context, start.getTimeInMillis(), profile);
        }
        // The end alarm ignores days and takes the next end time.
        new EndAlarmManagerBroadcastReceiver().setAlarm(context, next(profile.getEndTime()).getTimeInMillis(), profile);
    }

    /**
     * The next moment, after now, at the given "H:M".
     */
    private static Calendar next(String time) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, StartTimePreference.parseHour(time));
        calendar.set(Calendar.MINUTE, StartTimePreference.parseMinute(time));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // A time equal to now also moves a day, so the alarm is always after now. At 8:00 exactly,
        // "8:0" gives tomorrow 8:00.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        return calendar;
    }

    private static int minutes(String time) {
        return StartTimePreference.parseHour(time) * 60 + StartTimePreference.parseMinute(time);
    }

    /**
     * Calendar counts from 1 for Sunday; profiles count from 1 for Monday to 7 for Sunday.
     */
    private static int dayOfWeek(Calendar calendar) {
        // Sunday 1 becomes 0 and so 7; Monday 2 becomes 1.
        int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return day == 0 ? 7 : day;
    }

    private static boolean hasDay(Profile profile, int day) {
        for (int d : profile.getDays()) {
            if (d == day) {
                return true;
            }
        }
        return false;
    }
}
