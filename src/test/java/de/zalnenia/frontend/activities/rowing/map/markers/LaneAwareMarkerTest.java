/*
 * Drives opponent markers on the Berlin route through one shared lane helper and checks which lane
 * each marker holds after each processed distance. Every marker first learns that the user's boat
 * is at 1000 m. It is then processed at 3000 m, 2000 m away from the boat, so it starts in base
 * lane 4. Later calls move it near the user or away again. Because the lane helper is shared, a
 * lane that one marker holds or frees decides what the next marker gets.
 */
package de.zalnenia.frontend.activities.rowing.map.markers;

import static org.junit.Assert.assertEquals;

import com.mapbox.geojson.Point;

import de.zalnenia.frontend.activities.rowing.map.mapbox.MapBoxExtension;
import de.zalnenia.frontend.activities.rowing.map.mapbox.MapboxRouteHelper;
import de.zalnenia.frontend.activities.rowing.map.oppponents.MapOpponentV2;
import de.zalnenia.frontend.activities.rowing.map.routes.LaneHelper;
import de.zalnenia.frontend.activities.rowing.map.routes.Route;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Opponents change lanes as the marker queue processes their distances: aside while near the
 * user's boat, back to the base lane 4 once apart, and a destroyed marker frees its lane.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LaneAwareMarkerTest {

    private Route<Point> route;
    /**
     * One lane helper serves all markers of a test and is rebuilt before each test, so no lane
     * taken in one test carries into another.
     */
    private LaneHelper lanes;
    private MapBoxExtension map;

    @Before
    public void setUp() {
        route = new MapboxRouteHelper().forBerlin();
        lanes = new LaneHelper();
        map = new MapBoxExtension(null, null, null, null);
    }

    /**
     * The user's distance is reported before the first process call so that every later lane
     * decision has the boat at 1000 m to measure against.
     */
    private OpponentMarker<Point, ?, ?, ?, ?, ?, MapboxIcon> opponent(String id, double startDistance) {
        OpponentMarker<Point, ?, ?, ?, ?, ?, MapboxIcon> marker =
                new OpponentMarker<>(new MapOpponentV2(id, "Berlin"), map, route, lanes, null, null);
        marker.reportUserDistance(1000);
        marker.process(startDistance);
        return marker;
    }

    @Test
    public void nearOpponentsTakeFreeLanesAndReturnToBaseLaneWhenApart() {
        OpponentMarker<Point, ?, ?, ?, ?, ?, MapboxIcon> first = opponent("a", 3000);
        assertEquals(4, first.getLane());

        // At 1050 m the marker is 50 m ahead of the user, close enough to move aside into lane 5.
        first.process(1050d);
        assertEquals(5, first.getLane());

        OpponentMarker<Point, ?, ?, ?, ?, ?, MapboxIcon> second = opponent("b", 3000);
        // 990 m is 10 m behind the user, and the first marker holds lane 5, so the second marker
        // takes lane 6.
        second.process(990d);
        assertEquals(6, second.getLane());

        // At 200 m from the user the first marker returns to lane 4 and frees lane 5, which the
        // third marker, 20 m ahead, then takes.
        first.process(1200d);
        assertEquals(4, first.getLane());
        OpponentMarker<Point, ?, ?, ?, ?, ?, MapboxIcon> third = opponent("c", 3000);
        third.process(1020d);
        assertEquals(5, third.getLane());
    }

    @Test
    public void destroyedMarkerFreesItsLane() {
        OpponentMarker<Point, ?, ?, ?, ?, ?, MapboxIcon> first = opponent("a", 3000);
        first.process(1050d);
        assertEquals(5, first.getLane());

        // Destroying the marker releases lane 5 in the shared helper, so the next near marker gets
        // 5 and not 6.
        first.destroy();
        OpponentMarker<Point, ?, ?, ?, ?, ?, MapboxIcon> next = opponent("b", 3000);
        next.process(1020d);
        assertEquals(5, next.getLane());
    }

    @Test
    public void oncomingOpponentNearbyTakesLaneSix() {
        // Twice the track length marks the end of the out-and-back course, so subtracting 1050
        // puts the opponent 50 m from the user while it heads the other way.
        double trackLength = route.getExactTrackLength();
        OpponentMarker<Point, ?, ?, ?, ?, ?, MapboxIcon> oncoming = opponent("a", 3000);
        // past the turn at the end of the track, 1050 m from the start on the way back
        oncoming.process(2 * trackLength - 1050);
        assertEquals(6, oncoming.getLane());
    }

    @Test
    public void passedOncomingOpponentLeavesLaneSixCountRight() {
        double trackLength = route.getExactTrackLength();
        OpponentMarker<Point, ?, ?, ?, ?, ?, MapboxIcon> oncoming = opponent("o", 3000);
        oncoming.process(2 * trackLength - 1050);
        assertEquals(6, oncoming.getLane());
        // drawn away on the way back
        oncoming.process(2 * trackLength - 1300);
        // At 2L − 1300 the opponent is 1300 m from the start and 300 m from the user, so it drops
        // back to lane 4 and has to let lane 6 go.
        assertEquals(4, oncoming.getLane());

        // With lane 6 released, three near markers fill lanes 5 and 6 and then 3; if the oncoming
        // marker still held lane 6, the second marker could not get it.
        OpponentMarker<Point, ?, ?, ?, ?, ?, MapboxIcon> first = opponent("a", 3000);
        first.process(1050d);
        OpponentMarker<Point, ?, ?, ?, ?, ?, MapboxIcon> second = opponent("b", 3000);
        second.process(990d);
        OpponentMarker<Point, ?, ?, ?, ?, ?, MapboxIcon> third = opponent("c", 3000);
        third.process(1020d);
        assertEquals(5, first.getLane());
        assertEquals(6, second.getLane());
        assertEquals(3, third.getLane());
    }
}
