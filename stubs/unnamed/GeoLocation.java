/*
 * Stand-in for the location type of the sun-times library the app was built with: hands on to
 * com.luckycatlabs:SunriseSunsetCalculator.
 */
package unnamed;

import com.luckycatlabs.sunrisesunset.dto.Location;

public class GeoLocation {
    final Location location;

    public GeoLocation(String latitude, String longitude) {
        location = new Location(latitude, longitude);
    }
}
