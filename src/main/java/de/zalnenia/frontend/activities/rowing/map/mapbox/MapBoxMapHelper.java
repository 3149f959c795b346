/*
 * Supplies the two geodesic helpers the generic map code needs for Mapbox Point values, both
 * delegated to Turf measurement functions.
 */
package de.zalnenia.frontend.activities.rowing.map.mapbox;

import com.mapbox.geojson.Point;
import com.mapbox.turf.TurfMeasurement;

import de.zalnenia.frontend.activities.rowing.map.core.MapBearingException;
import de.zalnenia.frontend.activities.rowing.map.core.MapsHelper;

import timber.log.Timber;

public class MapBoxMapHelper extends MapsHelper<Point> {

    @Override
    public float bearingBetweenTwoLatLang(Point p1, Point p2) throws MapBearingException {
        if (p1 == null || p2 == null) {
            Timber.w("bearingBetweenTwoLatLang() failed: p1=%s, p2=%s", p1, p2);
            throw new MapBearingException();
        }
        // Turf gives the bearing in degrees from north, from -180 to 180, narrowed here to float;
        // a null point raises MapBearingException instead of returning a value.
        return (float) TurfMeasurement.bearing(p1, p2);
    }

    @Override
    public Point computeOffset(Point origin, float dist, float heading) {
        if (origin == null) {
            Timber.e("computeOffset() failed: origin is null");
            return null;
        }
        // The distance is taken in metres and the heading in degrees; a null origin yields null
        // rather than an exception.
        return TurfMeasurement.destination(origin, dist, heading, "metres");
    }
}
