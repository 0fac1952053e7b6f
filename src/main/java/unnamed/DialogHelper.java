/*
 * Shows a three-button alert dialog with caller-supplied labels and listeners.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public final class DialogHelper {

    public static void showAlertDialog(Activity activity, String msg, String btnTxt, DialogInterface.OnClickListener btnListener,
                                       String neutralBtnTxt, DialogInterface.OnClickListener neutralBtnListener,
                                       String cancelTxt, DialogInterface.OnClickListener cancelListener) {
        // A null or finishing activity gets no dialog and no error, so callers may call this
        // during teardown.
        if (activity != null && !activity.isFinishing()) {
            AlertDialog dialog = new AlertDialog.Builder(activity).create();
            dialog.setMessage(msg);
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, btnTxt, btnListener);
            dialog.setButton(AlertDialog.BUTTON_NEUTRAL, neutralBtnTxt, neutralBtnListener);
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, cancelTxt, cancelListener);
            // Back presses and outside taps cannot close it; the user must pick one of the three
            // buttons.
            dialog.setCancelable(false);
            dialog.show();
        }
    }
}
