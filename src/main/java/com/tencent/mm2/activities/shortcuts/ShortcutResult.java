/*
 * Toggles EasyEyesService from a home-screen shortcut and shows no UI. If the settings report the
 * service running, it re-arms the active profile's alarms when that profile has its scheduler
 * enabled, then stops the service. Otherwise it starts the service and passes the active profile
 * when there is one.
 */
package com.tencent.mm2.activities.shortcuts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm2.MainApp;
import com.tencent.mm2.services.EasyEyesService;

import unnamed.Profile;
import unnamed.ProfileManager;

public class ShortcutResult extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Profile activeProfile = ProfileManager.getActiveProfile();

        if(MainApp.getSettings().isServiceRunning()) {
            if(activeProfile != null && activeProfile.isSchedulerEnabled()) {
                ProfileManager.scheduleAlarms(getApplicationContext(), activeProfile);
            }
            
            Intent stopService = new Intent(this, EasyEyesService.class);
            stopService(stopService);
        }
        else {
            Intent startService = new Intent(this, EasyEyesService.class);
            
            // With no active profile, the start intent carries no "profile" extra.
            if(activeProfile != null) {
                startService.putExtra("profile", activeProfile);
            }
            
            startService(startService);
        }

        // Both branches reach finish(), so the activity closes as soon as the intent is sent.
        finish();
    }
}
