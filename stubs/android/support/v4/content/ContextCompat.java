/*
 * Stand-in for the support library's colour lookup (ContextCompat.getColor).
 */
package android.support.v4.content;

import android.content.Context;
import android.os.Build;

public class ContextCompat {
    public static int getColor(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(id);
        }
        return context.getResources().getColor(id);
    }
}
