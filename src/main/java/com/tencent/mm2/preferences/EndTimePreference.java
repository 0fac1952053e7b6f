/*
 * Edits a time of day in a dialog preference whose only view is a TimePicker, starting at 8:00.
 * The picker is built in onCreateDialogView, filled from the hour and minute fields in
 * onBindDialogView, and read back into them in onDialogClosed after the positive button, which
 * also persists the time as an "hour:minute" string.
 */
package com.tencent.mm2.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import com.tencent.mm2.R;

public class EndTimePreference extends DialogPreference {

    /**
     * Kept in the 0 to 23 range that TimePicker reports.
     */
    private int hour = 8;
    private int minute = 0;
    /**
     * Null until onCreateDialogView runs, so onBindDialogView and onDialogClosed depend on that
     * call coming first.
     */
    private TimePicker timePicker = null;

    /**
     * Takes the text before the first colon, so "22:30" gives 22; a non-numeric part throws
     * NumberFormatException.
     */
    public static int parseHour(String time) {
        return Integer.parseInt(time.split(":")[0]);
    }

    public static int parseMinute(String time) {
        return Integer.parseInt(time.split(":")[1]);
    }

    public EndTimePreference(Context context) {
        this(context, null);
    }

    public EndTimePreference(Context context, AttributeSet attrs) {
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

            // No zero padding, so hour 7 and minute 5 give "7:5", which parseHour and parseMinute
            // still read back as 7 and 5.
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

    public void setTime(String time) {
        hour = parseHour(time);
        minute = parseMinute(time);
    }

    public String getTime() {
        return String.valueOf(hour) + ":" + String.valueOf(minute);
    }

}
