/*
 * Robolectric tests that drive ResistanceDesignerActivity against the hardware layer and the
 * simulated board. The first test waits for the background thread to connect to the simulator and
 * reach RUNNING. It records every downlink message through an overridden sender, fills the local
 * resistance tables with known values, and loads them into the chart. It then raises the middle
 * bar with the seek bar and sends the tables back. Finally it rebuilds step 1 of table A from the
 * ArrayUpdate messages it captured. The second test checks the ramp shape around the selected bar,
 * and waitFor paces both by polling while it runs main-looper tasks.
 */
package de.zalnenia.custonbarchart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.github.mikephil.charting.charts.BarChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import de.zalnenia.ErgoApplication;
import de.zalnenia.FreshStart;
import de.zalnenia.R;
import de.zalnenia.backend.hardware.Hardware;
import de.zalnenia.backend.hardware.HardwareState;
import de.zalnenia.backend.hardware.HardwareThread;
import de.zalnenia.backend.hardware.config.MessageDown;
import de.zalnenia.backend.hardware.config.MessageDownType;
import de.zalnenia.backend.hardware.simulation.Simulator;

/**
 * T10, the old designer: a bar of a step's curve is set on the chart and the step is sent to the
 * simulated board.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ResistanceDesignerActivityTest {

    @Test
    public void editedStepIsSentToTheBoard() throws Exception {
        FreshStart.app();
        Hardware hardware = ErgoApplication.getHardware();
        HardwareThread thread = hardware.getBackgroundThread();
        // The connecting controller may still be null right after start-up, so it is polled for
        // before setMacAdress is called on it.
        waitFor(() -> thread.getConnectingController() != null);
        thread.getConnectingController().setMacAdress(Simulator.MAC_ADDRESS);
        // Messages can only be captured once the running controller exists, which is what the
        // RUNNING state is waited for here.
        waitFor(() -> ErgoApplication.getHardwareState() == HardwareState.RUNNING);
        // The sender runs on the hardware thread while waitFor iterates this list on the test
        // thread; a copy-on-write list lets both happen without a ConcurrentModificationException.
        List<ByteBuffer> down = new CopyOnWriteArrayList<>();
        thread.getRunningController().getMessageDownQueue().overrideSender(b -> {
            // The bytes are cloned so that later reads see them as they were when sent, whatever
            // happens to b afterwards; the message is still passed on so the simulated board
            // receives it.
            down.add(ByteBuffer.wrap(b.array().clone()));
            Simulator.getInstance().simulationSender.send(b);
        });
        // Table 0 gets 20 and table 1 gets 30, so a value read from the left chart is
        // distinguishable from one read from the right; the seek bar check below expects 20, so
        // the left chart shows table 0.
        for (byte[] curve : hardware.getDynamicResistanceSettingsLocal()[0]) Arrays.fill(curve, (byte) 20);
        for (byte[] curve : hardware.getDynamicResistanceSettingsLocal()[1]) Arrays.fill(curve, (byte) 30);

        ResistanceDesignerActivity designer = Robolectric.buildActivity(ResistanceDesignerActivity.class).setup().get();
        designer.findViewById(R.id.machine_to_tablet).performClick();
        BarChart left = designer.findViewById(R.id.chart1);
        // A fixed 1000x300 box puts the touch at (500, 150) at the chart's horizontal middle,
        // halfway up.
        left.layout(0, 0, 1000, 300);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP is enough to select the bar under x = 500, and the seek bar then
        // shows that bar's value of 20.
        left.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 500, 150, 0));
        SeekBar seekBar = designer.findViewById(R.id.seekbarYvalues);
        assertEquals(20, seekBar.getProgress());
        seekBar.setProgress(60);
        // setProgress from code does not call the SeekBar listener's onStopTrackingTouch, so the
        // activity's handler is called directly, as it would be after a drag ends.
        designer.onStopTrackingTouch(seekBar);
        designer.findViewById(R.id.tablet_to_machine).performClick();

        byte[] step1 = hardware.getDynamicResistanceSettingsLocal()[0][0];
        // Only the presence of 60 is checked, because which byte of the step the middle bar maps
        // to is not fixed here.
        assertTrue(Arrays.toString(step1), contains(step1, (byte) 60));
        // Arrays.equals also compares lengths, so the test passes only if a step holds exactly 100
        // bytes; chunks that have not arrived yet leave zeros.
        byte[] sent = new byte[100];
        waitFor(() -> {
            for (ByteBuffer b : down) {
                // Byte 0 holds the message type; only ArrayUpdate messages carry table data.
                if (MessageDownType.convert(b.get(0)) != MessageDownType.ArrayUpdate) continue;
                // The short at offset 2 packs the table id, the row (Y) and the start column (X)
                // into one value.
                int index = b.getShort(2);
                // The id bits, shifted right by 12, select the DYNAMIC_PARAMS_A table, and Y bits
                // of zero select row 0, which is step 1 of table 0.
                if ((index & MessageDown.ArrayUpdate.ID_MASK) >> 12 == MessageDown.ArrayUpdate.TABLE_ID.DYNAMIC_PARAMS_A.ordinal()
                        && (index & MessageDown.ArrayUpdate.Y_MASK) == 0) {
                    // Byte 4 is the chunk length and the payload starts at byte 5; position is
                    // reset on every pass, so rescanning the same buffer copies the same bytes to
                    // the same place.
                    b.position(5);
                    b.get(sent, index & MessageDown.ArrayUpdate.X_MASK, b.get(4));
                }
            }
            // Every poll copies all captured chunks again, so the check becomes true once every
            // column of step 1 has arrived with the values the designer stored.
            return Arrays.equals(step1, sent);
        });
        assertArrayEquals(step1, sent);
    }

    @Test
    public void rampWiderThanTheChartKeepsTheSelectedBar() throws Exception {
        FreshStart.app();
        Hardware hardware = ErgoApplication.getHardware();
        // Only table 0 is filled, and all its curves hold 20, so any slope seen below comes from
        // the ramp.
        for (byte[] curve : hardware.getDynamicResistanceSettingsLocal()[0]) Arrays.fill(curve, (byte) 20);

        ResistanceDesignerActivity designer = Robolectric.buildActivity(ResistanceDesignerActivity.class).setup().get();
        designer.findViewById(R.id.machine_to_tablet).performClick();
        // the ramp width spinner's "61" reaches past both ends of the chart
        designer.countInterval = 61f;
        BarChart left = designer.findViewById(R.id.chart1);
        left.layout(0, 0, 1000, 300);
        long now = SystemClock.uptimeMillis();
        left.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 500, 150, 0));
        SeekBar seekBar = designer.findViewById(R.id.seekbarYvalues);
        seekBar.setProgress(60);
        designer.onStopTrackingTouch(seekBar);

        // The highlighted x value is the index of the selected bar in leftChartList.
        int selected = (int) designer.highlightValueLeft;
        List<com.github.mikephil.charting.data.BarEntry> bars = designer.leftChartList;
        // The selected bar takes the seek bar's 60 exactly.
        assertEquals(60f, bars.get(selected).getY(), 0f);
        // Bars rise strictly from bar 0 up to the selected one and fall strictly after it to bar
        // 99, so the 61-wide ramp, clipped at both chart ends, still peaks at the selected bar;
        // the list must hold at least 100 entries.
        for (int i = 1; i <= selected; i++) assertTrue("bar " + i, bars.get(i).getY() > bars.get(i - 1).getY());
        for (int i = selected + 1; i < 100; i++) assertTrue("bar " + i, bars.get(i).getY() < bars.get(i - 1).getY());
    }

    /**
     * Linear scan; an empty array gives false.
     */
    private static boolean contains(byte[] values, byte value) {
        for (byte b : values) if (b == value) return true;
        return false;
    }

    /**
     * Polls the condition for up to 60 s of wall time and checks it before the first wait, so a
     * condition that already holds returns at once. Each round runs main-looper tasks due within
     * the next 10 ms of simulated time and sleeps 10 ms of real time so background threads can
     * progress. A timeout throws AssertionError.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
