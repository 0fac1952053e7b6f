package com.tencent.mm2;

import com.tencent.mm2.activities.MainActivity;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.TimeZone;

import unnamed.AnalyticsManager;
import unnamed.Profile;

/**
 * Statics live on between tests in one JVM: each test leaves them as a new process has them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    private final TimeZone timeZone = TimeZone.getDefault();

    @After
    public void resetStatics() {
        ReflectionHelpers.setStaticField(AnalyticsManager.class, "instance", null);
        MainActivity.profiles = null;
        TimeZone.setDefault(timeZone);
    }

    protected static void store(List<Profile> profiles) {
        MainApp.getSettings().setProfiles(profiles);
        MainActivity.profiles = null;
    }
}
