/*
 * Holds process-wide state: onCreate builds the shared Settings, sets up analytics and plants a
 * logging tree that writes to android.util.Log. It also exposes the broadcast action strings, one
 * shared sunrise/sunset receiver and two install checks.
 */
package com.tencent.mm2;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.mm2.receivers.SunriseSunsetBroadcastReceiver;

import unnamed.AnalyticsManager;
import unnamed.Logger;
import unnamed.Settings;

public class MainApp extends Application {
    public static final String ACTION_ON_OFF = "com.tencent.mm2.ACTION_ON_OFF";
    public static final String ACTION_CANCEL = "com.tencent.mm2.ACTION_CANCEL";
    public static final String ACTION_INCREASE = "com.tencent.mm2.ACTION_INCREASE";
    public static final String ACTION_DECREASE = "com.tencent.mm2.ACTION_DECREASE";

    /**
     * The premium unlock is a separate package bought in the store; having it installed is what
     * makes this app premium.
     */
    private static final String PREMIUM_PACKAGE = "com.tencent.mm2.premium";
    private static final String AMAZON_INSTALLER = "com.amazon.venezia";

    private static Settings settings;
    private static final SunriseSunsetBroadcastReceiver sunriseSunsetReceiver = new SunriseSunsetBroadcastReceiver();

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before activities, services and receivers are created, so
        // getSettings is non-null for them; before this line it returns null.
        settings = new Settings(this);
        AnalyticsManager.initialize(this);
        Logger.plant(new Logger.Tree() {
            @Override
            protected void writeLog(int priority, String tag, String message, Throwable t) {
                // A null tag falls back to "MainApp", the tag AppTest reads these lines from.
                Log.println(priority, tag != null ? tag : "MainApp", message);
            }
        });
    }

    public static Settings getSettings() {
        return settings;
    }

    public static SunriseSunsetBroadcastReceiver getSunriseSunsetReceiver() {
        return sunriseSunsetReceiver;
    }

    /**
     * Premium exactly when the unlock package is installed; getPackageInfo throws
     * NameNotFoundException otherwise, which maps to false.
     */
    public static boolean isPremium(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PREMIUM_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAmazonBuild(Context context) {
        // Calling equals on the constant makes a null installer name, as for sideloaded installs,
        // a plain false.
        return AMAZON_INSTALLER.equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
    }
}
