/*
 * Sets a profile's start and end to today's sunset and sunrise at the user's position. The
 * position comes from geocoding a stored zip code when one is set, otherwise from the network
 * provider's last known fix; computeSchedule turns it into "HH:mm" times, and updateSchedule also
 * books an alarm to recompute in two days. When no position is found, the profile's times stay as
 * they were and no alarm is set.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.tencent.mm2.MainApp;
import com.tencent.mm2.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SunScheduleHelper {
    public static final String TAG = SunScheduleHelper.class.getSimpleName();

    public static Profile updateSchedule(Context context, Profile profile) {
        // computeSchedule writes the times into this same profile and returns it, or returns null
        // with the profile untouched.
        Profile scheduledProfile = computeSchedule(context, profile);

        if (scheduledProfile != null) {
            profile.setStartTime(scheduledProfile.getStartTime());
            profile.setEndTime(scheduledProfile.getEndTime());

            // The next recalculation is booked for two days from now.
            MainApp.getSunriseSunsetReceiver().setAlarm(context, System.currentTimeMillis() + ONE_DAY_MILLIS * 2, profile);
        }

        // The caller's profile is returned in both cases, so the result cannot be null-checked to
        // detect failure.
        return profile;
    }

    public static Profile computeSchedule(Context context, Profile profile) {
        String latitude = null;
        String longitude = null;

        String zipCode = MainApp.getSettings().getZipCode();

        // A null or empty zip code counts as unset and falls through to device location.
        if (zipCode != null && !zipCode.equals("")) {
            Address address = geocodeZipCode(context, zipCode);

            if (address != null) {
                latitude = String.valueOf(address.getLatitude());
                longitude = String.valueOf(address.getLongitude());
            }
        } else {
            Location location = findLocation(context);

            if (location != null) {
                latitude = String.valueOf(location.getLatitude());
                longitude = String.valueOf(location.getLongitude());
            }
        }

        // Both coordinates are set together, so checking latitude alone suffices.
        if (latitude != null) {
            // create the location
            com.luckycatlabs.sunrisesunset.dto.Location geoLocation = new com.luckycatlabs.sunrisesunset.dto.Location(latitude, longitude);

            // Times are computed for today's date in the device's current time zone.
            SunriseSunsetCalculator sunCalculator
                    = new SunriseSunsetCalculator(geoLocation, Calendar.getInstance().getTimeZone());

            Calendar sunsetCalendar = sunCalculator.getOfficialSunsetCalendarForDate(Calendar.getInstance());
            Calendar sunriseCalendar = sunCalculator.getOfficialSunriseCalendarForDate(Calendar.getInstance());

            // Sunset becomes the start and sunrise the end, as 24-hour "HH:mm"; English locale
            // keeps the digits ASCII whatever the device language.
            profile.setStartTime(timeFormat.format(sunsetCalendar.getTime()));
            profile.setEndTime(timeFormat.format(sunriseCalendar.getTime()));
        } else { // unable to get location
            profile = null;
        }


        return profile;
    }

    /**
     * Registered only so requestLocationUpdates has a listener; every callback ignores its input.
     */
    private static LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) { }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * 24-hour format, so a sunset at 7:45 pm becomes "19:45".
     */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    /**
     * 1000 × 60 × 60 × 24 = 86,400,000 ms; also used as the minimum interval between location
     * updates.
     */
    private static long ONE_DAY_MILLIS = 1000L * 60L * 60L * 24L;


    public static Location findLocation(Context context) {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                // On API 23 and later, without coarse location permission it returns null at once,
                // skipping the toast shown on other failures.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return null;
                }
                // Asks for updates at most once a day with no minimum distance, then reads the
                // cached last fix, which may be null.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, ONE_DAY_MILLIS, 0, locationListener);
                Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (lastKnownLocation != null) {
                    return lastKnownLocation;
                }
            }
        } catch (Exception ex) {
            // Any exception, such as a missing location service, is printed and treated as no
            // location.
            ex.printStackTrace();
        }

        // Reached when the network provider is off, no fix is cached or an exception occurred.
        Toast.makeText(context, context.getString(R.string.location_unavailable), Toast.LENGTH_SHORT).show();

        return null;
    }

    /**
     * Geocodes the zip code into an address.
     *
     * @param zipCode
     * @return the first matching address, or null if none was found
     */
    private static Address geocodeZipCode(Context context, String zipCode) {
        List<Address> addresses;

        try {
            // Asks for at most one match; an IOException, such as no network, returns null without
            // a toast.
            addresses = new Geocoder(context).getFromLocationName(zipCode, 1);
            if (addresses == null || addresses.isEmpty()) {
                Toast.makeText(context, "Unable to geocode zipcode", Toast.LENGTH_LONG).show();
            } else {
                return addresses.get(0);
            }
        } catch (IOException e) {
        }

        return null;
    }
}
