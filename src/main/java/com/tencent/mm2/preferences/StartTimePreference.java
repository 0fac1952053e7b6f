/*
 * Lets the user pick a time of day in a dialog preference backed by a TimePicker, with midnight as
 * the starting value. onCreateDialogView makes the picker, onBindDialogView loads the stored hour
 * and minute into it, and onDialogClosed copies the picker back only on the positive button and
 * persists the result as an "hour:minute" string.
 */
package com.tencent.mm2.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import com.tencent.mm2.R;

public class StartTimePreference extends DialogPreference {

    /**
     * Zero hour and zero minute, so the picker opens at 0:00 until setTime or a confirmed dialog
     * changes them.
     */
    private int hour = 0;
    private int minute = 0;
    private TimePicker timePicker = null;

    public static int parseHour(String time) {
        return Integer.parseInt(time.split(":")[0]);
    }

    /**
     * Takes the text after the first colon, so "6:45" gives 45; a string with no colon throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int parseMinute(String time) {
        return Integer.parseInt(time.split(":")[1]);
    }

    public StartTimePreference(Context context) {
        this(context, null);
    }

    public StartTimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPositiveButtonText(context.getString(R.string.set));
        setNegativeButtonText(android.R.string.cancel);
    }

    @Override
    protected View onCreateDialogView() {
        timePicker = new TimePicker(getContext());
        return timePicker;
    }

    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            hour = timePicker.getCurrentHour();
            minute = timePicker.getCurrentMinute();

            // Same unpadded form as getTime, for example 0 and 0 become "0:0".
            String time = String.valueOf(hour) + ":" + String.valueOf(minute);

            if (shouldPersist()) {
                persistString(time);
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        super.onSetInitialValue(restoreValue, defaultValue);
    }

    /**
     * Only changes what the next bound dialog shows; nothing is persisted here.
     */
    public void setTime(String time) {
        hour = parseHour(time);
        minute = parseMinute(time);
    }

    public String getTime() {
        return String.valueOf(hour) + ":" + String.valueOf(minute);
    }

}
