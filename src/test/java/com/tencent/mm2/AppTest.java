/*
 * Robolectric tests for three helpers: AnalyticsManager's single instance and per-target trackers,
 * Logger's formatting and fan-out to planted trees, and DeviceUtil's navigation bar check. They
 * rely on MainApp.onCreate having run first: a second initialize is expected to throw, and the Log
 * tree it planted is checked by tag. AppTestCase resets the statics after each test.
 */
package com.tencent.mm2;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AnalyticsManager;
import unnamed.DeviceUtil;
import unnamed.Logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class AppTest extends AppTestCase {

    @Test
    public void analyticsKeepsOneTrackerPerTargetAndOneManager() {
        AnalyticsManager manager = AnalyticsManager.getInstance();
        // Repeated requests for one target must return the very same tracker object.
        assertSame(manager.getTracker(AnalyticsManager.Target.APP), manager.getTracker(AnalyticsManager.Target.APP));
        try {
            AnalyticsManager.initialize(RuntimeEnvironment.getApplication());
            fail("a second initialize must throw");
        } catch (IllegalStateException expected) {
        }
        // Clearing the private static by reflection stands for a fresh process; AppTestCase clears
        // it again after the test.
        ReflectionHelpers.setStaticField(AnalyticsManager.class, "instance", null);
        try {
            AnalyticsManager.getInstance();
            fail("getInstance before initialize must throw");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void logReachesPlantedTreesFormattedAndSkipsEmptyMessages() {
        final List<String> written = new ArrayList<String>();
        Logger.plant(new Logger.Tree() {
            @Override
            protected void writeLog(int priority, String tag, String message, Throwable t) {
                // Records each message as it arrives, after formatting.
                written.add(message);
            }
        });
        Logger.log("level %d of %s", 40, "filter");
        // An empty message must reach no tree.
        Logger.log("");
        // Called without arguments, "100%" must come through as it is rather than be read as a
        // format string.
        Logger.log("100%");

        assertEquals(Arrays.asList("level 40 of filter", "100%"), written);
        // MainApp's own tree writes to android.util.Log.
        assertEquals("level 40 of filter", ShadowLog.getLogsForTag("MainApp").get(0).msg);
    }

    @Test
    public void navigationBarIsAGapBetweenRealAndUsableDisplay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric's real and usable display heights match by default, so no bar is reported.
        assertFalse(DeviceUtil.hasOnScreenNavigationBar(activity));

        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // A real height 48 pixels above the usable height stands for an on-screen bar.
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRealHeight(height + 48);
        assertTrue(DeviceUtil.hasOnScreenNavigationBar(activity));
    }
}
