/*
 * Drives the main list and the settings screen through Robolectric to check what they show and
 * save. The main list shows the filter rows, a Profiles header, one row per stored profile and an
 * add row, with the active profile highlighted. The settings screen edits the profile chosen by
 * EXTRA_PROFILE_ID, or the filter's own settings when no id is given. Preference dialogs are
 * opened by tapping rows or calling showDialog. Their buttons are pressed and the main looper
 * idled so the handlers run, and changes reach the settings when the activity pauses. Private
 * views are read by field name, so renames in the preferences break these tests.
 */
package com.tencent.mm2.preferences;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.TimePicker;

import com.tencent.mm2.AppTestCase;
import com.tencent.mm2.MainApp;
import com.tencent.mm2.R;
import com.tencent.mm2.SunTest;
import com.tencent.mm2.activities.MainActivity;
import com.tencent.mm2.activities.SettingsActivity;
import com.tencent.mm2.activities.shortcuts.ShortcutResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.Profile;
import unnamed.Settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

public class ScreenTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Opens the settings screen for the profile with the given id and runs it through create,
     * start and resume.
     */
    private static ActivityController<SettingsActivity> screen(int profileId) {
        return Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra(SettingsActivity.EXTRA_PROFILE_ID, profileId)).setup();
    }

    /** Taps the row of the screen, as the list does. */
    private static void tap(SettingsActivity screen, int row) {
        // Row is the position in the screen's list; in these tests row 5 opens the start time and
        // row 7 the days.
        screen.getPreferenceScreen().onItemClick(null, null, row, row);
    }

    private static void press(android.app.Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        // Idling runs the click and dismiss work posted to the main looper before the next check.
        idleMainLooper();
    }

    private static String text(Object owner, String view) {
        return String.valueOf(((TextView) ReflectionHelpers.getField(owner, view)).getText());
    }

    @Test
    public void launchListsTheFilterAndTheProfilesWithTheActiveOneHighlighted() {
        // At noon only the second profile, 11:00–13:00, is active.
        int today = at(12, 0);
        store(new ArrayList<Profile>(Arrays.asList(profile(1, "8:0", "9:0", today), profile(2, "11:0", "13:0", today))));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        ListAdapter adapter = main.getListAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(((TextView) adapter.getView(i, null, main.getListView())).getText().toString());
        }
        // Three filter rows, the Profiles header, one row per profile, then the add row; the
        // header cannot be tapped.
        assertEquals(Arrays.asList("Filter", "Filter off", "Filter settings", "Profiles", "Profile 1", "Profile 2", "Add a profile"), rows);
        assertFalse(adapter.isEnabled(3));
        // The active profile's row, index 5, gets a dark gray background, and the other profile
        // row gets none.
        assertEquals(Color.DKGRAY, ((ColorDrawable) adapter.getView(5, null, main.getListView()).getBackground()).getColor());
        assertNull(adapter.getView(4, null, main.getListView()).getBackground());
        // The rate prompt is booked two days on.
        assertEquals(System.currentTimeMillis() + 172800000L, MainApp.getSettings().getRateAppTime(), 60000);

        // Tapping the Filter off row opens ShortcutResult, which toggles the service.
        main.getListView().performItemClick(null, 1, 1);
        assertEquals(ShortcutResult.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void brightnessPreviewsWhileDraggingAndRestoresTheActiveProfile() {
        int today = at(12, 0);
        // Profile 1 is active now, with 70 and 30; profile 2, the one being edited, is at 20.
        Profile active = profile(1, "11:0", "13:0", today);
        active.setBrightnessLevel(70);
        active.setTemperatureLevel(30);
        Profile edited = profile(2, "20:0", "22:0", today);
        edited.setBrightnessLevel(20);
        store(new ArrayList<Profile>(Arrays.asList(active, edited)));
        BrightnessPreference brightness = (BrightnessPreference) screen(2).get().findPreference("pref_brightness");

        // Dragging previews at once: the service is started with the new brightness and without
        // update_notification.
        brightness.showDialog(null);
        brightness.onProgressChanged(null, 40, true);
        Intent preview = shadowOf(app).getNextStartedService();
        assertEquals(40, preview.getIntExtra("brightness", -1));
        assertFalse(preview.hasExtra("update_notification"));

        // Cancel puts the bar and the stored value back to the profile's 20. It then starts the
        // service with the active profile's levels, not the edited profile's.
        press(brightness.getDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(20, brightness.getProgress());
        assertEquals(20, PreferenceManager.getDefaultSharedPreferences(app).getInt("pref_brightness", 0));
        Intent restore = shadowOf(app).getNextStartedService();
        assertEquals(70, restore.getIntExtra("brightness", -1));
        assertEquals(30, restore.getIntExtra("filter", -1));

        // OK keeps the dragged value and shows it as the summary.
        brightness.showDialog(null);
        brightness.onProgressChanged(null, 40, true);
        press(brightness.getDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(40, brightness.getProgress());
        assertEquals("40%", brightness.getSummary());
    }

    @Test
    public void temperatureShowsKelvinAndLabelAndIsKeptAsTheFiltersOwn() {
        // Without a profile id the screen edits the filter's own settings.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        ColorPreference temperature = (ColorPreference) controller.get().findPreference("pref_temperature");
        temperature.showDialog(null);

        // The four pairs fit 6500 − 38 × position, rounded down to a hundred kelvin: for example,
        // 40 gives 4980, shown as 4900. Position 50 has an empty label.
        int[] positions = {0, 40, 50, 100};
        String[] shown = {"6500K (Daylight)", "4900K (Sunlight)", "4600K ", "2700K (Incandescent)"};
        for (int i = 0; i < positions.length; i++) {
            temperature.onProgressChanged(null, positions[i], true);
            assertEquals(shown[i], text(temperature, "kelvinView") + " " + text(temperature, "labelView"));
            // Every drag starts the service with the new position as the filter extra.
            assertEquals(positions[i], shadowOf(app).getNextStartedService().getIntExtra("filter", -1));
        }
        press(temperature.getDialog(), AlertDialog.BUTTON_POSITIVE);
        // Reopening and dismissing, as the back key would, keeps the 100 saved by OK.
        temperature.showDialog(null);
        temperature.getDialog().dismiss(); // the back key
        idleMainLooper();
        assertEquals(100, PreferenceManager.getDefaultSharedPreferences(app).getInt("pref_temperature", 0));
        // Pausing copies the value into the settings' temperature level.
        controller.pause();
        assertEquals(100, MainApp.getSettings().getTemperatureLevel());
    }

    @Test
    public void startTimeIsPickedAndKeptAsHourColonMinute() {
        // Profile 1 is opened on its own screen, where row 5 is the start time.
        store(new ArrayList<Profile>(Arrays.asList(new Profile(1, "Night"))));
        ActivityController<SettingsActivity> controller = screen(1);
        StartTimePreference start = (StartTimePreference) controller.get().findPreference("pref_start_time");
        tap(controller.get(), 5);
        TimePicker picker = ReflectionHelpers.getField(start, "timePicker");
        picker.setCurrentHour(21);
        picker.setCurrentMinute(5);
        // OK takes the picker's hour and minute.
        press(start.getDialog(), AlertDialog.BUTTON_POSITIVE);

        // The minute is not zero-padded, so 21:05 is kept as "21:5".
        assertEquals("21:5", start.getTime());
        assertEquals("21:5", start.getSummary());
        // The profile is saved when the screen pauses.
        controller.pause();
        assertEquals("21:5", MainApp.getSettings().getProfiles().get(0).getStartTime());
        try {
            // A time without ':' has no minute part, and parseMinute throws instead of returning a
            // default.
            StartTimePreference.parseMinute("21");
            fail("a time without ':' has no minute");
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void premiumDaysAreCheckedAndSummarised() {
        // An installed package under the premium name unlocks the day picker.
        PackageInfo premium = new PackageInfo();
        premium.packageName = "com.tencent.mm2.premium";
        shadowOf(app.getPackageManager()).installPackage(premium);
        Profile profile = new Profile(1, "Night");
        // Days count from Monday = 1, so 1 and 3 read Monday, Wednesday.
        profile.setDays(new int[]{1, 3});
        store(new ArrayList<Profile>(Arrays.asList(profile)));
        SettingsActivity screen = screen(1).get();
        DayOfWeekPreference days = (DayOfWeekPreference) screen.findPreference("pref_days");
        assertEquals("Monday, Wednesday", days.getSummary());

        tap(screen, 7);
        assertTrue(ReflectionHelpers.<CheckBox>getField(days, "wednesday").isChecked());
        assertFalse(ReflectionHelpers.<CheckBox>getField(days, "tuesday").isChecked());
        // Unchecking Monday and checking Sunday gives days 3 and 7, in ascending order.
        ReflectionHelpers.<CheckBox>getField(days, "monday").setChecked(false);
        ReflectionHelpers.<CheckBox>getField(days, "sunday").setChecked(true);
        press(days.getDialog(), AlertDialog.BUTTON_POSITIVE);
        assertArrayEquals(new int[]{3, 7}, days.getSelectedDays());

        // Monday–Friday reads Weekdays and Sunday–Thursday Weeknights. Both Saturday–Sunday and
        // Friday–Saturday read Weekends, all seven read Every day, and none reads Never.
        int[][] chosen = {{1, 2, 3, 4, 5}, {1, 2, 3, 4, 7}, {6, 7}, {5, 6}, {1, 2, 3, 4, 5, 6, 7}, {}};
        String[] summaries = {"Weekdays", "Weeknights", "Weekends", "Weekends", "Every day", "Never"};
        for (int i = 0; i < chosen.length; i++) {
            days.setSelectedDays(chosen[i]);
            days.updateSummary();
            assertEquals(summaries[i], days.getDaysSummary());
        }
    }

    @Test
    public void unpaidDaysShowTheUpsellAndTheStoreOfTheBuild() {
        // No premium package is installed here, so the days dialog shows the upsell.
        store(new ArrayList<Profile>(Arrays.asList(new Profile(1, "Night"))));
        SettingsActivity screen = screen(1).get();
        DayOfWeekPreference days = (DayOfWeekPreference) screen.findPreference("pref_days");

        tap(screen, 7);
        assertEquals(app.getString(R.string.buy_daysOfWeek), text(days, "upgradeView"));
        // Without premium the day checkboxes are not created.
        assertNull(ReflectionHelpers.getField(days, "monday"));
        // OK opens the app's store page as a market link.
        press(days.getDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.tencent.mm2", shadowOf(app).getNextStartedActivity().getDataString());

        // Once the installer is set to the package given here, the link takes the other store's
        // scheme.
        app.getPackageManager().setInstallerPackageName("com.tencent.mm2", "com.amazon.venezia");
        tap(screen, 7);
        press(days.getDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("amzn://apps/android"));
    }

    /**
     * Uses SunTest's geocoder so the stored zip code resolves and a sunrise/sunset refresh can be
     * booked.
     */
    @Test
    @Config(shadows = SunTest.ZipCodeGeocoder.class)
    public void addedProfileIsSavedWithItsAlarmsArmedOrCancelled() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(Settings.KEY_ZIP_CODE, "10001").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no profiles stored, row 4 is the add row, and it opens the settings screen for the
        // new id 1.
        main.getListView().performItemClick(null, 4, 4);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(1, opened.getIntExtra(SettingsActivity.EXTRA_PROFILE_ID, -1));

        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, opened).setup();
        EditTextPreference title = (EditTextPreference) controller.get().findPreference("pref_title");
        CheckBoxPreference scheduler = (CheckBoxPreference) controller.get().findPreference("pref_scheduler");
        CheckBoxPreference sunriseSunset = (CheckBoxPreference) controller.get().findPreference("pref_sunrise_sunset");
        // A new profile defaults to the title Profile 1 and to every day.
        assertEquals("Profile 1", title.getSummary());
        assertEquals("Every day", controller.get().findPreference("pref_days").getSummary());
        title.setText("Reading");
        scheduler.setChecked(true);
        sunriseSunset.setChecked(true);
        // Pausing saves the profile and arms its alarms.
        controller.pause();

        Profile saved = MainApp.getSettings().getProfiles().get(0);
        assertEquals("Reading", saved.getTitle());
        assertTrue(saved.isSchedulerEnabled());
        assertEquals(3, alarms().size()); // start, end and the sunrise/sunset refresh

        // After resuming, turning both options off and pausing again saves the profile unscheduled
        // and leaves no alarm.
        controller.resume();
        scheduler.setChecked(false);
        sunriseSunset.setChecked(false);
        controller.pause();
        assertFalse(MainApp.getSettings().getProfiles().get(0).isSchedulerEnabled());
        assertEquals(0, alarms().size());
    }

    @Test
    public void ratePromptButtonsRateLaterOrNeverAskAgain() {
        // Positive rates now and never asks again (-1), neutral asks again two days on, and
        // negative never asks again (-1).
        int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE};
        long[] after = {-1, System.currentTimeMillis() + 172800000L, -1};
        for (int i = 0; i < buttons.length; i++) {
            // A rate time of 1 ms lies in the past, so launching shows the prompt.
            MainApp.getSettings().setRateAppTime(1);
            Robolectric.buildActivity(MainActivity.class).setup();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowOf(dialog).getMessage().toString().contains(app.getString(R.string.app)));
            press(dialog, buttons[i]);
            assertEquals(after[i], MainApp.getSettings().getRateAppTime(), 60000);
        }
        // The first queued activity is the market link opened by the positive button.
        assertEquals("market://details?id=com.tencent.mm2", shadowOf(app).getNextStartedActivity().getDataString());
        // From here on, an intent no app can take makes startActivity throw
        // ActivityNotFoundException, yet the prompt still records -1.
        shadowOf(app).checkActivities(true); // no app here opens market links
        MainApp.getSettings().setRateAppTime(1);
        Robolectric.buildActivity(MainActivity.class).setup();
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(-1, MainApp.getSettings().getRateAppTime());

        // With the rate time at -1, a launch shows no prompt; reset clears the dialog remembered
        // from before.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
