/*
 * Dialog preference for choosing days of the week, numbered 1 for Monday through 7 for Sunday. For
 * premium users the dialog shows seven check boxes seeded from selectedDays. On OK it rebuilds
 * selectedDays, recomputes a summary phrase and persists that phrase rather than the numbers.
 * Other users see upgrade text, and OK opens an app store listing. The owner passes days in
 * through setSelectedDays before showing the dialog and reads getSelectedDays and getDaysSummary
 * afterwards.
 */
package com.tencent.mm2.preferences;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm2.MainApp;
import com.tencent.mm2.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.DayCheckBox;

public class DayOfWeekPreference extends DialogPreference {
    /**
     * The seven boxes are created only on the premium path of onCreateDialogView and are read only
     * on the premium path of onDialogClosed.
     */
    private DayCheckBox monday;
    private DayCheckBox tuesday;
    private DayCheckBox wednesday;
    private DayCheckBox thursday;
    private DayCheckBox friday;
    private DayCheckBox saturday;
    private DayCheckBox sunday;
    
    // upsell text
    private TextView upgradeView;
    
    // summary and selected days
    private int[] selectedDays;
    /**
     * Stays null until updateSummary runs; on OK it is the value persisted.
     */
    private String summary;
    
    private Context context;
    
    public DayOfWeekPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        this.context = context;
        
        // positive button text depends on premium state
        if(MainApp.isPremium(this.context)) {
            setPositiveButtonText(this.context.getString(R.string.set));
        }
        else {
            setPositiveButtonText(R.string.learn_more);
        }
        
