/*
 * Stand-in for the sun-times calculator the app was built with: hands on to
 * com.luckycatlabs:SunriseSunsetCalculator, official sunrise and sunset.
 */
package unnamed;

import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;

import java.util.Calendar;
import java.util.TimeZone;

public class SunCalculator {
    private final SunriseSunsetCalculator calculator;

    public SunCalculator(GeoLocation location, TimeZone timeZone) {
        calculator = new SunriseSunsetCalculator(location.location, timeZone);
    }

    public Calendar getSunriseCalendar(Calendar date) {
        return calculator.getOfficialSunriseCalendarForDate(date);
    }

    public Calendar getSunsetCalendar(Calendar date) {
        return calculator.getOfficialSunsetCalendarForDate(date);
    }
}
