package de.zalnenia.backend.usermanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import de.zalnenia.AppConsole;
import de.zalnenia.ErgoApplication;
import de.zalnenia.FreshStart;
import de.zalnenia.R;
import de.zalnenia.backend.network.FirebaseFunctionCalls;
import de.zalnenia.frontend.activities.startmenu.LoginDialog;
import de.zalnenia.frontend.activities.startmenu.QuickLoginService;
import de.zalnenia.frontend.activities.startmenu.StartMenu;

/** M2 and M3: sign-up, e-mail sign-in and password reset through the start menu's login dialog, quick login of a saved user and
 * RFID login, through the app's user management against the Auth, Functions and database stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppConsole.ShadowPlayServices.class, AppConsole.ShadowMapView.class}, qualifiers = "w1280dp-h800dp-land-mdpi")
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

    /** M2 as a person does it: the start menu's login button opens the dialog, which signs up (e-mail, name, the
     * password twice); after signing out it counts and refuses a wrong password and signs in with the right one. */
    @Test
    public void theStartMenusLoginDialogSignsUpAndSignsIn() throws Exception {
        StartMenu menu = startMenu();
        LoginDialog dialog = openLogin(menu);
        dialog.getView().findViewById(R.id.sign_up_banner).performClick();
        enter(dialog, R.id.userName, "new@example.com", R.id.loginWeiterBtn);
        enter(dialog, R.id.displayName, "Rowena", R.id.confirmNameBtn);
        enter(dialog, R.id.password, "secret-4", R.id.loginBtn);
        enter(dialog, R.id.password, "secret-4", R.id.loginBtn);
        waitFor(() -> !dialog.isAdded() && users.isUser());
        assertEquals("Rowena", auth.getCurrentUser().getDisplayName());
        signOut();

        LoginDialog again = openLogin(menu);
        again.getView().findViewById(R.id.login_banner).performClick();
        enter(again, R.id.userName, "new@example.com", R.id.loginWeiterBtn);
        int attempts = ReflectionHelpers.getStaticField(LoginDialog.class, "attemptsRemaining");
        enter(again, R.id.password, "wrong-pass", R.id.loginBtn);
        EditText email = again.getView().findViewById(R.id.userName);
        waitFor(() -> email.getError() != null);
        assertEquals(menu.getString(R.string.login_wrong_password), email.getError().toString());
        assertEquals(attempts - 1, (int) ReflectionHelpers.getStaticField(LoginDialog.class, "attemptsRemaining"));
        assertFalse(users.isUser());

        again.getView().findViewById(R.id.loginWeiterBtn).performClick();
        enter(again, R.id.password, "secret-4", R.id.loginBtn);
        waitFor(users::isUser);
        assertEquals("new@example.com", auth.getCurrentUser().getEmail());
    }

    /** M2: the keyboard stays open for the display name; a sign-up with an e-mail that has an account already
     * fails, and signing in on the e-mail screen then shown works. */
    @Test
    public void aSignUpWithATakenEmailLeavesTheDialogReadyToSignIn() throws Exception {
        done(auth.createUserWithEmailAndPassword("taken@example.com", "secret-6"));
        signOut();
        StartMenu menu = startMenu();
        LoginDialog dialog = openLogin(menu);
        dialog.getView().findViewById(R.id.sign_up_banner).performClick();
        enter(dialog, R.id.userName, "taken@example.com", R.id.loginWeiterBtn);
        InputMethodManager keyboard = (InputMethodManager) menu.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        enter(dialog, R.id.displayName, "Tara", R.id.confirmNameBtn);
        enter(dialog, R.id.password, "other-77", R.id.loginBtn);
        enter(dialog, R.id.password, "other-77", R.id.loginBtn);
        EditText email = dialog.getView().findViewById(R.id.userName);
        String taken = menu.getString(R.string.account_exists_already);
        waitFor(() -> email.getError() != null && taken.equals(email.getError().toString()));

        dialog.getView().findViewById(R.id.loginWeiterBtn).performClick();
        enter(dialog, R.id.password, "secret-6", R.id.loginBtn);
        waitFor(users::isUser);
        assertEquals("taken@example.com", auth.getCurrentUser().getEmail());
    }

    /** M2: "Reset password" sends the mail and closes the dialog; the login button opens it again. */
    @Test
    public void theLoginButtonOpensTheDialogAgainAfterAPasswordReset() throws Exception {
        done(auth.createUserWithEmailAndPassword("forgot@example.com", "secret-5"));
        signOut();
        StartMenu menu = startMenu();
        LoginDialog dialog = openLogin(menu);
        dialog.getView().findViewById(R.id.login_banner).performClick();
        enter(dialog, R.id.userName, "forgot@example.com", R.id.loginWeiterBtn);
        dialog.getView().findViewById(R.id.resetPassword).performClick();
        waitFor(() -> !dialog.isAdded());
        assertNotSame(dialog, openLogin(menu));
    }

    private static StartMenu startMenu() {
        AppConsole.online(ErgoApplication.getInstance());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        // the start menu's render monitor asks for every frame: frames come only as the clock moves
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        return Robolectric.buildActivity(StartMenu.class).setup().get();
    }

    private static LoginDialog openLogin(StartMenu menu) throws Exception {
        menu.findViewById(R.id.anmeldeBtn).performClick();
        waitFor(() -> menu.loginDialog != null && menu.loginDialog.getView() != null);
        return menu.loginDialog;
    }

    private static void enter(LoginDialog dialog, int field, String text, int button) {
        ((EditText) dialog.getView().findViewById(field)).setText(text);
        dialog.getView().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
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

    /** M3: a quick login the server refuses is not kept as a saved user: it neither counts toward the limit nor
     * blocks a later try as already saved. */
    @Test
    public void aQuickLoginTheServerRefusesIsNotKept() throws Exception {
        AutoLoginManager.addAutoLogin("no-such-user", ErgoApplication.getErgoID());
        waitFor(() -> !AutoLoginManager.hasAutoLoginEnabled("no-such-user"));
        assertEquals(0, AutoLoginManager.getNumberAutoLogins());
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
        waitFor(task::isComplete);
        if (!task.isSuccessful()) throw new AssertionError(task.getException());
        return task.getResult();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
