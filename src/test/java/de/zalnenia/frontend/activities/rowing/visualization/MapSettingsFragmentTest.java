/*
 * Adds the map settings fragment to a bare activity, clicks through its views by visible text and
 * reads the stored city back from map preferences. A second test removes a count node from the
 * Paris map database while the fragment is showing, then checks that the fragment is still
 * resumed. Every commit, click and database change is followed by idling the main looper, so
 * posted work and listeners run before the assertions.
 */
package de.zalnenia.frontend.activities.rowing.visualization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import de.zalnenia.backend.server.RealtimeDatabase;
import de.zalnenia.frontend.activities.rowing.map.core.MapPreferences;
import de.zalnenia.FreshStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Choosing a city in the map settings stores it as the map's city.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MapSettingsFragmentTest {

    @Before
    public void startApp() throws Exception {
        FreshStart.app();
    }

    @Test
    public void choosingACityStoresIt() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MapSettingsFragment settings = new MapSettingsFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, settings).commit();
        // This runs the pending fragment transaction, so the settings view exists before
        // requireView is called.
        shadowOf(Looper.getMainLooper()).idle();

        // clickStartingWith returns false when no view's text starts with the name, so assertTrue
        // fails on a missing city instead of passing silently.
        assertTrue(clickStartingWith(settings.requireView(), "London"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("London", MapPreferences.getCity());

        assertTrue(clickStartingWith(settings.requireView(), "Paris"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Paris", MapPreferences.getCity());
    }

    @Test
    public void aCityWithoutACountKeepsTheSettingsOpen() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MapSettingsFragment settings = new MapSettingsFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, settings).commit();
        shadowOf(Looper.getMainLooper()).idle();

        // the Paris map database loses its count node while the settings listen to it
        RealtimeDatabase.getMapDatabase(RealtimeDatabase.parisDBRef).getReference("mapFeatureCount").removeValue();
        // Idling delivers the removal to the fragment's listener; the only check is that the
        // fragment is still resumed afterwards.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(settings.isResumed());
    }

    /**
     * Searches depth-first, in child order, for a text view whose text starts with the given text,
     * then climbs to the nearest ancestor that has a click listener, or the top view, and clicks
     * it. A click that returns false lets the search go on to later views; the first true ends it.
     */
    private static boolean clickStartingWith(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            View target = view;
            while (!target.hasOnClickListeners() && target.getParent() instanceof View) target = (View) target.getParent();
            return target.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickStartingWith(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
