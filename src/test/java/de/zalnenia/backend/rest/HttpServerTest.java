package de.zalnenia.backend.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import de.zalnenia.AppConsole;
import de.zalnenia.ErgoApplication;
import de.zalnenia.FreshStart;
import de.zalnenia.backend.workout.Workout;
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
        assertTrue(stroke.has("Error"));

        assertEquals("Failed to resolve name /nothing", new JSONObject(get("/nothing")).getString("Error"));
    }

    @Test
    public void resistanceIsSetAndReadDuringRowing() throws Exception {
        ErgoApplication.setWorkout(new Workout(new WorkoutIntervalConfig.Standard(), ""));
        ActivityController<Rowing> rowing = Robolectric.buildActivity(Rowing.class).create();
        try {
            assertEquals("success", post("/setRes", "{\"lvl\":7}"));
            assertEquals(7, new JSONObject(get("/getRes")).getInt("Resistance"));
            assertEquals("Invalid Input: only resistance levels 1-15 permitted", post("/setRes", "{\"lvl\":16}"));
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
            throw new AssertionError("server still answers");
        } catch (IOException expected) {
            // connection refused
        }
    }

    static String post(String path, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:5222" + path).openConnection();
        c.setConnectTimeout(3000);
        c.setReadTimeout(5000);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        } finally {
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