        setNegativeButtonText(android.R.string.cancel);
    }
    
    @Override
    protected View onCreateDialogView() {
        LinearLayout.LayoutParams params;
        
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        
        // Padding is larger on API 21 and up; setPadding takes pixels.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            layout.setPadding(60, 60, 60, 60);
        }
        else {
            layout.setPadding(20, 20, 20, 20);
        }
        
        if(MainApp.isPremium(context)) {

            // add checkboxes for every day
            monday = new DayCheckBox(getContext());
            tuesday = new DayCheckBox(getContext());
            wednesday = new DayCheckBox(getContext());
            thursday = new DayCheckBox(getContext());
            friday = new DayCheckBox(getContext());
            saturday = new DayCheckBox(getContext());
            sunday = new DayCheckBox(getContext());
            
            // set text for checkboxes
            monday.setText(R.string.monday);
            tuesday.setText(R.string.tuesday);
            wednesday.setText(R.string.wednesday);
            thursday.setText(R.string.thursday);
            friday.setText(R.string.friday);
            saturday.setText(R.string.saturday);
            sunday.setText(R.string.sunday);
            
            // set text size of checkboxes
            monday.setTextSize(16);
            tuesday.setTextSize(16);
            wednesday.setTextSize(16);
            thursday.setTextSize(16);
            friday.setTextSize(16);
            saturday.setTextSize(16);
            sunday.setTextSize(16);
            
            // add checkboxes to dialog layout
            layout.addView(monday, params);
            layout.addView(tuesday, params);
            layout.addView(wednesday, params);
            layout.addView(thursday, params);
            layout.addView(friday, params);
            layout.addView(saturday, params);
            layout.addView(sunday, params);
            
            // set previously checked days
            for(int day : selectedDays) {
                if(day == 1) {
                    monday.setChecked(true);
                }
                else if(day == 2) {
                    tuesday.setChecked(true);
                }
                else if(day == 3) {
                    wednesday.setChecked(true);
                }
                else if(day == 4) {
                    thursday.setChecked(true);
                }
                else if(day == 5) {
                    friday.setChecked(true);
                }
                else if(day == 6) {
                    saturday.setChecked(true);
                }
                else if(day == 7) {
                    sunday.setChecked(true);
                }
            }
        }
        else {
            upgradeView = new TextView(context);
            upgradeView.setText(R.string.buy_daysOfWeek);
            upgradeView.setTextSize(16);
            layout.addView(upgradeView, params);
        }
        
        return layout;
    }
    
    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
    }
    
    @Override
    protected void showDialog(Bundle state) {
        super.showDialog(state);
        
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
        
        // Cancel does nothing, so selectedDays and the persisted summary keep their earlier
        // values.
        if(positiveResult == true) {
            
            // premium enabled
            if(MainApp.isPremium(context)) {

                // create new list of checked days
                List<Integer> listDays = new ArrayList<Integer>();

                // check which checkboxes are checked
                if(monday.isChecked()) {
                    listDays.add(1);
                }
                if(tuesday.isChecked()) {
                    listDays.add(2);
                }
                if(wednesday.isChecked()) {
                    listDays.add(3);
                }
                if(thursday.isChecked()) {
                    listDays.add(4);
                }
                if(friday.isChecked()) {
                    listDays.add(5);
                }
                if(saturday.isChecked()) {
                    listDays.add(6);
                }
                if(sunday.isChecked()) {
                    listDays.add(7);
                }

                // copy list values into array
                selectedDays = new int[listDays.size()];
                
                int index = 0;
                for(Integer s : listDays) {
                    selectedDays[index] = s;
                    ++index;
                }

                // update summary text
                updateSummary();
                
                // persist summary text
                if(shouldPersist()) {
                    persistString(summary);
                }
            }
            
            // premium disabled, take user to market to buy premium
            else {
                // Non-premium OK opens a store listing, trying the store app's URI first and
                // falling back to the web page when no activity handles that scheme.
                // MainApp.isAmazonBuild picks which of the two stores is used.
                if(!MainApp.isAmazonBuild(context)) {
                    try{
    	                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.tencent.mm2"));
    	                context.startActivity(marketIntent);
                    }
                    catch(ActivityNotFoundException e) {
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.tencent.mm2"));
                        context.startActivity(webIntent);
                    }
                }
                else {
                    try{
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?asin=AMAZON_ASIN_PLACEHOLDER"));
                        context.startActivity(marketIntent);
                    }
                    catch(ActivityNotFoundException e) {
                        Intent webIntent = new Intent(Intent.ACTION_VIEW);
                        webIntent.setData(Uri.parse("http://www.amazon.com/Example-Vendor-App/dp/AMAZON_ASIN_PLACEHOLDER/"));
                        context.startActivity(webIntent);
                    }
                }
            }
            
        }
    }
    
    /**
     * Returns null until updateSummary has run.
     */
    public String getDaysSummary() {
        return summary;
    }

    /**
     * Checks the presets in order: weekdays; weeknights (Monday to Thursday plus Sunday); weekends
     * (Saturday-Sunday or Friday-Saturday); every day; and none. An empty array maps to the
     * "never" string. Any other set becomes a comma-separated list of day names.
     */
    public void updateSummary() {
        summary = "";
        
        // standard array, weekdays
        int[] weekdays = {1, 2, 3, 4, 5};
        int[] weeknights = {1, 2, 3, 4, 7};
        int[] weekends = {6, 7};
        int[] fridaySaturday = {5, 6};
        int[] everyday = {1, 2, 3, 4, 5, 6, 7};
        int[] none = {};
        
        // compare arrays for standard configs
        if(Arrays.equals(selectedDays, weekdays)) {
            summary = context.getString(R.string.weekdays);
        }
        else if(Arrays.equals(selectedDays, weeknights)) {
            summary = context.getString(R.string.weeknights);
        }
        else if(Arrays.equals(selectedDays, weekends) || Arrays.equals(selectedDays, fridaySaturday)) {
            summary = context.getString(R.string.weekends);
        }
        else if(Arrays.equals(selectedDays, everyday)) {
            summary = context.getString(R.string.everyday);
        }
        else if(Arrays.equals(selectedDays, none)) {
            summary = context.getString(R.string.never);            
        }
        else {
            // Each name is prefixed with ", ", and the first two characters are cut afterwards.
            // Example: {1,3} builds ", " + monday + ", " + wednesday, which ends as the two names
            // joined by a comma.
            for(int day : selectedDays) {
                if(day == 1) {
                    summary += ", " + context.getString(R.string.monday);
                }
                else if(day == 2) {
                    summary += ", " + context.getString(R.string.tuesday);
                }
                else if(day == 3) {
                    summary += ", " + context.getString(R.string.wednesday);
                }
                else if(day == 4) {
                    summary += ", " + context.getString(R.string.thursday);
                }
                else if(day == 5) {
                    summary += ", " + context.getString(R.string.friday);
                }
                else if(day == 6) {
                    summary += ", " + context.getString(R.string.saturday);
                }
                else if(day == 7) {
                    summary += ", " + context.getString(R.string.sunday);
                }
            }
            
            summary = summary.substring(2, summary.length());
        }
    }
    
    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is read as a string, matching the persisted summary type.
        return (a.getString(index));
    }
    
    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        super.onSetInitialValue(restoreValue, defaultValue);
    }
    
    /**
     * Keeps the caller's array itself; onDialogClosed replaces the field with a new array rather
     * than changing its contents.
     */
    public void setSelectedDays(final int[] days) {
        this.selectedDays = days;
    }
    
    /**
     * Returns the field itself, not a copy.
     */
    public int[] getSelectedDays() {
        return selectedDays;
    }
}
