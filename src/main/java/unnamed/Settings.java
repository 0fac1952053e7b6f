/*
 * Typed getters and setters over the default SharedPreferences, each with a fixed key and default.
 * Writes use apply, which updates the in-memory values at once and saves to disk in the
 * background. Profiles are kept as one JSON array string via Gson, so every save rewrites the
 * whole list.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's settings, kept in the default SharedPreferences. The brightness and temperature levels
 * here are the filter's own, used when no profile runs.
 */
public class Settings {
    public static final String KEY_ZIP_CODE = "zip_code";

    private final SharedPreferences preferences;

    public Settings(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isServiceRunning() {
        return preferences.getBoolean("service_running", false);
    }

    public void setServiceRunning(boolean running) {
        preferences.edit().putBoolean("service_running", running).apply();
    }

    public int getBrightnessLevel() {
        // Both levels default to 50 when never stored, the same as a new Profile's.
        return preferences.getInt("brightness_level", 50);
    }

    public void setBrightnessLevel(int level) {
        preferences.edit().putInt("brightness_level", level).apply();
    }

    public int getTemperatureLevel() {
        return preferences.getInt("temperature_level", 50);
    }

    public void setTemperatureLevel(int level) {
        preferences.edit().putInt("temperature_level", level).apply();
    }

    public List<Profile> getProfiles() {
        String json = preferences.getString("profiles", null);
        if (json == null) {
            // With no stored list, callers get an empty list they can add to.
            return new ArrayList<Profile>();
        }
        // Arrays.asList is fixed-size; copying it into an ArrayList lets MainActivity append new
        // profiles.
        return new ArrayList<Profile>(Arrays.asList(new Gson().fromJson(json, Profile[].class)));
    }

    public void setProfiles(List<Profile> profiles) {
        // Gson writes each profile's fields under their Java names.
        preferences.edit().putString("profiles", new Gson().toJson(profiles)).apply();
    }

    public String getZipCode() {
        return preferences.getString(KEY_ZIP_CODE, null);
    }

    public long getRateAppTime() {
        // 0 when never set.
        return preferences.getLong("rate_app_time", 0);
    }

    public void setRateAppTime(long time) {
        preferences.edit().putLong("rate_app_time", time).apply();
    }
}
