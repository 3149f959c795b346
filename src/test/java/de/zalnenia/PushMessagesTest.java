package de.zalnenia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import de.zalnenia.backend.network.RemoteDatabase;
import de.zalnenia.backend.persistence.RemoteDatabaseStorage;
import de.zalnenia.backend.server.RealtimeDatabase;

/** C4: a push token that arrives before the ergo has its ID is kept, and stored under the ID once it has one. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppConsole.ShadowPlayServices.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PushMessagesTest {

    @Test
    public void aTokenWaitsForTheErgoIdThenGoesToTheDatabase() throws Exception {
        ErgoApplication app = FreshStart.app();
        ErgoApplication.setErgoID(app, null);

        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-1");
        assertEquals("token-1", RemoteDatabaseStorage.getFcmToken());

        ErgoApplication.setErgoID(app, "ab12");
        app.getRemoteDatabase().checkFCMRegistration();

        long end = System.currentTimeMillis() + 10_000;
        while (!RemoteDatabase.FCM_ERR_VAL.equals(RemoteDatabaseStorage.getFcmToken()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // "error" is what the storage answers once no token is kept
        assertEquals(RemoteDatabase.FCM_ERR_VAL, RemoteDatabaseStorage.getFcmToken());
        assertEquals("token-1", RealtimeDatabase.getMasterDB().getReference("ab12/fcm").get().getResult().getValue(String.class));
    }
}
