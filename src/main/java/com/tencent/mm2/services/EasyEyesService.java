/*
 * Runs as a sticky foreground service drawing a full-screen overlay, with dim and tint alphas
 * scaled from brightness and temperature levels of 0..100. Start intents can switch to a profile's
 * levels or set a level directly. A receiver registered in onCreate handles the on/off, cancel,
 * increase and decrease broadcasts. Each command or broadcast ends by rebuilding the notification.
 * Without a profile, level changes are written back to Settings; with one, they stay in memory.
 * The overlay state is mirrored in Settings' running flag.
 */
package com.tencent.mm2.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.WindowManager;

import com.tencent.mm2.MainApp;

import unnamed.DimOverlayView;
import unnamed.NotificationHelper;
import unnamed.Profile;

/**
 * Lays the dim, tinted overlay over the screen and keeps its notification. Levels run 0..100; the
 * strongest ones still leave the screen readable.
 */
public class EasyEyesService extends Service {
    private static final int NOTIFICATION_ID = 1;
    /**
     * At level 100 the dim layer reaches alpha 200 and the tint 160, both short of the opaque 255.
     */
    private static final int MAX_DIM_ALPHA = 200;
    private static final int MAX_TINT_ALPHA = 160;
    /**
     * Increase and decrease move brightness by this many points, clamped to 0..100.
     */
    private static final int STEP = 10;

    private WindowManager windowManager;
    private DimOverlayView overlay;
    private Profile profile;
    private int brightness;
    private int temperature;

    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Returns before updateNotification; stopSelf leads to onDestroy, which removes the
            // overlay and the notification.
            if (MainApp.ACTION_CANCEL.equals(action)) {
                stopSelf();
                return;
            }
            if (MainApp.ACTION_ON_OFF.equals(action)) {
                // Toggles only the overlay; the service and its notification stay up.
                if (overlay != null) {
                    removeOverlay();
                } else {
                    showOverlay();
                }
            } else if (MainApp.ACTION_INCREASE.equals(action)) {
                // Example: brightness 95 plus STEP gives 105, which is clamped to 100, a dim alpha
                // of 200.
                setBrightness(Math.min(100, brightness + STEP));
            } else if (MainApp.ACTION_DECREASE.equals(action)) {
                setBrightness(Math.max(0, brightness - STEP));
            }
            updateNotification();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        brightness = MainApp.getSettings().getBrightnessLevel();
        temperature = MainApp.getSettings().getTemperatureLevel();

        IntentFilter filter = new IntentFilter();
        filter.addAction(MainApp.ACTION_ON_OFF);
        filter.addAction(MainApp.ACTION_CANCEL);
        filter.addAction(MainApp.ACTION_INCREASE);
        filter.addAction(MainApp.ACTION_DECREASE);
        registerReceiver(actionReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // "profile_update" comes with the profile itself, so both switch to its levels.
            if (intent.hasExtra("profile")) {
                // The profile's levels are applied before the brightness and filter extras, so an
                // intent that carries all of them ends with the explicit values.
                profile = (Profile) intent.getSerializableExtra("profile");
                brightness = profile.getBrightnessLevel();
                temperature = profile.getTemperatureLevel();
            }
            if (intent.hasExtra("brightness")) {
                setBrightness(intent.getIntExtra("brightness", brightness));
            }
            // -1 means there is no filter extra. Any other value becomes the temperature and, with
            // no profile, the stored global level.
            int filter = intent.getIntExtra("filter", -1);
            if (filter != -1) {
                temperature = filter;
                if (profile == null) {
                    MainApp.getSettings().setTemperatureLevel(filter);
                }
            }
        }
        // Each start shows the overlay, even if it was toggled off, and applies the current levels
        // to an existing one.
        showOverlay();
        updateNotification();
        // After the process is killed, the system restarts a sticky service with a null intent,
        // which the null check above handles.
        return START_STICKY;
    }

    /**
     * Updates only the dim paint; the tint changes only when showOverlay runs again.
     */
    private void setBrightness(int level) {
        brightness = level;
        if (profile == null) {
            MainApp.getSettings().setBrightnessLevel(level);
        }
        if (overlay != null) {
            overlay.setPaintDim(dimAlpha());
            overlay.invalidate();
        }
    }

    private int dimAlpha() {
        // Integer math, with the multiply first: level 50 gives 50*200/100 = 100, and level 3
        // gives 600/100 = 6.
        return brightness * MAX_DIM_ALPHA / 100;
    }

    private int tintAlpha() {
        // Same scaling as dimAlpha: level 50 gives 80.
        return temperature * MAX_TINT_ALPHA / 100;
    }

    private void showOverlay() {
        if (overlay == null) {
            overlay = new DimOverlayView(this, tintAlpha(), dimAlpha());
            // The not-focusable and not-touchable flags let touches and keys pass to the apps
            // beneath the overlay.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.TRANSLUCENT);
            windowManager.addView(overlay, params);
        } else {
            overlay.setPaintTint(tintAlpha());
            overlay.setPaintDim(dimAlpha());
            overlay.invalidate();
        }
        // Set on every call, so the main screen's on/off row reads on after any start or
        // toggle-on.
        MainApp.getSettings().setServiceRunning(true);
    }

    private void removeOverlay() {
        if (overlay != null) {
            windowManager.removeView(overlay);
            // Cleared so that a later toggle adds a new view instead of touching the removed one.
            overlay = null;
        }
        MainApp.getSettings().setServiceRunning(false);
    }

    private void updateNotification() {
        // Called after every change; startForeground with the same id replaces the notification
        // already shown.
        startForeground(NOTIFICATION_ID, NotificationHelper.buildProgressNotification(this, profile, brightness));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(actionReceiver);
        // removeOverlay also clears the running flag, so the main screen reads off once the
        // service is gone.
        removeOverlay();
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }
}
