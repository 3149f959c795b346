/*
 * Tests the app's software update path against a local UpdateServer whose root is a per-test
 * temporary folder. The setup puts one random APK in a "Standard" folder, named one version above
 * the running app. It then stores the server's URL in the preferences, clears ApiClient's static
 * apiService field, brings the app online and moves the clock past the network check. Each test
 * drives the app's update code and then checks the result on disk, in the started intents or in
 * the server's replies. waitFor idles the main looper on a wall-clock deadline so that work posted
 * by background threads gets to run.
 */
package de.zalnenia.backend.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

import de.zalnenia.AppConsole;
import de.zalnenia.DeviceHelper;
import de.zalnenia.ErgoApplication;
import de.zalnenia.FreshStart;
import de.zalnenia.backend.network.requests.ApiClient;
import de.zalnenia.backend.persistence.PrefConstants;
import de.zalnenia.backend.persistence.PrefStorage;
import de.zalnenia.backend.persistence.SoftwareHandlerStorage;
import de.zalnenia.backend.update.UpdateUpdaterTask;
import updateserver.UpdateServer;

/** T5: the app asks the update server for a newer version, downloads it and checks its MD5. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SoftwareUpdateTest {

    /**
     * The folder is created anew for each test, so channel folders and server state never carry
     * over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private UpdateServer server;
    /**
     * The random bytes placed on the server; the download and updater tests compare their files
     * with these byte for byte.
     */
    private byte[] apk;

    @Before
    public void start() throws Exception {
        ErgoApplication app = FreshStart.app();
        File standard = folder.newFolder("Standard");
        // 200,000 bytes from a Random seeded with 1, so every run serves identical content.
        apk = new byte[200_000];
        new Random(1).nextBytes(apk);
        // The name encodes the offered version: if the app reports 41, the file is
        // Standard/42.apk, and the first test expects the server to announce 42.
        Files.write(new File(standard, (SoftwareHandler.getSoftwareVersionNumber() + 1) + ".apk").toPath(), apk);
        // The real address is read back through baseUrl() instead of being assumed from the port
        // argument.
        server = new UpdateServer(0, folder.getRoot());
        server.start();

        // Stored before the service field is cleared, so the URL is already in place for whatever
        // reads it next.
        PrefStorage.putString(PrefConstants.PREF_KEY_UPDATE_SERVER, server.baseUrl());
        // apiService is static, so get/set use a null receiver; clearing it discards any value an
        // earlier test left there.
        Field service = ApiClient.class.getDeclaredField("apiService");
        service.setAccessible(true);
        service.set(null, null);

        AppConsole.online(app);
        // the app checks the network at most every 5 s of uptime
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
    }

    @After
    public void stop() {
        // Stopping here frees the server so the next test's setup can start its own.
        server.stop();
    }

    @Test
    public void newerVersionIsFoundAndDownloaded() throws Exception {
        SoftwareHandler handler = ErgoApplication.getSoftwareHandler();

        // The check runs asynchronously; the test polls the handler instead of expecting a result
        // on return.
        handler.async.checkForUpdates();
        waitFor(handler::isUpdateAvailable);
        assertEquals(SoftwareHandler.getSoftwareVersionNumber() + 1, handler.getServerVersion());

        // The download only starts after the check has found the newer version.
        handler.startDownload();
        waitFor(() -> handler.getState() == SoftwareState.DOWNLOAD_COMPLETED);

        // The APK lands under the public Downloads directory, in updates/Ergo.apk.
        File downloaded = new File(DeviceHelper.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "updates/Ergo.apk");
        assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
        assertTrue(SoftwareHandlerStorage.isSoftwarePresent());
        // The stored installed version must equal the version number taken from the server's file
        // name.
        assertEquals(SoftwareHandler.getSoftwareVersionNumber() + 1, SoftwareHandlerStorage.getVersionInstalled());
    }

    @Test
    public void theUpdaterIsInstalledFromTheAppsOwnFolder() throws Exception {
        ErgoApplication app = ErgoApplication.getInstance();
        Files.write(new File(app.getFilesDir(), "updater.apk").toPath(), apk);

        // A one-element array holds the intent because the lambda cannot assign a local;
        // getNextStartedActivity consumes the intent, so it must be kept on the poll that finds
        // it.
        new UpdateUpdaterTask(app, "updater.apk").execute();
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);

        // The install intent carries a content: URI rather than a file: path.
        assertEquals("content", install[0].getData().getScheme());
        // The updater's bytes are copied within the files directory under the name
        // app-release.apk.
        assertArrayEquals(apk, Files.readAllBytes(new File(app.getFilesDir(), "app-release.apk").toPath()));
    }

    @Test
    public void aChannelTheErgoMayNotUseIsDropped() throws Exception {
        // Setup created no Beta folder, so the server has no such channel and the handler falls
        // back to Standard without offering an update.
        SoftwareHandlerStorage.setSelectedChannel("Beta");
        SoftwareHandler handler = ErgoApplication.getSoftwareHandler();

        handler.async.checkForUpdates();
        waitFor(() -> handler.getState() == SoftwareState.CHECK_FOR_UPDATE_COMPLETE);

        assertFalse(handler.isUpdateAvailable());
        assertEquals("Standard", handler.getSelectedChannel());
    }

    @Test
    public void aPromotionToBetaOutlastsTheServer() throws Exception {
        // Creating the Beta folder makes the channel exist on this server.
        folder.newFolder("Beta");
        String ergo = "{\"key_ergo_id\":\"ERGO1\"}";
        post("update/upgradeSelf.php", ergo);
        // A new server over the same root replaces the old one, so the promotion can only survive
        // if it was kept under that root.
        server.stop();
        server = new UpdateServer(0, folder.getRoot());
        server.start();
        assertTrue(post("update/keyManager.php", ergo).contains("Beta"));
    }

    /**
     * Each call builds a new HttpClient from the current server's baseUrl, so after the restart
     * the request goes to the new instance.
     */
    private String post(String script, String json) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(server.baseUrl() + script))
                .POST(HttpRequest.BodyPublishers.ofString(json)).build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 20 s of wall-clock time, independent of the Robolectric clock.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Idling runs tasks that background threads posted to the main looper; the 50 ms sleep
            // gives those threads time to make progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
