/*
 * Binds preference widgets either to one profile or to the filter's global levels. onCreate picks
 * the profile by id from MainActivity's cached list, loads the matching XML and copies values into
 * the widgets; onPause copies them back. For a profile, onPause also stores the whole cached list
 * and re-arms or cancels the sunrise/sunset, start and end alarms to match the schedule. A
 * shared-preference listener, registered in onCreate and removed in onDestroy, refreshes the
 * summaries whenever a stored value changes.
 */
package com.tencent.mm2.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.tencent.mm2.MainApp;
import com.tencent.mm2.R;
import com.tencent.mm2.preferences.BrightnessPreference;
import com.tencent.mm2.preferences.ColorPreference;
import com.tencent.mm2.preferences.DayOfWeekPreference;
import com.tencent.mm2.preferences.EndTimePreference;
import com.tencent.mm2.preferences.StartTimePreference;
import com.tencent.mm2.receivers.EndAlarmManagerBroadcastReceiver;
import com.tencent.mm2.receivers.StartAlarmManagerBroadcastReceiver;

import unnamed.Profile;
import unnamed.ProfileManager;
import unnamed.Settings;
import unnamed.SunScheduleHelper;

/**
 * Edits one profile (its id as an extra) or, without one, the filter's own levels and the zip code.
 * The values go back into the profile or the settings when the screen is left.
 */
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String EXTRA_PROFILE_ID = "profile_id";

    private Profile profile;
    private BrightnessPreference brightness;
    private ColorPreference temperature;
    private EditTextPreference title;
    private EditTextPreference zipCode;
    private CheckBoxPreference scheduler;
    private CheckBoxPreference sunriseSunset;
    private StartTimePreference startTime;
    private EndTimePreference endTime;
    private DayOfWeekPreference days;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 stands for a missing extra. Since MainActivity gives out ids from 1 up, it matches no
        // profile and the global branch runs.
        int profileId = getIntent().getIntExtra(EXTRA_PROFILE_ID, -1);
        // There is no break, so with duplicate ids the last match wins.
        for (Profile p : MainActivity.getProfiles()) {
            if (p.getId() == profileId) {
                profile = p;
            }
        }

        // The chosen XML decides which keys exist. The casts below expect the profile XML to hold
        // the profile keys and the settings XML to hold the zip code key.
        addPreferencesFromResource(profile != null ? R.xml.profile_preferences : R.xml.settings_preferences);
        brightness = (BrightnessPreference) findPreference("pref_brightness");
        temperature = (ColorPreference) findPreference("pref_temperature");

        if (profile != null) {
            title = (EditTextPreference) findPreference("pref_title");
            scheduler = (CheckBoxPreference) findPreference("pref_scheduler");
            sunriseSunset = (CheckBoxPreference) findPreference("pref_sunrise_sunset");
            startTime = (StartTimePreference) findPreference("pref_start_time");
            endTime = (EndTimePreference) findPreference("pref_end_time");
            days = (DayOfWeekPreference) findPreference("pref_days");

            brightness.setProfileId(profile.getId());
            temperature.setProfileId(profile.getId());
            brightness.setProgress(profile.getBrightnessLevel());
            temperature.setProgress(profile.getTemperatureLevel());
            title.setText(profile.getTitle());
            scheduler.setChecked(profile.isSchedulerEnabled());
            sunriseSunset.setChecked(profile.isSunriseSunset());
            startTime.setTime(profile.getStartTime());
            endTime.setTime(profile.getEndTime());
            days.setSelectedDays(profile.getDays());
        } else {
            zipCode = (EditTextPreference) findPreference(Settings.KEY_ZIP_CODE);
            brightness.setProgress(MainApp.getSettings().getBrightnessLevel());
            temperature.setProgress(MainApp.getSettings().getTemperatureLevel());
        }
        // Called once here because the listener fires only on later changes.
        updateSummaries();
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        updateSummaries();
    }

    /**
     * Each branch touches only the fields onCreate assigned for that mode: title, times and days
     * only with a profile, zipCode only without one.
     */
    private void updateSummaries() {
        brightness.setSummary(brightness.getProgress() + "%");
        temperature.setSummary(String.valueOf(temperature.getProgress()));
        if (profile != null) {
            title.setSummary(title.getText());
            startTime.setSummary(startTime.getTime());
            endTime.setSummary(endTime.getTime());
            days.updateSummary();
            days.setSummary(days.getDaysSummary());
        } else {
            zipCode.setSummary(zipCode.getText());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Global mode saves just the two levels. The zip code is stored by its own
        // EditTextPreference under KEY_ZIP_CODE, which Settings.getZipCode reads.
        if (profile == null) {
            MainApp.getSettings().setBrightnessLevel(brightness.getProgress());
            MainApp.getSettings().setTemperatureLevel(temperature.getProgress());
            return;
        }

        // onPause runs each time the screen is covered or left, so every field is copied back each
        // time, changed or not.
        profile.setTitle(title.getText());
        profile.setBrightnessLevel(brightness.getProgress());
        profile.setTemperatureLevel(temperature.getProgress());
        profile.setSchedulerEnabled(scheduler.isChecked());
        profile.setSunriseSunset(sunriseSunset.isChecked());
        profile.setStartTime(startTime.getTime());
        profile.setEndTime(endTime.getTime());
        profile.setDays(days.getSelectedDays());

        // Sunrise/sunset alarms are kept only when both the scheduler and the sunrise option are
        // on. Any other combination cancels them on the shared receiver.
        if (profile.isSchedulerEnabled() && profile.isSunriseSunset()) {
            SunScheduleHelper.updateSchedule(this, profile);
        } else {
            MainApp.getSunriseSunsetReceiver().cancelAlarm(this, profile);
        }
        // This profile object is an element of the cached list, so saving the list includes the
        // edits above.
        MainApp.getSettings().setProfiles(MainActivity.getProfiles());
        // A disabled scheduler cancels both alarms. When the profile has no days, scheduleAlarms
        // arms only the end alarm.
        if (profile.isSchedulerEnabled()) {
            ProfileManager.scheduleAlarms(this, profile);
        } else {
            new StartAlarmManagerBroadcastReceiver().cancelAlarm(this, profile);
            new EndAlarmManagerBroadcastReceiver().cancelAlarm(this, profile);
        }
    }

    @Override
    protected void onDestroy() {
        // Paired with the registration in onCreate so that a destroyed screen gets no more
        // callbacks.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }
}
