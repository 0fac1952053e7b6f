/*
 * Guesses whether the device draws its navigation keys on screen, using display sizes on API 17
 * and later and hardware key checks before that.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

public class DeviceUtil {
    public static boolean hasOnScreenNavigationBar(Activity activity) {
        boolean hasOnScreenKeys = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            display.getRealMetrics(realDisplayMetrics);

            int realHeight = realDisplayMetrics.heightPixels;
            int realWidth = realDisplayMetrics.widthPixels;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);

            int displayHeight = displayMetrics.heightPixels;
            int displayWidth = displayMetrics.widthPixels;

            // The real metrics include system decorations while getMetrics gives the app area, so
            // any gap on either axis counts as an on-screen bar; a real height of 1920 against
            // 1794 usable pixels gives true.
            hasOnScreenKeys = ((realWidth - displayWidth) > 0) || ((realHeight - displayHeight) > 0);
        } else {
            boolean hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            // Without the size APIs, a device lacking both a permanent menu key and a hardware
            // back key is taken to show soft keys.
            hasOnScreenKeys = !hasMenuKey && !hasBackKey;
        }

        return hasOnScreenKeys;
    }
}
