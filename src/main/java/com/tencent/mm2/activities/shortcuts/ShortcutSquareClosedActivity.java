/*
 * Answers a launcher's create-shortcut request and shows nothing. It returns RESULT_OK with an
 * intent holding the shortcut target (ShortcutResult), the app name as its label and the
 * closed_icon drawable, then finishes.
 */
package com.tencent.mm2.activities.shortcuts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm2.R;

public class ShortcutSquareClosedActivity extends Activity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent shortcutIntent = new Intent(this, ShortcutResult.class);
        // The icon is passed as a package-and-resource reference rather than a bitmap.
        Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.closed_icon);
        
        Intent intent = new Intent();
        // These three legacy shortcut extras together describe the shortcut to the launcher.
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app));
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        
        setResult(RESULT_OK, intent);
        
        finish();
    }
}
