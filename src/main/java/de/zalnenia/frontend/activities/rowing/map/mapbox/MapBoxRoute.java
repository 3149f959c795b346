/*
 * Connects the generic Route to Mapbox by turning decoded polyline values into Points and doing
 * distance, interpolation and bearing with Turf. Distances are in metres and interpolate builds on
 * computeDistanceBetween.
 */
package de.zalnenia.frontend.activities.rowing.map.mapbox;

import com.mapbox.geojson.Point;
import com.mapbox.turf.TurfMeasurement;

import de.zalnenia.frontend.activities.rowing.map.core.MapBearingException;
import de.zalnenia.frontend.activities.rowing.map.routes.Route;

public class MapBoxRoute extends Route<Point> {
    public MapBoxRoute(String polyline, float len, String description) {
        super(polyline, len, description);
    }

    @Override
    public Point createFrom(double lat, double lng) {
        // Encoded polyline values are scaled by 1E5; a Point takes longitude first.
        return Point.fromLngLat(lng / 1E5, lat / 1E5);
    }

    @Override
    public double computeDistanceBetween(Point from, Point to) {
        // Returns metres, which interpolate passes back to Turf in the same unit.
        return TurfMeasurement.distance(from, to, "metres");
    }

    @Override
    public Point interpolate(Point from, Point to, double fraction) {
        // Along the great circle from the start towards the end point.
        double distance = computeDistanceBetween(from, to);
        // Goes the given fraction of the distance along the initial bearing, so a fraction of 0.5
        // on a 1000 m segment gives the point 500 m from the start.
        return TurfMeasurement.destination(from, distance * fraction, TurfMeasurement.bearing(from, to), "metres");
    }

    @Override
    public float bearingBetweenTwoLatLang(Point currentPosition, Point nextPosition) throws MapBearingException {
        // A new helper is built on each call, and its MapBearingException reaches the caller.
        return new MapBoxMapHelper().bearingBetweenTwoLatLang(currentPosition, nextPosition);
    }
}
