/*
 * Builds the launcher list in two sections: the filter's on/off and settings rows, then the
 * profiles followed by an add row. Taps are routed by flat row position to the shortcut screen or
 * to SettingsActivity. The profile list is a static cache loaded once from Settings and shared
 * with SettingsActivity and ProfileManager, so edits are seen everywhere without reloading. The
 * adapter is rebuilt in each onResume so the on/off text and the titles reflect changes made on
 * other screens.
 */
package com.tencent.mm2.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm2.MainApp;
import com.tencent.mm2.R;
import com.tencent.mm2.activities.shortcuts.ShortcutResult;

import java.util.ArrayList;
import java.util.List;

import unnamed.Profile;
import unnamed.ProfileManager;
import unnamed.RateAppHelper;
import unnamed.SectionedAdapter;

/**
 * The launcher screen: the filter's on/off and settings rows, then the profiles, the active one
 * highlighted, and a row that adds a profile.
 */
public class MainActivity extends ListActivity {
    /**
     * Loaded from the settings on first use, so receivers can read it without this screen.
     */
    public static List<Profile> profiles;

    /**
     * Lazily fills the cache and returns the same list object afterwards. Changes made through it
     * are visible to every reader at once but are stored only when the list is passed to
     * Settings.setProfiles.
     */
    public static List<Profile> getProfiles() {
        if (profiles == null) {
            profiles = MainApp.getSettings().getProfiles();
        }
        return profiles;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RateAppHelper.promptRateApp(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        List<String> filterRows = new ArrayList<String>();
        // The state comes from the stored service_running flag, which EasyEyesService sets when it
        // shows or removes its overlay.
        filterRows.add(getString(MainApp.getSettings().isServiceRunning() ? R.string.notificationTitleOn : R.string.notificationTitleOff));
        filterRows.add(getString(R.string.filter_settings));

        List<String> profileRows = new ArrayList<String>();
        for (Profile profile : getProfiles()) {
            profileRows.add(profile.getTitle());
        }
        // The add row always sits right after the last profile, at index profiles.size() within
        // the section; onListItemClick relies on that.
        profileRows.add(getString(R.string.add_profile));

        SectionedAdapter adapter = new SectionedAdapter() {
            @Override
            public View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
                TextView header = new TextView(MainActivity.this);
                header.setText(caption);
                header.setTextColor(Color.WHITE);
                header.setBackgroundColor(getResources().getColor(R.color.easy_eyes_dark));
                header.setPadding(16, 8, 16, 8);
                return header;
            }
        };
        adapter.addSection(getString(R.string.filter), new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, filterRows));
        // With no active profile getActiveProfile returns null and indexOf gives -1.
        adapter.addHighlightedSection(getString(R.string.profiles), new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, profileRows),
                getProfiles().indexOf(ProfileManager.getActiveProfile()));
        setListAdapter(adapter);
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // Rows: 0 header, 1 on/off, 2 settings, 3 header, then the profiles and the add row.
        if (position == 1) {
            startActivity(new Intent(this, ShortcutResult.class));
        } else if (position == 2) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (position > 3) {
            // Example: with two profiles, positions 4 and 5 are profiles 0 and 1. Position 6 gives
            // index 2, equal to the size, which is the add row.
            int index = position - 4;
            if (index == getProfiles().size()) {
                // The new id is one more than the largest existing id, starting at 1. Ids 1 and 4
                // give 5, and an empty list gives 1.
                int nextId = 1;
                for (Profile profile : getProfiles()) {
                    nextId = Math.max(nextId, profile.getId() + 1);
                }
                getProfiles().add(new Profile(nextId, getString(R.string.profile) + " " + nextId));
                // Stored before the editor opens; the editor finds the new profile by id in the
                // same cached list.
                MainApp.getSettings().setProfiles(getProfiles());
            }
            Intent intent = new Intent(this, SettingsActivity.class);
            // After an add, index points at the new profile, so both cases open the editor with a
            // real profile id.
            intent.putExtra(SettingsActivity.EXTRA_PROFILE_ID, getProfiles().get(index).getId());
            startActivity(intent);
        }
    }
}
