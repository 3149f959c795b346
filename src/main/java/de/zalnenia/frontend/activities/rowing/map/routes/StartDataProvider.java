/*
 * Supplies the starting position and initial heading of a route.
 */
package de.zalnenia.frontend.activities.rowing.map.routes;

public interface StartDataProvider<LAT_LNG> {
    LAT_LNG getStartLatLng();
    float getStartBearing();
}
