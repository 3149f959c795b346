/*
 * Drives the resistance designer screen under Robolectric against the app's hardware object and
 * the Firebase database. Each test builds the activity and asks for data, either the board's table
 * or the database list. It then feeds the board's answer through syncDynamicResistanceSettings and
 * runs the main looper, so the posted results reach the screen. Edits go in through the binding's
 * text fields and buttons. The outcome is read back from the chart list and from the locally held
 * table, whose second index follows the step.
 */
package de.zalnenia.frontend.activities.resistancedesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;
import android.view.View;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;


import de.zalnenia.ErgoApplication;
import de.zalnenia.FreshStart;
import de.zalnenia.backend.hardware.Hardware;
import de.zalnenia.model.HexArrayModel;

/**
 * T10: the resistance table is read from the board, a step's curve is edited as points and the
 * interpolated curve goes into the table for that step.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ResistanceNewDesignActivityTest {

    @Before
    public void start() throws Exception {
        // Runs before every test, so each one starts from a fresh program state and a new hardware
        // object.
        FreshStart.app();
    }

    private static void idle() {
        // Runs every task already posted to the main looper; results from the board's calls only
        // show on the screen after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The database read answers off the main thread, so the main looper is run until it is done. */
    private static void awaitDatabaseRead(ResistanceNewDesignActivity designer) throws InterruptedException {
        // Polls at most 2000 rounds of 10 ms real sleep, so it gives up after roughly 20 s. The
        // loop ends as soon as the fetch indicator is gone; if it never goes, the caller's later
        // assertion fails.
        for (int i = 0; i < 2000 && designer.getBinding().fetchData.getVisibility() != View.GONE; i++) {
            idle();
            Thread.sleep(10);
        }
    }

    /**
     * Enters one point as a user would: both coordinates typed as whole numbers, then the add
     * button pressed.
     */
    private static void addPoint(ResistanceNewDesignActivity designer, int x, int y) {
        designer.getBinding().xValue.setText(String.valueOf(x));
        designer.getBinding().yValue.setText(String.valueOf(y));
        designer.getBinding().addValues.performClick();
    }

    @Test
    public void tableFromTheBoardIsEditedAndWrittenBackForTheStep() {
        ResistanceNewDesignActivity designer = Robolectric.buildActivity(ResistanceNewDesignActivity.class).setup().get();
        Hardware hardware = ErgoApplication.getHardware();

        // The read from the board is asked for first; the sync calls below then deliver the
        // board's answer.
        designer.getBinding().machineToTablet.performClick();
        byte[] table = new byte[2 * 15 * 100];
        for (int i = 0; i < table.length; i++) {
            // Each 100-byte row repeats a ramp from 0 to 24, since byte i holds (i mod 100) / 4;
            // chart index 40 therefore holds 40 / 4 = 10, as the chart check below expects.
            table[i] = (byte) (i % 100 / 4);
        }
        // the board streams the whole table in chunks
        hardware.syncDynamicResistanceSettings(0, java.util.Arrays.copyOfRange(table, 0, 1500), 1500);
        // The third argument equals the end of the chunk given: 1500 after the first half and 3000
        // after the second, which is the table's full length.
        hardware.syncDynamicResistanceSettings(1500, java.util.Arrays.copyOfRange(table, 1500, 3000), 3000);
        idle();
        // The loading overlay is only gone once both chunks have arrived and the looper has run.
        assertEquals(View.GONE, designer.getBinding().loadingChartContent.getVisibility());
        assertEquals(10f, designer.getChartList().get(40).getY(), 0f);

        addPoint(designer, 0, 10);
        addPoint(designer, 50, 30);
        addPoint(designer, 99, 20);
        // The points (0,10), (50,30) and (99,20) span the whole step; create writes the resulting
        // curve into the table, where it is read back at [0][0].
        designer.getBinding().create.performClick();
        idle();
        byte[] step1 = hardware.getDynamicResistanceSettingsLocal()[0][0];
        assertEquals(10, step1[0]);
        // At x 25, halfway between (0,10) and (50,30), a straight line gives 20. At x 75, the line
        // from (50,30) to (99,20) gives 30 - 10*25/49 ≈ 24.9, and the stored byte is 24.
        assertEquals(20, step1[25]);
        assertEquals(30, step1[50]);
        assertEquals(24, step1[75]);
    }

    @Test
    public void boardValueAndDecimalPointAreTakenAsNumbers() {
        ResistanceNewDesignActivity designer = Robolectric.buildActivity(ResistanceNewDesignActivity.class).setup().get();
        Hardware hardware = ErgoApplication.getHardware();

        designer.getBinding().machineToTablet.performClick();
        byte[] table = new byte[2 * 15 * 100];
        // Every byte is 50, so whichever step the screen shows, its forward value reads "50" with
        // no decimal places.
        java.util.Arrays.fill(table, (byte) 50);
        hardware.syncDynamicResistanceSettings(0, table, 3000);
        idle();
        assertEquals("50", designer.getBinding().forwardResistanceVal.getText().toString());

        // Decimal text is typed in directly here rather than through addPoint, which only takes
        // whole numbers.
        designer.getBinding().xValue.setText("40.5");
        designer.getBinding().yValue.setText("30.5");
        designer.getBinding().addValues.performClick();
        idle();
        // The point at x 40.5 shows on chart index 40, with its y of 30.5 kept unrounded.
        assertEquals(30.5f, designer.getChartList().get(40).getY(), 0f);
    }

    @Test
    public void onlyStepsWhoseChecksumDiffersFromTheBoardAreTakenFromTheDatabase() throws InterruptedException {
        byte[] fives = new byte[100];
        byte[] sevens = new byte[100];
        java.util.Arrays.fill(fives, (byte) 5);
        java.util.Arrays.fill(sevens, (byte) 7);
        DatabaseReference list = FirebaseDatabase.getInstance().getReference("resistanceDesign/resistanceList");
        // step 1 carries the board's checksum (0), step 2 another one
        list.child("step01").setValue(new HexArrayModel(Base64.encodeToString(fives, Base64.DEFAULT), Base64.encodeToString(fives, Base64.DEFAULT), 0, null));
        list.child("step02").setValue(new HexArrayModel(Base64.encodeToString(sevens, Base64.DEFAULT), Base64.encodeToString(sevens, Base64.DEFAULT), 1400, null));
        // Runs the looper so both database writes are done before the screen reads the list.
        idle();

        ResistanceNewDesignActivity designer = Robolectric.buildActivity(ResistanceNewDesignActivity.class).setup().get();
        Hardware hardware = ErgoApplication.getHardware();
        // The database read is asked for first; the all-zero board table delivered next is what
        // each step's checksum is compared with.
        designer.getBinding().readDataFirebase.performClick();
        hardware.syncDynamicResistanceSettings(0, new byte[3000], 3000);
        awaitDatabaseRead(designer);

        assertEquals(View.GONE, designer.getBinding().fetchData.getVisibility());
        // Step one keeps the board's 0, while step two takes the database's 7 in both rows, down
        // to its last point, 99.
        assertEquals(0, hardware.getDynamicResistanceSettingsLocal()[0][0][0]);
        assertEquals(7, hardware.getDynamicResistanceSettingsLocal()[0][1][0]);
        assertEquals(7, hardware.getDynamicResistanceSettingsLocal()[1][1][99]);
    }

    /** Each step rewritten from the database waits a second for the board; the screen is not held meanwhile. */
    @Test
    public void readingStepsFromTheDatabaseDoesNotHoldTheMainThread() throws InterruptedException {
        byte[] sevens = new byte[100];
        java.util.Arrays.fill(sevens, (byte) 7);
        DatabaseReference list = FirebaseDatabase.getInstance().getReference("resistanceDesign/resistanceList");
        for (String step : new String[]{"step01", "step02", "step03"}) {
            list.child(step).setValue(new HexArrayModel(Base64.encodeToString(sevens, Base64.DEFAULT), Base64.encodeToString(sevens, Base64.DEFAULT), 1400, null));
        }
        idle();

        ResistanceNewDesignActivity designer = Robolectric.buildActivity(ResistanceNewDesignActivity.class).setup().get();
        Hardware hardware = ErgoApplication.getHardware();
        designer.getBinding().readDataFirebase.performClick();
        hardware.syncDynamicResistanceSettings(0, new byte[3000], 3000);
        // The three steps each wait a second for the board, so a blocked main thread would push
        // these 50 rounds well past 2 s; their 50 × 10 ms of sleep alone take about 0.5 s.
        long start = System.currentTimeMillis();
        for (int i = 0; i < 50; i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(System.currentTimeMillis() - start < 2000);

        awaitDatabaseRead(designer);
        assertEquals(View.GONE, designer.getBinding().fetchData.getVisibility());
        // The third step also ends up as 7 once the read is done, checked at the last point of the
        // second row.
        assertEquals(7, hardware.getDynamicResistanceSettingsLocal()[1][2][99]);
    }
}
