/*
 * Dialog preference that edits a brightness percentage with a seek bar and previews drags by
 * sending start intents to EasyEyesService. The platform calls onCreateDialogView, then
 * onBindDialogView; binding records the opening value and decides what state to restore, using the
 * progress and profile id set beforehand. While the dialog is open, onProgressChanged and the
 * touch callbacks stream changes. onDialogClosed then persists the new value or rolls back to the
 * opening one. Intents carry the extras "brightness", "filter" and "update_notification".
 */
package com.tencent.mm2.preferences;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.mm2.MainApp;
import com.tencent.mm2.R;
import com.tencent.mm2.services.EasyEyesService;

import unnamed.Profile;
import unnamed.ProfileManager;

public class BrightnessPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener{
	private SeekBar seekBar;
	private TextView valueView;
	
	/**
	 * Current percentage; it is -1 until setProgress supplies a value.
	 */
	private int progress;
	/**
	 * The progress captured when the dialog was bound, put back on cancel.
	 */
	private int savedValue = 0;
	
	private int maxValue;
	
	/**
	 * Brightness and temperature to resend on close when the edited value is not the one being
	 * applied live; -1 means there is nothing to restore.
	 */
	private int savedBrightness = -1; 
	/**
	 * -1 means the global settings are being edited rather than a profile.
	 */
	private int profileId = -1;
	private int savedTemperature = -1;
	/**
	 * Filter level sent at touch start when savedTemperature is -1; it is set only in
	 * onBindDialogView and is not reset between openings.
	 */
	private int defaultTemperature = -1;
	
	private Context context;
	
	public BrightnessPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		
		progress = -1;
		
		// Upper bound comes from the android:max XML attribute, or 100 if that is absent.
		maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
	}
	
	@Override
	protected View onCreateDialogView() {
        LinearLayout.LayoutParams params;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(6, 6, 6, 6);

        TextView spacer = new TextView(context);
        layout.addView(spacer);

        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER_HORIZONTAL);
        valueView.setTextSize(32);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(valueView, params);

        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(this);
        layout.addView(seekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // A new SeekBar already sits at 0, so setProgress(0) in onBindDialogView fires no change
        // callback; the label is filled here so it does not stay blank.
        if(progress == 0) {
            valueView.setText(String.valueOf(progress) + "%");
        }
        
        // Overwrites the stored value with -1 while the dialog is open; onDialogClosed persists
        // the new value on the positive button and puts back the opening value otherwise.
        persistInt(-1);
        
		return layout;
	}
	
	@Override
	protected void showDialog(Bundle state) {
		super.showDialog(state);
		
	    // The platform's title divider and title are found by resource name, so the tint applies
	    // only where the system dialog provides those views.
	    int dividerId = getDialog().getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
	    View divider = getDialog().findViewById(dividerId);
	    if (divider != null) {    
	        int color = context.getResources().getColor(R.color.easy_eyes_dark);
	        divider.setBackgroundColor(color);
	    }
	    
	    int textViewId = getDialog().getContext().getResources().getIdentifier("android:id/alertTitle", null , null);
	    TextView textView = (TextView) getDialog().findViewById(textViewId);
	    textView.setTextColor(context.getResources().getColor(R.color.easy_eyes_dark));
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		
		// Both branches resend the pre-dialog state when one was saved, so a preview of a profile
		// that is not applied does not stay on screen; otherwise the chosen or reverted value is
		// applied.
		if(positiveResult == true) {
			persistInt(progress);
			
            // return to state before preference is changed
            if(savedBrightness != -1) {
                sendBrightness(savedBrightness, true, savedTemperature);
            }
            else {
                applyBrightness(progress);
            }
		}
		else {
		    // reset back to previous brightness value
		    progress = savedValue;
		    persistInt(progress);
		    
            // return to state before preference is changed
            if(savedBrightness != -1) {
                sendBrightness(savedBrightness, true, savedTemperature);
            }
            else {
	            applyBrightness(progress);
            }
		}
	}
	
    /**
     * Passing -1 leaves out the "filter" extra, so only brightness changes.
     */
    public void applyBrightness(int progress) {
        sendBrightness(progress, true, -1);
    }

	/**
	 * Builds one service intent. "update_notification" is a flag whose presence matters (its value
	 * is empty), and a temperature of -1 omits the filter. Example: sendBrightness(40, false, -1)
	 * carries only brightness=40.
	 */
	public void sendBrightness(int brightnessValue, boolean updateNotification, int temperatureValue) {
		Intent changeBrightness = new Intent(context, EasyEyesService.class);
		
		if(updateNotification) {
			changeBrightness.putExtra("update_notification", "");
		}
		
		if(temperatureValue != -1) {
		    changeBrightness.putExtra("filter", temperatureValue);
		}
		
		changeBrightness.putExtra("brightness", brightnessValue);
		context.startService(changeBrightness);
	}
	
	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		
		// seekBar exists here because onCreateDialogView runs before binding.
		seekBar.setMax(maxValue);
		seekBar.setProgress(progress);
		
		savedValue = progress;
		savedBrightness = -1;
		savedTemperature = -1;
		
		// There are four cases. No active profile with a profile id saves the current settings for
		// restore. No active profile and no id takes the touch temperature from the settings. The
		// active profile itself takes it from that profile. Any other profile saves the active
		// profile's levels.
		Profile activeProfile = ProfileManager.getActiveProfile();
		
		// running service with no active profile
		if(activeProfile == null) {
		    // for service with profile
            if(profileId != -1) {
                savedBrightness = MainApp.getSettings().getBrightnessLevel();
                savedTemperature = MainApp.getSettings().getTemperatureLevel();
            }
            // for service with no profile
            else {
                defaultTemperature = MainApp.getSettings().getTemperatureLevel();
            }
		}
		// for active profile
		else {
		    // for currently active profile
		    if(profileId == activeProfile.getId()) {
		        defaultTemperature = activeProfile.getTemperatureLevel();
		    }
		    // for inactive profiles
		    else {
	            savedBrightness = activeProfile.getBrightnessLevel();
	            savedTemperature = activeProfile.getTemperatureLevel();
		    }
		}
	}
	
	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		super.onSetInitialValue(restoreValue, defaultValue);
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags send brightness, with no notification update on each step; a
		// programmatic setProgress just refreshes the label.
		if(fromUser) {
			this.progress = progress;
			
			valueView.setText(String.valueOf(this.progress) + "%");

			sendBrightness(this.progress, false, -1);
		}
		else {
			Log.i("onProgressChanged", String.valueOf(this.progress));
			
			valueView.setText(String.valueOf(this.progress) + "%");
		}
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// At drag start only the filter is sent, so the preview uses the saved temperature, or
		// defaultTemperature when nothing was saved.
		Intent changeBrightness = new Intent(context, EasyEyesService.class);
		
        if(savedTemperature != -1) {
            changeBrightness.putExtra("filter", savedTemperature);
        }
        else {
            changeBrightness.putExtra("filter", defaultTemperature);
        }
                
        context.startService(changeBrightness);
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The notification is refreshed once when the drag ends, not on every step.
		Intent changeBrightness = new Intent(context, EasyEyesService.class);
		changeBrightness.putExtra("update_notification", "");
		context.startService(changeBrightness);
	}
	
	/**
	 * Before the dialog exists seekBar is null, and the value waits in progress until
	 * onBindDialogView applies it.
	 */
	public void setProgress(int newProgress) {
		this.progress = newProgress;
		
		if(seekBar != null) {
			seekBar.setProgress(newProgress);
		}
	}
	
    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }
	
	public int getProgress() {
		return progress;
	}
}
