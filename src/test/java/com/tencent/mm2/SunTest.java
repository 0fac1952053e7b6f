/*
 * Tests the sunrise/sunset refresh, which rewrites a stored profile's start and end to the local
 * sunset and sunrise and books its next run. The expected times come from the same sunrise-sunset
 * calculator library, for the same place and day. So the tests check where the place comes from
 * rather than the astronomy. The place is a zip code resolved by a shadowed Geocoder, else the
 * network provider's last known location, else nothing, in which case a toast is shown.
 */
package com.tencent.mm2;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.tencent.mm2.receivers.SunriseSunsetBroadcastReceiver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import unnamed.Profile;
import unnamed.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Applies the geocoder shadow to every test in the class.
 */
@Config(shadows = SunTest.ZipCodeGeocoder.class)
public class SunTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Robolectric's Geocoder answers no place name: this one knows the zip code 10001. */
    @Implements(Geocoder.class)
    public static class ZipCodeGeocoder {
        /**
         * Replaces Geocoder.getFromLocationName. Only "10001" yields an address, one at 40.75,
         * -73.99; any other text yields an empty list, and maxResults is ignored.
         */
        @Implementation
        protected List<Address> getFromLocationName(String zipCode, int maxResults) {
            Address address = new Address(Locale.US);
            address.setLatitude(40.75);
            address.setLongitude(-73.99);
            return "10001".equals(zipCode) ? Collections.singletonList(address) : Collections.<Address>emptyList();
        }
    }

    /** Runs the refresh for a stored profile and gives back the stored copy as "start-end". */
    private String refresh(boolean sunriseSunset) {
        // A new profile keeps its default times, 0:0 to 8:0, until a refresh changes them.
        Profile profile = new Profile(3, "Night");
        profile.setSunriseSunset(sunriseSunset);
        List<Profile> profiles = new ArrayList<Profile>();
        profiles.add(profile);
        store(profiles);
        // The receiver gets the profile as JSON and works on the stored list, so the result is
        // read back from the settings, not from this object.
        new SunriseSunsetBroadcastReceiver().onReceive(app, new Intent().putExtra("profile", new Gson().toJson(profile)));
        Profile stored = MainApp.getSettings().getProfiles().get(0);
        return stored.getStartTime() + "-" + stored.getEndTime();
    }

    /** The official sunset and sunrise of today at the place, as "start-end". */
    private static String sunsetToSunrise(double latitude, double longitude) {
        SunriseSunsetCalculator calculator = new SunriseSunsetCalculator(
                new com.luckycatlabs.sunrisesunset.dto.Location(latitude, longitude), TimeZone.getDefault());
        // Zero-padded HH:mm, so refreshed times look like "06:05", unlike the unpadded defaults;
        // the receiver's stored form must match.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        // Sunset is the start and sunrise is the end, so the filter runs overnight.
        return format.format(calculator.getOfficialSunsetCalendarForDate(Calendar.getInstance()).getTime()) + "-"
                + format.format(calculator.getOfficialSunriseCalendarForDate(Calendar.getInstance()).getTime());
    }

    @Test
    public void zipCodeGivesTheFilterFromSunsetToSunriseAndBooksTheNextRefresh() {
        // commit writes at once, so the receiver can read the zip code.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(Settings.KEY_ZIP_CODE, "10001").commit();

        assertEquals(sunsetToSunrise(40.75, -73.99), refresh(true));
        // Exactly one alarm, the next refresh, two days on (172,800,000 ms), within one minute.
        assertEquals(1, alarms().size());
        ScheduledAlarm alarm = alarms().get(0);
        assertEquals(SunriseSunsetBroadcastReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(System.currentTimeMillis() + 172800000L, alarm.triggerAtTime, 60000);
    }

    @Test
    public void withoutZipCodeTheNetworkLocationIsUsed() {
        // No zip code is stored, so this grants coarse location and gives the network provider a
        // last known fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(51.5);
        location.setLongitude(-0.12);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);

        assertEquals(sunsetToSunrise(51.5, -0.12), refresh(true));
    }

    @Test
    public void timesStayWithoutALocationOrForAProfileNotOnSunriseSunset() {
        // With no zip code and the network provider off there is no location: the times stay and a
        // toast says so.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertEquals("0:0-8:0", refresh(true));
        assertEquals(app.getString(R.string.location_unavailable), ShadowToast.getTextOfLatestToast());

        // A profile not on sunrise/sunset is left alone without a toast, and by then neither
        // refresh has booked any alarm.
        ShadowToast.reset();
        assertEquals("0:0-8:0", refresh(false));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(alarms().isEmpty());
    }
}
