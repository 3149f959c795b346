/*
 * Shows the resistance settings fragment in a host activity, clicks its manual and automatic
 * options by their string resources and reads the stepping mode back from the application's
 * dynamic resistance controller. After manual is chosen, it checks that the seek bar is not shown
 * and still holds a progress of 125. The main looper is idled after the commit and each click, so
 * listeners have run before each check.
 */
package de.zalnenia.frontend.activities.rowing.visualization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.FreshStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The resistance settings switch the stepping mode between manual and automatic; the heart-rate
 * target (beats per minute) is hidden outside heart-rate mode.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RowingSettingsFragmentTest {

    @Before
    public void startApp() throws Exception {
        FreshStart.app();
    }

    @Test
    public void automaticAndManualSteppingAreChosenHere() {
        // The test builds Host and not a plain FragmentActivity, so the activity implements the
        // fragment's interaction interface.
        FragmentActivity activity = Robolectric.buildActivity(Host.class).setup().get();
        RowingSettingsFragment settings = new RowingSettingsFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, settings).commit();
        shadowOf(Looper.getMainLooper()).idle();

        // The labels come from string resources, so the match follows whatever text the current
        // configuration resolves them to.
        assertTrue(click(settings.requireView(), activity.getString(R.string.resistance_settings_auto)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ErgoApplication.getDynamicResistanceController().isAutomaticResistanceSteppingEnabled());

        assertTrue(click(settings.requireView(), activity.getString(R.string.resistance_settings_manual)));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ErgoApplication.getDynamicResistanceController().isAutomaticResistanceSteppingEnabled());

        SeekBar target = settings.requireView().findViewById(R.id.seekBar);
        // isShown is false if the bar or any ancestor is not visible, so this holds however the
        // bar is hidden.
        assertFalse(target.isShown());
        // SeekBar clamps progress to its maximum, so reading 125 back shows that the bar's range
        // reaches at least 125.
        target.setProgress(125);
        assertEquals(125, target.getProgress());
    }

    /** Stands where the rowing screen hosts the dialog. */
    public static class Host extends FragmentActivity implements RowingSettingsFragment.RowingSettingsFragmentInteraction {
        /**
         * Left empty: the tests only need the interface implemented.
         */
        @Override
        public void onViewOpened(RowingSettingsFragment fragment) {
        }
    }

    /**
     * Works like a prefix search but needs the whole label: contentEquals compares all of the
     * text, so an option whose label only begins with another's is not clicked. The climb to an
     * ancestor with a click listener works the same way, and a click returning false lets the
     * search go on.
     */
    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View target = view;
            while (!target.hasOnClickListeners() && target.getParent() instanceof View) target = (View) target.getParent();
            return target.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
