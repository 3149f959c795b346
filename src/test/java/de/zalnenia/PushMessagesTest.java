/*
 * Runs two checks on a freshly started app with the Play Services shadow. The first clears the
 * ergo ID, delivers a push token through the messaging service, then sets an ID and runs the
 * registration check. It polls the main looper until the locally kept token is gone, then reads
 * the token back from the master database under <id>/fcm. The second uses the settings screen's
 * notification bar to show that a message queues behind the one on screen and that a hide drops
 * any message still waiting.
 */
package de.zalnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

import de.zalnenia.backend.network.RemoteDatabase;
import de.zalnenia.backend.persistence.RemoteDatabaseStorage;
import de.zalnenia.backend.server.RealtimeDatabase;
import de.zalnenia.frontend.activities.settings.MainSettingsActivity;
import de.zalnenia.frontend.custumviews.SettingsNotification;

/** C4: a push token that arrives before the ergo has its ID is kept, and stored under the ID once it has one. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppConsole.ShadowPlayServices.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PushMessagesTest {

    @Test
    public void aTokenWaitsForTheErgoIdThenGoesToTheDatabase() throws Exception {
        ErgoApplication app = FreshStart.app();
        // With no ID yet, the new token can only be kept in local storage, which the next
        // assertion reads.
        ErgoApplication.setErgoID(app, null);

        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-1");
        assertEquals("token-1", RemoteDatabaseStorage.getFcmToken());

        ErgoApplication.setErgoID(app, "ab12");
        app.getRemoteDatabase().checkFCMRegistration();

        // Registration finishes asynchronously, so this waits up to 10 s of real time. Each round
        // runs pending main-looper work until the kept token is replaced by the error value.
        long end = System.currentTimeMillis() + 10_000;
        while (!RemoteDatabase.FCM_ERR_VAL.equals(RemoteDatabaseStorage.getFcmToken()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // "error" is what the storage answers once no token is kept
        assertEquals(RemoteDatabase.FCM_ERR_VAL, RemoteDatabaseStorage.getFcmToken());
        // The token must now sit in the master database under the ID set above.
        assertEquals("token-1", RealtimeDatabase.getMasterDB().getReference("ab12/fcm").get().getResult().getValue(String.class));
    }

    /** A message that comes while another is still on screen waits its turn; a hide drops a waiting one. */
    @Test
    public void aSecondMessageWaitsItsTurnAndAHideDropsIt() throws Exception {
        FreshStart.app();
        MainSettingsActivity hub = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
        SettingsNotification bar = hub.findViewById(R.id.main_settings_notification);

        // Each message lasts 2500 ms, so 5 s of looper time lets the first one end and the second
        // take its place, as the header text then shows.
        SettingsNotification.makeText(hub, "first", "", 0, 2500L);
        SettingsNotification.makeText(hub, "second", "", 0, 2500L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(bar.isShown());
        assertEquals("second", ((TextView) bar.findViewById(R.id.notification_header)).getText().toString());

        // The third message arrives while the second may still be showing; after hideMessages and
        // another 5 s, the bar must be hidden.
        SettingsNotification.makeText(hub, "third", "", 0, 2500L);
        SettingsNotification.hideMessages(hub);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(bar.isShown());
    }
}
