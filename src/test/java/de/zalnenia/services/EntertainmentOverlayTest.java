/*
 * Starts the entertainment foreground service under Robolectric on a landscape tablet screen and
 * checks the overlay views it adds to the window manager. startOverlay rebuilds the app, sets a
 * workout, then creates and starts the service, idling the main looper after each step so that
 * posted work runs. overlayView then looks views up across every window the shadow window manager
 * holds. Each test clicks a view or moves a slider, idles again, and reads the result from the
 * views, the hardware's resistance step, the audio manager or the next started activity.
 */
package de.zalnenia.services;

import de.zalnenia.FreshStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import de.zalnenia.AppConsole;
import de.zalnenia.ConsoleDevice;
import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.persistence.ExperimentalFeatureStorage;
import de.zalnenia.backend.workout.Workout;
import de.zalnenia.backend.workout.WorkoutIntervalConfig;
import de.zalnenia.frontend.activities.startmenu.StartMenu;
import de.zalnenia.frontend.custumviews.ProgressHeader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;

/** E2/E3: the rowing overlay that the service lays over an entertainment app, and how it is left. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {AppConsole.ShadowPlayServices.class, AppConsole.ShadowMapView.class, ConsoleDevice.ShadowAudio.class}, qualifiers = "w1280dp-h800dp-land-mdpi")
public class EntertainmentOverlayTest {

    // Set by startOverlay. overlayView and backPressedWith both read it, so each test has to call
    // startOverlay before using them.
    private Application app;
    private ServiceController<EntertainmentForegroundService> overlay;

    @After
    public void stopOverlay() {
        // Null when a test failed before startOverlay built the service. The brightness test
        // destroys its first service itself and replaces this controller with a second one, so
        // only that second one is destroyed here.
        if (overlay != null) overlay.destroy();
    }

    /** As the gallery does: the workout, then the overlay service. */
    private EntertainmentForegroundService startOverlay(WorkoutIntervalConfig interval) throws Exception {
        app = FreshStart.app();
        ErgoApplication.setWorkout(new Workout(interval, ""));
        shadowOf(Looper.getMainLooper()).idle();
        // Runs onCreate and then onStartCommand with flags 0 and start id 1. The idle after it
        // runs anything the service posted while starting, before any view is looked up.
        overlay = Robolectric.buildService(EntertainmentForegroundService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return overlay.get();
    }

    // Returns the first view with this id, in the order the shadow window manager lists the
    // windows, or null when no window has it. Callers cast or click the result directly, so a
    // missing view fails the test with an exception.
    private View overlayView(int id) {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl windows = Shadow.extract(wm);
        for (View window : windows.getViews()) {
            View found = window.findViewById(id);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void overlayShowsMetricBarsAndResistanceButtonsChangeTheStep() throws Exception {
        startOverlay(new WorkoutIntervalConfig.Standard());
        assertNotNull(overlayView(R.id.rowElementLeft));
        assertNotNull(overlayView(R.id.video_rowing_header_top));

        TextView current = (TextView) overlayView(R.id.current_resistance_layout);
        // The step is read from the hardware before and after the click. For example, a start at
        // step 3 expects 4 from the controller and "4" in the label.
        int before = ErgoApplication.getHardware().getResistanceAuthority().getDiscreteController().getCurrentStep();
        overlayView(R.id.increase_resistance_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int after = ErgoApplication.getHardware().getResistanceAuthority().getDiscreteController().getCurrentStep();
        assertEquals(before + 1, after);
        assertEquals(String.valueOf(after), current.getText().toString());

        overlayView(R.id.reduce_resistance_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the label is checked after lowering the step, and it must show the starting step
        // again.
        assertEquals(String.valueOf(before), current.getText().toString());

        // the menu's volume slider sets the tablet's volume, and the service's periodic check reads it back
        SeekBar volume = (SeekBar) overlayView(R.id.audio_seekbar);
        // setProgressInternal is called by reflection with fromUser true and animate false. The
        // slider's listener therefore sees the change as a user drag, which setProgress would not
        // report.
        ReflectionHelpers.callInstanceMethod(ProgressBar.class, volume, "setProgressInternal", ClassParameter.from(int.class, 60),
                ClassParameter.from(boolean.class, true), ClassParameter.from(boolean.class, false));
        // Advancing the looper clock by two seconds lets delayed tasks that fall due within that
        // time run before the reads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(60, volume.getProgress());
        AudioManager audio = app.getSystemService(AudioManager.class);
        // This is integer math: with a stream maximum of 15, the expected volume is 15 * 6 / 10 =
        // 9.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 6 / 10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void brightnessSetOnTheMenuSliderShowsTheSameOnTheNextStart() throws Exception {
        startOverlay(new WorkoutIntervalConfig.Standard());
        SeekBar brightness = (SeekBar) overlayView(R.id.manual_progress_display);
        ReflectionHelpers.callInstanceMethod(ProgressBar.class, brightness, "setProgressInternal", ClassParameter.from(int.class, 50),
                ClassParameter.from(boolean.class, true), ClassParameter.from(boolean.class, false));
        shadowOf(Looper.getMainLooper()).idle();
        overlay.destroy();

        // A second service, with start id 2, is built without startOverlay, so the app and workout
        // stay as they were. The slider must still show 50, which needs the value to outlive the
        // destroyed service.
        overlay = Robolectric.buildService(EntertainmentForegroundService.class).create().startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(50, ((SeekBar) overlayView(R.id.manual_progress_display)).getProgress());
    }

    @Test
    public void menuOpensWithTheAppsNamedAndItsOnDemandPartsHidden() throws Exception {
        startOverlay(new WorkoutIntervalConfig.Standard());
        overlayView(R.id.btnMenu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, overlayView(R.id.backgroundMenu).getVisibility());
        assertEquals("Netflix", ((TextView) overlayView(R.id.in_bar_text_netflix)).getText().toString());
        for (int id : new int[]{R.id.dialog_layout, R.id.debug_overlay_simple_view, R.id.tvDebugOverlay, R.id.progress_downloading}) {
            assertEquals(View.GONE, overlayView(id).getVisibility());
        }
    }

    private Intent backPressedWith(String leaveOption) {
        ExperimentalFeatureStorage.setLeaveEntertainmentOptions(leaveOption);
        ProgressHeader header = (ProgressHeader) overlayView(R.id.video_rowing_header_top);
        header.getBtnLeft().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric removes the intent it returns, so each call sees only activities started
        // since the last read. Null means the back press started none.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void leavingAsksOnlyWhenTheSettingSaysSo() throws Exception {
        startOverlay(new WorkoutIntervalConfig.Distance(2000));

        // "always_ask": the back button only asks; leaving happens on the prompt's exit button.
        assertNull(backPressedWith("always_ask"));
        overlayView(R.id.cn_button_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(StartMenu.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // "never_ask", and "automatic" while the boat stands: back to the start menu at once.
        assertEquals(StartMenu.class.getName(), backPressedWith("never_ask").getComponent().getClassName());
        assertEquals(StartMenu.class.getName(), backPressedWith("automatic").getComponent().getClassName());
    }
}
