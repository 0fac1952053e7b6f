/*
 * Keeps one process-wide manager that hands out analytics trackers, building each tracker lazily
 * from an XML configuration and caching it per target. initialize must run exactly once before
 * getInstance; a second call, or getInstance before initialize, throws IllegalStateException.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.tencent.mm2.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides access to shared {@link Tracker} instances, one per {@link Target}, created on first use.
 */
public final class AnalyticsManager {
    public enum Target {
        APP,
    }

    /**
     * Set once by initialize and never cleared.
     */
    private static AnalyticsManager instance;

    /**
     * Cache filled by getTracker and guarded by that method's lock.
     */
    private final Map<Target, Tracker> trackers = new HashMap<>();
    private final Context context;


    public static synchronized void initialize(Context context) {
        if (instance != null) {
            throw new IllegalStateException(
                    "Extra call to initialize analytics trackers");
        }

        instance = new AnalyticsManager(context);
    }

    /**
     * Throws until initialize has run, so callers never get a null manager.
     */
    public static synchronized AnalyticsManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }

        return instance;
    }

    private AnalyticsManager(Context context) {
        // Keeps the application context so the manager does not hold on to the activity or service
        // that called initialize.
        this.context = context.getApplicationContext();
    }

    synchronized public Tracker getTracker(Target target) {
        // Later calls for the same target return the cached tracker, so every caller shares one
        // instance.
        if (!trackers.containsKey(target)) {
            Tracker tracker;
            switch (target) {
                case APP:
                    tracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.analytics_tracker);
                    break;
                default:
                    throw new IllegalArgumentException("Unhandled analytics target " + target);
            }
            trackers.put(target, tracker);
        }

        return trackers.get(target);
    }
}
