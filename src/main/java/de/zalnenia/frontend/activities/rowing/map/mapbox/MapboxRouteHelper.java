/*
 * Builds Mapbox routes for the fixed cities and for an event city. The event route comes from the
 * remote config polyline and the stored length, and it falls back to Berlin when no polyline is
 * configured. computeRouteLength adds up the Turf distances between neighbouring decoded points.
 */
package de.zalnenia.frontend.activities.rowing.map.mapbox;

import com.mapbox.geojson.Point;

import de.zalnenia.backend.persistence.RouteHelperStorage;
import de.zalnenia.backend.server.RemoteConfigManager;
import de.zalnenia.frontend.activities.rowing.map.routes.Route;
import de.zalnenia.frontend.activities.rowing.map.routes.RouteHelper;

import java.util.List;

import timber.log.Timber;

/**
 * The routes for the Mapbox map, from the same polylines as the Google map.
 */
public class MapboxRouteHelper extends RouteHelper<Point> {

    @Override
    public Route<Point> forBerlin() {
        return new MapBoxRoute(berlinPolyline, berlinLength, "Berlin");
    }

    @Override
    public Route<Point> forLondon() {
        return new MapBoxRoute(londonPolyline, londonLength, "London");
    }

    @Override
    public Route<Point> forParis() {
        return new MapBoxRoute(parisPolyline, parisLength, "Paris");
    }

    @Override
    public Route<Point> forEvent() {
        String input = RemoteConfigManager.getInstance().getEventCityPolyline();
        float routeLength = RouteHelperStorage.getEventRouteLength();
        // -1 means no length is stored, so the length is computed from the event polyline, which
        // itself gives -1 when there is none.
        if (routeLength == -1.0f) {
            routeLength = (float) computeEventCityLength();
        }
        // Without an event polyline the Berlin route is used.
        if (input.equals("")) {
            // For example, with a stored length of -1 and an empty polyline, the computed -1 is
            // discarded and Berlin's polyline and length are used.
            input = berlinPolyline;
            routeLength = berlinLength;
        } else if (routeLength == 0) {
            try {
                routeLength = (float) computeRouteLength(input);
            } catch (Exception e) {
                Timber.e(e, "Failed to compute poly len");
            }
        }
        return new MapBoxRoute(input, routeLength, "Event");
    }

    @Override
    public double computeEventCityLength() {
        String input = RemoteConfigManager.getInstance().getEventCityPolyline();
        if (input.equals("")) {
            return -1;
        }
        return computeRouteLength(input);
    }

    @Override
    public double computeRouteLength(String input) {
        Route<Point> current = new MapBoxRoute(input, 0.0f, "");
        List<Point> route = current.decodePoly(input);
        // A polyline that cannot be decoded is measured as the Berlin route instead.
        if (route == null) {
            route = current.decodePoly(berlinPolyline);
        }
        double sum = 0.0;
        // Stops one short of the end because each step measures a point and the next one, so a
        // list with zero or one point sums to 0.
        for (int i = 0; i < route.size() - 1; i++) {
            sum += current.computeDistanceBetween(route.get(i), route.get(i + 1));
        }
        return sum;
    }
}
