/*
 * Tests for the Kotlin top-level functions that install and download entertainment APKs.
 * installApplication hashes the file on disk and compares the result with the MD5 published for
 * the app. On a match it starts the package installer for a result; on a mismatch it deletes the
 * file. downloadApk is run against a local socket server whose chunked reply stops partway. The
 * work happens off the main thread, so both tests poll while idling the main looper.
 */
package de.zalnenia.frontend.activities.videoGallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import de.zalnenia.model.AppInfo;
import de.zalnenia.model.EntertainmentUpdates;

import de.zalnenia.FreshStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Collections;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/** E4: a downloaded APK goes to the package installer only when its MD5 matches the published one. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ApkMd5InstallTest {

    /**
     * These bytes are written as the APK file, and the test hashes them itself to build the
     * matching published MD5.
     */
    private static final byte[] APK = "not really an apk, but bytes to hash".getBytes();

    private static File writeApk() throws Exception {
        // The file goes in the location that installApplication reads for this name. Its parent
        // directories are created because they may not exist after the reset.
        File apk = EntertainmentExtensionsKt.getApkFile("/youtubeApk", "youtube.apk");
        apk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(APK);
        }
        return apk;
    }

    private static EntertainmentUpdates published(String md5) {
        EntertainmentUpdates updates = new EntertainmentUpdates();
        // The map key must match the app name passed to installApplication. The third AppInfo
        // argument is the hash being compared. The file is already on disk, so no link is given.
        updates.setApps(Collections.singletonMap("youtube", new AppInfo(null, "1", md5)));
        return updates;
    }

    /** The hash runs on the IO dispatcher and answers on the main looper. */
    private static ShadowActivity.IntentForResult awaitInstaller(Activity activity, File apk) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        // Polls for up to 200 rounds of about 10 ms each. It returns the installer request as soon
        // as one is recorded, or null once the file is gone (the mismatch path deletes it), or
        // null on timeout. peek leaves the request recorded.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult started = shadow.peekNextStartedActivityForResult();
            if (started != null || !apk.exists()) return started;
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void matchingMd5StartsInstallerAndMismatchDeletesTheFile() throws Exception {
        FreshStart.app();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // %032x keeps leading zeros that BigInteger drops. For example, a digest starting with
        // byte 0x0a would otherwise print as 31 hex characters, and the match would fail.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(APK)));

        File apk = writeApk();
        EntertainmentExtensionsKt.installApplication(activity, "youtube", published(md5));
        ShadowActivity.IntentForResult started = awaitInstaller(activity, apk);
        assertNotNull(started);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, started.intent.getAction());
        assertEquals(9211, started.requestCode);
        // Consumes the installer request that was only peeked, so the mismatch half cannot see it
        // and take it for a second start.
        shadowOf(activity).getNextStartedActivityForResult();

        // The file is written again so that the second check runs on a file that exists, and its
        // deletion can be observed.
        apk = writeApk();
        EntertainmentExtensionsKt.installApplication(activity, "youtube", published("0123456789abcdef0123456789abcdef"));
        assertNull(awaitInstaller(activity, apk));
        assertFalse(apk.exists());
    }

    /** A download that breaks off partway leaves no APK that would count as downloaded. */
    @Test
    public void brokenDownloadLeavesNoApk() throws Exception {
        FreshStart.app();
        // Port 0 lets the system pick a free port. The download link is built from the port that
        // was actually bound.
        ServerSocket server = new ServerSocket(0);
        Thread serve = new Thread(() -> {
            try (Socket socket = server.accept()) {
                InputStream in = socket.getInputStream();
                // the request ends with an empty line
                for (int last = 0, c; (c = in.read()) != -1; last = c == '\r' ? last : c) {
                    if (c == '\n' && last == '\n') break;
                }
                OutputStream out = socket.getOutputStream();
                // Announces a chunked body and sends a single 10-byte chunk (size "a" in hex). The
                // socket is then closed without the zero-size final chunk, so the body never
                // completes.
                out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\na\r\n0123456789\r\n".getBytes());
                out.flush();
            } catch (Exception ignored) {
            }
        });
        serve.start();
        File apk = EntertainmentExtensionsKt.getApkFile("/youtubeApk", "youtube.apk");
        apk.getParentFile().mkdirs();
        String link = "http://127.0.0.1:" + server.getLocalPort() + "/youtube.apk";
        Thread download = new Thread(() -> {
            try {
                // runBlocking is called from Java with the suspend call written as a lambda taking
                // the coroutine scope and continuation. It runs on its own thread so the test
                // thread stays free to idle the main looper.
                BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                        (scope, continuation) -> DownloadApkKt.downloadApk(link, apk, continuation));
            } catch (InterruptedException ignored) {
            }
        });
        download.start();
        // Waits up to 1000 rounds of about 10 ms for the download thread to end, idling the main
        // looper in between.
        for (int i = 0; i < 1000 && download.isAlive(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        server.close();
        assertFalse(download.isAlive());
        // The assertions require that the download has ended and that no file is left at the APK
        // path.
        assertFalse(apk.exists());
    }
}
