package de.zalnenia.frontend.activities.startmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import de.zalnenia.AppConsole;
import de.zalnenia.FreshStart;
import de.zalnenia.ErgoApplication;
import de.zalnenia.ErgoBroadcastReceiver;
import de.zalnenia.R;
import de.zalnenia.backend.hardware.resistance.DiscreteController;
import de.zalnenia.backend.hardware.HardwareThread;
import de.zalnenia.backend.hardware.MessageDownQueue;
import de.zalnenia.backend.hardware.config.MessageDownType;
import de.zalnenia.backend.workout.WorkoutIntervalConfig;
import de.zalnenia.frontend.activities.calibration.CalibrationActivity;
import de.zalnenia.frontend.activities.rowing.Rowing;
import de.zalnenia.frontend.activities.settings.MainSettingsActivity;
import de.zalnenia.frontend.tools.feedback.FeedbackOverlayView;

/** The start menu on its base ErgoActivity: auto-logout clock, sleep screen, feedback form, debug overlay and its crash and USB charge buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppConsole.ShadowPlayServices.class, AppConsole.ShadowMapView.class}, qualifiers = "w1280dp-h800dp-land-mdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartMenuTest {

    private StartMenu menu;

    @Before
    public void open() throws Exception {
        FreshStart.app();
        // the start menu's render monitor asks for every frame: frames come only as the clock moves
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        menu = Robolectric.buildActivity(StartMenu.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(int action, int pointers) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 100 + 50 * i;
            coords[i].y = 300;
        }
        long now = SystemClock.uptimeMillis();
        int masked = pointers > 1 && action == MotionEvent.ACTION_POINTER_DOWN
                ? action | ((pointers - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : action;
        MotionEvent event = MotionEvent.obtain(now, now, masked, pointers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        menu.dispatchTouchEvent(event);
        event.recycle();
    }

    /** M1: any touch counts as activity for the 10-minute auto-logout. */
    @Test
    public void touchResetsTheAutoLogoutClock() {
        ErgoApplication.recordActivity(1L);
        touch(MotionEvent.ACTION_DOWN, 1);
        touch(MotionEvent.ACTION_UP, 1);
        assertTrue(System.currentTimeMillis() - ErgoApplication.getLastGlobalActivityMillis() < 5000);
    }

    /** M1: the start button starts a free workout in the rowing screen; the settings button opens the settings hub. */
    @Test
    public void startAndSettingsButtonsOpenRowingAndSettings() {
        menu.findViewById(R.id.startBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(Rowing.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(ErgoApplication.getWorkout().getIntervals().get(0).getConfig() instanceof WorkoutIntervalConfig.Standard);

        menu.findViewById(R.id.startMenuSettingsButton).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(MainSettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(10253, settings.requestCode);
    }

    /** M6: the warm-up bubble starts an 8-minute workout in the rowing screen. */
    @Test
    public void warmupBubbleStartsAnEightMinuteWorkout() {
        menu.bubbleWarmup.findViewById(R.id.bubbleBackground).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(Rowing.class.getName(), started.getComponent().getClassName());
        // the workout is switched on the main thread, behind the next frame
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        WorkoutIntervalConfig config = ErgoApplication.getWorkout().getIntervals().get(0).getConfig();
        assertEquals(8 * 60, ((WorkoutIntervalConfig.Duration) config).getDurationSeconds());
    }

    /** S4, M1: the precondition panel names only the conditions that fail; no update badge, no sleep button off a 12 V tablet. */
    @Test
    public void preconditionPanelNamesOnlyTheFailingConditions() {
        View panel = menu.findViewById(R.id.error_container);
        CheckedTextView owner = panel.findViewById(R.id.config_dpm);
        assertEquals(View.VISIBLE, owner.getVisibility());
        assertTrue(owner.isChecked());
        assertFalse(owner.getText().toString().isEmpty());
        // the tablet has no screen lock: that condition holds and its row stays hidden
        assertEquals(View.GONE, panel.findViewById(R.id.config_lock_screen).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.update_notification).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.startMenuSleepButton).getVisibility());
    }

    /** M7: the sleep screen is closed when the power comes back (the board's power event wakes the activity). */
    @Test
    public void powerEventClosesTheSleepScreen() {
        menu.openSleepFragment();
        menu.getSupportFragmentManager().executePendingTransactions();
        menu.enterSleepMode();
        assertTrue(menu.sleepFragment.isAdded());

        EventBus.getDefault().post(new ErgoBroadcastReceiver.PowerStateChangeEvent(true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(menu.sleepFragment.isAdded());
        assertFalse(menu.isInPause());
    }

    /** M8: the feedback button opens the form over the start menu, with its QR code. */
    @Test
    public void feedbackButtonOpensFormWithQrCode() {
        View button = menu.findViewById(R.id.feedbackButton);
        button.findViewById(R.id.root_feedbackButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup content = menu.findViewById(android.R.id.content);
        FeedbackOverlayView overlay = null;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof FeedbackOverlayView) overlay = (FeedbackOverlayView) content.getChildAt(i);
        }
        assertNotNull(overlay);
        ImageView qr = overlay.getQrView();
        assertTrue(qr.getDrawable() instanceof BitmapDrawable);
    }

    /** M9: five fingers put down one after another open the debug overlay. */
    @Test
    public void fiveFingerGestureShowsDebugOverlay() throws Exception {
        View overlay = menu.findViewById(R.id.linearLayout3);
        assertTrue(overlay == null || overlay.getVisibility() != View.VISIBLE);
        touch(MotionEvent.ACTION_DOWN, 1);
        for (int fingers = 2; fingers <= 5; fingers++) {
            Thread.sleep(200);
            touch(MotionEvent.ACTION_POINTER_DOWN, fingers);
        }
        shadowOf(Looper.getMainLooper()).idle();
        overlay = menu.findViewById(R.id.linearLayout3);
        assertNotNull(overlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());
    }

    /** E5: the Kinomap button opens its test panel; a request sent there reaches the app's Kinomap receiver, which steps the resistance. */
    @Test
    public void kinomapButtonOpensPanelWhoseRequestsReachTheReceiver() throws Exception {
        menu.findViewById(R.id.btnBroadcastKinomap).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        DiscreteController resistance = ErgoApplication.getHardware().getResistanceAuthority().getDiscreteController();
        int before = resistance.getCurrentStep();
        panel.findViewById(R.id.increase_resistance).performClick();
        for (int i = 0; i < 300 && resistance.getCurrentStep() == before; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertEquals(before + 1, resistance.getCurrentStep());
    }

    /** C5: the overlay's crash button crashes the app's crash thread; its crash handling restarts the app. */
    @Test
    public void overlayCrashButtonEndsInTheAppsCrashRestart() throws Exception {
        menu.showDebugOverlay();
        shadowOf(Looper.getMainLooper()).idle();
        menu.findViewById(R.id.crash_abutton).performClick();
        for (int i = 0; i < 1000 && !ShadowProcess.wasKilled(Process.myPid()); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        AlarmManager alarms = (AlarmManager) menu.getSystemService(Context.ALARM_SERVICE);
        Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(CalibrationActivity.class.getName(), restart.getComponent().getClassName());
    }

    /** H8: the overlay's USB charge control sends its byte (the enable bit set) to the board. */
    @Test
    public void overlayUsbChargeControlSendsItsByteToTheBoard() throws Exception {
        menu.showDebugOverlay();
        shadowOf(Looper.getMainLooper()).idle();
        HardwareThread thread = ErgoApplication.getHardware().getBackgroundThread();
        for (int i = 0; i < 500 && thread.getRunningController() == null; i++) Thread.sleep(10);
        MessageDownQueue queue = thread.getRunningController().getMessageDownQueue();
        List<ByteBuffer> sent = new CopyOnWriteArrayList<>();
        queue.overrideSender(b -> sent.add(ByteBuffer.wrap(b.array().clone())));

        menu.findViewById(R.id.usbChEnable).performClick();
        menu.findViewById(R.id.usbCtrlSend).performClick();
        for (int i = 0; i < 20 && queue.getQueueSize() > 0; i++) queue.update();
        assertTrue(sent.stream().anyMatch(b -> MessageDownType.convert(b.get(0)) == MessageDownType.USBChargeControlCommand
                && b.get(1) == 0x10));
    }
}
