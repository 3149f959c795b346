package de.zalnenia.frontend.activities.rowing.map.mapbox;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;
import com.mapbox.geojson.Point;

import de.zalnenia.frontend.activities.rowing.map.google.GoogleRouteHelper;
import de.zalnenia.frontend.activities.rowing.map.routes.Route;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The Mapbox map puts a boat where the Google map does: same track, same length, same positions
 * along it (within metres: the two libraries take slightly different earth radii), also on the way
 * back after the turn.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MapboxRouteHelperTest {

    @Test
    public void routesMatchTheGoogleRoutes() {
        assertSameRoute(new GoogleRouteHelper().forBerlin(), new MapboxRouteHelper().forBerlin());
        assertSameRoute(new GoogleRouteHelper().forLondon(), new MapboxRouteHelper().forLondon());
        assertSameRoute(new GoogleRouteHelper().forParis(), new MapboxRouteHelper().forParis());
    }

    private static void assertSameRoute(Route<LatLng> google, Route<Point> mapbox) {
        assertEquals(google.getTitle(), mapbox.getTitle());
        assertEquals(google.getExactTrackLength(), mapbox.getExactTrackLength(), google.getExactTrackLength() * 0.005);
        double length = google.getExactTrackLength();
        for (double distance : new double[]{0, 1234.5, length / 2, length - 10, length + 500}) {
            LatLng expected = google.getLatLngFromDistance(distance);
            Point actual = mapbox.getLatLngFromDistance(distance);
            assertEquals(expected.latitude, actual.latitude(), 1e-4);
            assertEquals(expected.longitude, actual.longitude(), 1e-4);
        }
    }
}
