package de.zalnenia.backend.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import de.zalnenia.AppConsole;
import de.zalnenia.ErgoApplication;
import de.zalnenia.FreshStart;
import de.zalnenia.backend.hardware.HardwareSample;
import de.zalnenia.backend.hardware.config.HardwareConfig;
import de.zalnenia.backend.workout.Stroke;
import de.zalnenia.backend.workout.Workout;
import de.zalnenia.backend.workout.WorkoutInterval;
import de.zalnenia.backend.workout.WorkoutIntervalConfig;
import de.zalnenia.frontend.activities.rowing.Rowing;
import de.zalnenia.backend.persistence.ExperimentalFeatureStorage;

/** C3: the VR server comes up on port 5222 when its setting is switched on, answers from the live workout
 * and sets the resistance while the rowing screen is up. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppConsole.ShadowPlayServices.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HttpServerTest {

    @Before
    public void start() throws Exception {
        FreshStart.app();
        ExperimentalFeatureStorage.setStartVR(true);
    }

    @After
    public void stop() {
        ExperimentalFeatureStorage.setStartVR(false);
    }

    @Test
    public void endpointsAnswerFromTheLiveWorkout() throws Exception {
        // The app starts with its dummy workout: no strokes rowed yet.
        JSONObject stroke = new JSONObject(get("/stroke"));
        // Before any stroke the reply is a JSON object with an Error key instead of stroke
        // figures.
        assertTrue(stroke.has("Error"));

        assertEquals("Failed to resolve name /nothing", new JSONObject(get("/nothing")).getString("Error"));

        // rowed strokes: the last stroke's figures
        ErgoApplication.setWorkout(new Workout(new WorkoutIntervalConfig.Standard(), ""));
        // Runs the tasks pending on the main looper, so everything queued while setting the new
        // workout has run before samples arrive.
        shadowOf(Looper.getMainLooper()).idle();
        // Eight seconds at 2.4 s a stroke give three whole strokes and part of a fourth.
        row(8000);
        stroke = new JSONObject(get("/stroke"));
        Stroke last = ErgoApplication.getWorkout().getCurrentInterval().getCache().getLastStroke();
        assertTrue(stroke.toString(), last.power > 0);
        // Power, Rate and Speed in the reply must match the last stroke's fields within 0.01.
        assertEquals(last.power, stroke.getDouble("Power"), 0.01);
        assertEquals(last.strokeRate, stroke.getDouble("Rate"), 0.01);
        assertEquals(last.speed, stroke.getDouble("Speed"), 0.01);
    }

    /** Rows on the current interval as the running board hands on its samples: the handle pulled out
     * 1.4 m with up to 400 N and back in, 25 strokes a minute. */
    private static void row(long millis) throws Exception {
        // The handler field is private, so it is read by reflection from the current interval.
        Field field = WorkoutInterval.class.getDeclaredField("mHardwareSampleHandler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(ErgoApplication.getWorkout().getCurrentInterval());
        // Positions in metres become counter values as 1000 * divisor * metres.
        float divisor = HardwareConfig.sInstance.HANDLE_COUNTER_TO_MILLIMETER_DIVISOR;
        // One sample every 6000 µs; 8000 ms give samples at 0 through 7,998,000 µs, 1334 in all.
        for (long us = 0; us < millis * 1000; us += 6000) {
            // t is the time into the 2.4 s stroke cycle (60 s / 25 strokes); the drive lasts 0.8 s
            // and r is the time into the 1.6 s recovery.
            double t = (us % 2_400_000) / 1e6, r = t - 0.8;
            HardwareSample.FreqLvl1 s = new HardwareSample.FreqLvl1();
            // The drive follows 0.7 * (1 - cos), going from 0 to 1.4 m, and the recovery follows
            // 0.7 * (1 + cos) back to 0; at t = 0.4 the handle is at 0.7 m.
            s.handleCounter = (int) Math.round(1000 * divisor * (t < 0.8 ? 0.7 * (1 - Math.cos(Math.PI * t / 0.8)) : 0.7 * (1 + Math.cos(Math.PI * r / 1.6))));
            // Handle speed is the time derivative of that position, negative on the way back.
            s.handleSpeed = (float) (1000 * divisor * (t < 0.8 ? 0.7 * Math.PI / 0.8 * Math.sin(Math.PI * t / 0.8) : -0.7 * Math.PI / 1.6 * Math.sin(Math.PI * r / 1.6)));
            // Force is a half sine peaking at 400 N at t = 0.4 s and is zero during recovery.
            s.force = t < 0.8 ? (float) (400 * Math.sin(Math.PI * t / 0.8)) : 0;
            // The flywheel counter rises steadily by 135 a second.
            s.flywheelCounter = (long) (135.0 * us / 1e6);
            s.hardwareMicros = s.handleCounterTimestampMicros = s.seatCounterTimestampMicros = s.flywheelCounterTimestampMicros = us;
            s.setMicros(us);
            s.setClockMillis(System.currentTimeMillis());
            handler.obtainMessage(0, s).sendToTarget();
            // Every 102 ms, which is each 17th sample, the handler's looper and the main looper
            // are run, so samples are processed in batches while rowing goes on.
            if (us % 102_000 == 0) {
                shadowOf(handler.getLooper()).idle();
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                // the workout keeps its clock on the wall clock (rowing starts after 200 ms of force)
                Thread.sleep(5);
            }
        }
        // Processes the samples posted after the last batch.
        shadowOf(handler.getLooper()).idle();
    }

    @Test
    public void resistanceIsSetAndReadDuringRowing() throws Exception {
        ErgoApplication.setWorkout(new Workout(new WorkoutIntervalConfig.Standard(), ""));
        ActivityController<Rowing> rowing = Robolectric.buildActivity(Rowing.class).create();
        try {
            assertEquals("success", post("/setRes", "{\"lvl\":7}"));
            assertEquals(7, new JSONObject(get("/getRes")).getInt("Resistance"));
            // Level 16 is outside the accepted 1 to 15 and is refused with this text.
            assertEquals("Invalid Input: only resistance levels 1-15 permitted", post("/setRes", "{\"lvl\":16}"));
            // The refused request left the controller at the level set before it.
            assertEquals(7, ErgoApplication.getHardware().getResistanceAuthority().getDiscreteController().getCurrentStep());
        } finally {
            rowing.destroy();
        }
    }

    @Test
    public void switchingTheSettingOffStopsTheServer() throws Exception {
        ExperimentalFeatureStorage.setStartVR(false);
        try {
            get("/stroke");
            // Reaching this line means a reply came back; AssertionError is not an IOException, so
            // the catch below doesn't swallow it.
            throw new AssertionError("server still answers");
        } catch (IOException expected) {
            // connection refused
        }
    }

    static String post(String path, String body) throws IOException {
        // Connect and read timeouts of 3 s and 5 s keep a missing or stuck server from hanging the
        // test.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:5222" + path).openConnection();
        c.setConnectTimeout(3000);
        c.setReadTimeout(5000);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        // getInputStream throws IOException for an HTTP error status, so only bodies of successful
        // replies are returned.
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        } finally {
            // The connection is released in every case, even when reading throws.
            c.disconnect();
        }
    }

    static String get(String path) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:5222" + path).openConnection();
        c.setConnectTimeout(3000);
        c.setReadTimeout(5000);
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }
}
