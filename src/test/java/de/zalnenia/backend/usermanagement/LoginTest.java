package de.zalnenia.backend.usermanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import de.zalnenia.AppConsole;
import de.zalnenia.ErgoApplication;
import de.zalnenia.FreshStart;
import de.zalnenia.backend.network.FirebaseFunctionCalls;
import de.zalnenia.frontend.activities.startmenu.QuickLoginService;

/** M2 and M3: sign-up and e-mail sign-in, quick login of a saved user and RFID login, through the
 * app's user management against the Auth, Functions and database stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppConsole.ShadowPlayServices.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginTest {

    private FirebaseUserManagement users;
    private FirebaseAuth auth;

    @Before
    public void start() throws Exception {
        FreshStart.app();
        ErgoApplication.setErgoID(ErgoApplication.getInstance(), "ab12");
        users = ErgoApplication.getUserManager();
        waitFor(() -> users.getAuth() != null);
        auth = users.getAuth();
        auth.signOut();
        waitFor(() -> !users.isUser());
    }

    @Test
    public void signUpSignOutAndSignInWithTheRightPasswordOnly() throws Exception {
        String uid = done(auth.createUserWithEmailAndPassword("rower@example.com", "secret-1")).getUser().getUid();
        waitFor(users::isUser);
        assertEquals(uid, users.getIfisUser());

        users.signOut();
        waitFor(() -> !users.isUser());
        assertNull(users.getIfisUser());

        Task<?> wrong = settle(auth.signInWithEmailAndPassword("rower@example.com", "wrong"));
        assertFalse(wrong.isSuccessful());
        assertTrue(wrong.getException() instanceof FirebaseAuthInvalidCredentialsException);
        assertFalse(users.isUser());

        done(auth.signInWithEmailAndPassword("rower@example.com", "secret-1"));
        waitFor(users::isUser);
        assertEquals(uid, users.getIfisUser());
    }

    @Test
    public void aSavedUserLogsInFromItsBubble() throws Exception {
        String uid = done(auth.createUserWithEmailAndPassword("saved@example.com", "secret-2")).getUser().getUid();
        waitFor(users::isUser);
        AutoLoginManager.addAutoLogin(uid, ErgoApplication.getErgoID());
        waitFor(() -> AutoLoginManager.getAutoLoginFirebaseKey(uid) != null);
        signOut();

        String[] loggedIn = {null};
        new QuickLoginService().loginWithQuickLogin(uid, ErgoApplication.getErgoID(), token -> loggedIn[0] = token, e -> {
            throw new AssertionError(e);
        });
        waitFor(users::isUser);
        assertEquals(uid, users.getIfisUser());
    }

    @Test
    public void aLinkedCardLogsItsUserIn() throws Exception {
        String uid = done(auth.createUserWithEmailAndPassword("card@example.com", "secret-3")).getUser().getUid();
        waitFor(users::isUser);
        users.linkRFIDTag("0012345678");
        signOut();

        new FirebaseFunctionCalls().loginRFID("0012345678");
        waitFor(users::isUser);
        assertEquals(uid, users.getIfisUser());
    }

    /** Signs out and waits for the whole sign-out: it ends on the heart-rate thread, where the watch
     * source has the user's unused login tokens dropped. A card or bubble is used after that. */
    private void signOut() throws Exception {
        users.signOut();
        waitFor(() -> !users.isUser());
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("HrControllerThread".equals(looper.getThread().getName())) shadowOf(looper).idle();
        }
    }

    private static <T> T done(Task<T> task) throws Exception {
        settle(task);
        if (!task.isSuccessful()) throw new AssertionError(task.getException());
        return task.getResult();
    }

    private static <T> Task<T> settle(Task<T> task) throws Exception {
        waitFor(task::isComplete);
        return task;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
