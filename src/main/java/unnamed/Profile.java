/*
 * Serializable value object for a profile, passed whole in intents to the service and stored as
 * JSON by Settings. Defaults are both levels at 50, a window from 0:0 to 8:0, every day, and the
 * scheduler and sunrise/sunset options off. Equality and hash come from the id alone, so a
 * deserialized copy matches the cached instance in lookups such as indexOf.
 */
package unnamed;

import java.io.Serializable;

/**
 * A named set of filter levels with an optional schedule. Times are "H:M"; days run from 1 for
 * Monday to 7 for Sunday. Two profiles are equal when their ids are.
 */
public class Profile implements Serializable {
    private int id;
    private String title;
    private int brightnessLevel = 50;
    private int temperatureLevel = 50;
    private String startTime = "0:0";
    /**
     * Gson keys stored JSON by field name, so this name, not the accessor names, is the key saved
     * for the end time.
     */
    private String endTme = "8:0";
    private boolean schedulerEnabled;
    private boolean sunriseSunset;
    private boolean tempDisable;
    /**
     * Day numbers run 1..7. With an empty array ProfileManager never arms a start alarm, and the
     * profile is never active.
     */
    private int[] days = {1, 2, 3, 4, 5, 6, 7};

    public Profile(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getBrightnessLevel() {
        return brightnessLevel;
    }

    public void setBrightnessLevel(int brightnessLevel) {
        this.brightnessLevel = brightnessLevel;
    }

    public int getTemperatureLevel() {
        return temperatureLevel;
    }

    public void setTemperatureLevel(int temperatureLevel) {
        this.temperatureLevel = temperatureLevel;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTme;
    }

    public void setEndTime(String endTime) {
        this.endTme = endTime;
    }

    public boolean isSchedulerEnabled() {
        return schedulerEnabled;
    }

    public void setSchedulerEnabled(boolean schedulerEnabled) {
        this.schedulerEnabled = schedulerEnabled;
    }

    public boolean isSunriseSunset() {
        return sunriseSunset;
    }

    public void setSunriseSunset(boolean sunriseSunset) {
        this.sunriseSunset = sunriseSunset;
    }

    public void setTempDisable(boolean tempDisable) {
        this.tempDisable = tempDisable;
    }

    public int[] getDays() {
        // Returns the array itself, so changing it changes the profile.
        return days;
    }

    public void setDays(int[] days) {
        this.days = days;
    }

    @Override
    public boolean equals(Object o) {
        // Only the id counts, so a renamed or re-levelled profile still equals its stored version.
        return o instanceof Profile && ((Profile) o).id == id;
    }

    @Override
    public int hashCode() {
        // Matches equals: equal ids give equal hashes.
        return id;
    }
}
