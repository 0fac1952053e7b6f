/*
 * Dialog preference that edits a colour-temperature level with a seek bar and previews each drag
 * by sending a "filter" extra to EasyEyesService. The labels show a Kelvin figure and, in some
 * bands, a light-source name. The platform builds the views in onCreateDialogView.
 * onBindDialogView then sets the bar from progress and records the opening value and any
 * temperature to restore. onProgressChanged updates the labels and applies user drags live, and
 * onDialogClosed persists the new or the opening level.
 */
package com.tencent.mm2.preferences;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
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

public class ColorPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
	private SeekBar seekBar;
	private TextView labelView;
	private TextView kelvinView;
	
	/**
	 * Current level; it is -1 until setProgress supplies a value.
	 */
	private int progress;
	/**
	 * The progress captured at bind time, put back on cancel.
	 */
	private int savedValue = 0;
	
	private int maxValue;
	
	/**
	 * Temperature applied before the dialog, resent on close when the edited value is not the live
	 * one; -1 means there is none.
	 */
	private int savedTemperature = -1;
	/**
	 * -1 means the global settings are being edited rather than a profile.
	 */
	private int profileId = -1;
	
	private Context context;
	
	public ColorPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		
		progress = -1;
		
		// Upper bound comes from the android:max XML attribute, or 100 if that is absent; the
		// Kelvin formula assumes levels 0 to 100.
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

        labelView = new TextView(context);
        labelView.setGravity(Gravity.CENTER_HORIZONTAL);
        labelView.setTextSize(32);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(labelView, params);
        
        kelvinView = new TextView(context);
        kelvinView.setGravity(Gravity.CENTER_HORIZONTAL);
        kelvinView.setTextSize(32);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(kelvinView, params);
        
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(this);
        layout.addView(seekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        
        // At 0 no change callback arrives to fill the labels, so they are set here; 6500K matches
        // the Kelvin formula at level 0.
        if(progress == 0) {
            labelView.setText("(Daylight)");
            kelvinView.setText("6500" + "K");
        }
        
        // The stored value stays -1 until the dialog closes: OK persists the new value, cancel the
        // opening one.
        persistInt(-1);
        
        return layout;
    }
	
	@Override
    protected void showDialog(Bundle state) {
        super.showDialog(state);
        
        // The platform's title divider and title are found by resource name, and the divider is
        // tinted only if it exists.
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
		
		// When a profile that is not applied is being edited, the saved temperature is resent so
		// the live filter returns to what was applied before; otherwise the new level is applied.
		if(positiveResult == true) {
			persistInt(progress);
			
			if(savedTemperature != -1) {
			    applyTemperature(savedTemperature);	
			}
			else {
			    applyTemperature(progress);
			}
		}
		else {
		    // reset back to previous temperature value
		    progress = savedValue;
		    // Cancel stores the opening level again, because onCreateDialogView wrote -1.
		    persistInt(progress);
		    
            // return to state before preference is changed
            if(savedTemperature != -1) {
                applyTemperature(savedTemperature);
            }
            else {
                applyTemperature(progress);
            }
		}
	}
	
	/**
	 * Sends only the "filter" extra, so brightness is left unchanged.
	 */
	public void applyTemperature(int progress) {
		Intent changeTemperature = new Intent(context, EasyEyesService.class);
		changeTemperature.putExtra("filter", progress);
		context.startService(changeTemperature);
	}
	
	@Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        
        seekBar.setMax(maxValue);
        // seekBar exists here because onCreateDialogView runs before binding.
        seekBar.setProgress(progress);
        
        savedValue = progress;
        savedTemperature = -1;
        
        // A temperature to restore is saved in two cases: a profile is edited with no active
        // profile (the settings level is saved), or a profile other than the active one is edited
        // (the active profile's level is saved).
        Profile activeProfile = ProfileManager.getActiveProfile();
        
        // running service with no active profile
        if(activeProfile == null) {
            // for service with profile
            if(profileId != -1) {
                savedTemperature = MainApp.getSettings().getTemperatureLevel();
            }
        }
        // for active profile
        else {
            // for currently active profile
            if(profileId == activeProfile.getId()) {
                // nothing to restore
            }
            // for inactive profiles
            else {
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
        if(fromUser) {
            this.progress = progress;
            
            // ((100-p)*38+2700)/100 is integer division, so Math.round receives a whole number and
            // the value is truncated to hundreds. Example: p=37 gives 63*38+2700=5094, then 50, so
            // 5000K; p=0 gives 6500K and p=100 gives 2700K.
            String k = String.valueOf((Math.round(((100-this.progress)*38+2700)/100))*100);
            kelvinView.setText(k + "K");
            
            labelView.setText(describeTemperature(this.progress));

            // Only user drags apply the filter; programmatic changes just refresh both labels.
            applyTemperature(this.progress);
        }
        else {
            String k = String.valueOf((Math.round(((100-this.progress)*38+2700)/100))*100);
            kelvinView.setText(k + "K");
            
            labelView.setText(describeTemperature(this.progress));
        }
    }
	
	/**
	 * Nothing is needed at drag start, since each step already sends the filter.
	 */
	@Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }
	
	@Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
	
	/**
	 * Returns a parenthesised name for five bands: below 5, 38 to 42, 58 to 62, 78 to 82, and
	 * above 95. Any other level gives null, which TextView.setText shows as empty text. Example:
	 * 40 yields the sunlight string in parentheses.
	 */
	private String describeTemperature(int progress) {
        String labelText = null;

        // label temperature prefs
        if(progress < 5) {
            labelText = context.getString(R.string.daylight);
            labelText = "(" + labelText;
        }
        else if(progress > 37 && progress < 43) {
            labelText = context.getString(R.string.sunlight);
            labelText = "(" + labelText;
        }
        else if(progress > 57 && progress < 63) {
            labelText = context.getString(R.string.fluorescent);
            labelText = "(" + labelText;
        }
        else if(progress > 77 && progress < 83) {
            labelText = context.getString(R.string.halogen);
            labelText = "(" + labelText;
        }
        else if(progress > 95) {
            labelText = context.getString(R.string.incandescent);
            labelText = "(" + labelText;
        }

        if(labelText != null) {
            labelText += ")";
        }
        
        return labelText;
	}
	
	/**
	 * Before the dialog exists seekBar is null, and the value waits in progress until
	 * onBindDialogView.
	 */
	public void setProgress(int newProgress) {
        this.progress = newProgress;
        
        if(seekBar != null) {
            seekBar.setProgress(newProgress);
        }
    }
	
	/**
	 * Read by onBindDialogView to decide whether a temperature must be restored.
	 */
	public void setProfileId(int profileId) {
	    this.profileId = profileId;
	}
    
    public int getProgress() {
        return progress;
    }
}
