/*
 * Stand-in for the analytics service's SDK entry point: it hands out trackers and sends nothing.
 */
package unnamed;

import android.content.Context;

public class Analytics {
    private static Analytics instance;

    public static synchronized Analytics getInstance(Context context) {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
