/*
 * Runs the map rowing screen and the map info panel under Robolectric, with Play services and the
 * map view shadowed so that whatever is added to the map is recorded on the shadow. The first test
 * goes through the whole first-start flow and starts a distance workout. It then writes another
 * rower into the city's database, starts the simulated board rowing, and polls until the
 * opponent's marker, the lane battle and the own shared distance all appear. The other three tests
 * build the info panel or the pace values on their own. Each of those three resets the program in
 * a finally block, so static settings don't carry over.
 */
package de.zalnenia.frontend.activities.rowing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;

import de.zalnenia.AppConsole;
import de.zalnenia.ErgoApplication;
import de.zalnenia.FreshStart;
import de.zalnenia.R;
import de.zalnenia.backend.hardware.simulation.Simulator;
import de.zalnenia.backend.server.RealtimeDatabase;
import de.zalnenia.backend.workout.Workout;
import de.zalnenia.backend.workout.WorkoutIntervalConfig;
import de.zalnenia.frontend.activities.rowing.map.MapInfoFragment;
import de.zalnenia.frontend.activities.rowing.map.core.MapPreferences;
import de.zalnenia.frontend.activities.rowing.map.features.PaceValues;
import de.zalnenia.frontend.activities.rowing.map.markers.PaceboatMarker;
import de.zalnenia.frontend.activities.rowing.map.server.FirebaseMapData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * R7: rowing on the (Google) map. Another rower's position in the city's database shows as an opponent's marker,
 * which takes a lane beside the own boat when near; the own position goes into the database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppConsole.ShadowPlayServices.class, AppConsole.ShadowMapView.class}, qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MapRowingTest {

    @Test
    public void opponentFromTheDatabaseShowsOnTheMapAndOwnPositionIsShared() throws Exception {
        AppConsole.Host host = RowingTest.toStartMenu();
        // the host is online (the map needs it); the app checks the network at most every 5 s of uptime
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));

        // The target screen is named before the workout is set, as the start menu does it; three
        // seconds of host time then let the rowing screen open.
        ErgoApplication.switchActivity(Rowing.class);
        ErgoApplication.setWorkout(new Workout(new WorkoutIntervalConfig.Distance(500), ""));
        host.advance(3000);
        Rowing rowing = (Rowing) host.current();
        ViewGroup map = rowing.findViewById(R.id.map);
        // waitFor polls in 100 ms host steps, up to 1200 of them, and fails the test if the
        // condition is still false after that.
        RowingTest.waitFor(host, () -> rowing.mapFeature != null && rowing.mapFeature.getMyNavigationMarker() != null);
        // The shadow of the map view's first child records what was added to the map, so markers
        // can be counted.
        AppConsole.ShadowMapView google = Shadow.extract(map.getChildAt(0));
        // Markers already on the map are counted first, so the opponent shows up as exactly one
        // more.
        int marks = markers(google);

        // another rower 30 m ahead on this city's map
        DatabaseReference rowers = RealtimeDatabase.getMapDatabaseByCityKey(MapPreferences.getCity()).getReference("mapFeature");
        FirebaseMapData other = new FirebaseMapData();
        other.setId("ergo-two");
        other.setMapID(MapPreferences.getCity());
        other.setRelativeDistance(30f);
        other.setLastShortSectionSpeed(3f);
        other.setIsActive(true);
        other.setIsVisible(true);
        // The rower's record is written under its own id, as the map that createUpdateMap builds
        // from its fields.
        rowers.child("ergo-two").setValue(FirebaseMapData.createUpdateMap(other));
        // Rowing must start so the own boat moves, can meet the opponent 30 m ahead and writes a
        // distance above zero.
        Simulator.startRowing();

        RowingTest.waitFor(host, () -> markers(google) == marks + 1);
        RowingTest.waitFor(host, () -> rowing.mapFeature.getLaneController().isBattlingOpponent());
        // The own record is found under this tablet's ergo id; the distance read stays 0 until a
        // write has reached the database.
        RowingTest.waitFor(host, () -> ownDistance(rowers) > 0);
    }

    @Test
    public void guestLoginHintFadesOutAlsoAfterPauseAndResume() throws Exception {
        AppConsole.online(FreshStart.app());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        try {
            // A bare FragmentActivity hosts the panel, so only the panel's own code runs.
            ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
            MapInfoFragment info = new MapInfoFragment();
            // commitNow creates the view at once, so the hint can be checked straight away.
            screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, info).commitNow();
            View hint = info.requireView().findViewById(R.id.login_info_mess);
            assertEquals(View.VISIBLE, hint.getVisibility());

            // Pausing and resuming in between must not stop the hint's fade-out; 12 s of looper
            // time then run any delayed tasks it has posted.
            screen.pause().resume();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
            assertEquals(View.GONE, hint.getVisibility());
        } finally {
            // as a restart: the next test's program starts afresh
            FreshStart.app();
        }
    }

    @Test
    public void absolutePaceBoatsAreOneSlowerAndOneNotSlowerThanTheRower() throws Exception {
        FreshStart.app();
        try {
            // The setting is written before the pace values are computed.
            MapPreferences.setAutoPaceBoatType(PaceboatMarker.AutoPaceBoatType.ABSOLUTE);
            // 1200 m in 5 min: 4 m/s, 2:05 per 500 m
            PaceValues pace = PaceValues.invoke(1200, 5);
            // The slower boat rows 500 m in 126 s, one second more than the rower's 125 s, which
            // is 500 / 126 ≈ 3.968 m/s.
            assertEquals(500 / 126d, pace.getSlowerPace(), 1e-3);
            // The faster boat keeps the rower's own speed, 1200 m / 300 s = 4 m/s, so it is not
            // slower.
            assertEquals(4, pace.getFasterPace(), 1e-3);
        } finally {
            // as a restart: the next test's program starts afresh
            FreshStart.app();
        }
    }

    @Test
    public void debugListShowsANewRow() throws Exception {
        FreshStart.app();
        // The flag is static and is set before the panel is built, so the debug list is shown; the
        // finally block sets it back for the other tests.
        MapInfoFragment.shallShowDebugOptions = true;
        try {
            ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
            MapInfoFragment info = new MapInfoFragment();
            screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, info).commitNow();
            // One second of looper time lets the panel finish setting up its list before an item
            // is added.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

            info.getDebugAdapter().updateItem("boat", "120 m");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            ViewGroup list = info.requireView().findViewById(R.id.debug_recyclerView);
            assertEquals(1, list.getChildCount());
            // A row shows its key and its value joined by " : ".
            assertEquals("boat : 120 m", ((TextView) list.getChildAt(0)).getText().toString());
        } finally {
            MapInfoFragment.shallShowDebugOptions = false;
            // as a restart: the next test's program starts afresh
            FreshStart.app();
        }
    }

    /** Markers put on the map: the boats and the route's marks. */
    private static int markers(AppConsole.ShadowMapView map) {
        // Only MarkerOptions are counted; anything else added to the map is left out.
        return (int) map.added.stream().filter(MarkerOptions.class::isInstance).count();
    }

    private static double ownDistance(DatabaseReference rowers) {
        Task<DataSnapshot> own = rowers.child(ErgoApplication.getErgoID()).get();
        // An unfinished read counts as 0, so the caller's waitFor simply polls again.
        if (!own.isComplete()) return 0;
        Object distance = own.getResult().child("relativeDistance").getValue();
        // A missing or non-numeric relativeDistance also reads as 0.
        return distance instanceof Number ? ((Number) distance).doubleValue() : 0;
    }
}
