/*
 * Runs a full-screen sign-in dialog that switches between a table of quick-login bubbles, an
 * e-mail entry screen, a nickname screen, a password screen and a loading view. The show methods
 * change which of these is visible. Every button click goes through onClick, which reads the
 * currentStep field to decide whether a password signs in, starts a two-round password
 * confirmation, or finishes creating an account. Firebase sign-in and sign-up results arrive on
 * task listeners and are passed to the static OnCompleteRunnable and SignUpRunnable. These hold
 * the dialog weakly, set the display name, sign in again and write the name to the realtime
 * database. setLoginMode and setStartMenu shape the first screen and the host window only if they
 * are called before onCreateView, which reads them; the view fields are filled in onCreateView and
 * nulled again in onDestroyView.
 */
package de.zalnenia.frontend.activities.startmenu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import de.zalnenia.ErgoApplication;
import de.zalnenia.GlideApp;
import de.zalnenia.R;
import de.zalnenia.backend.logging.Crashlytics;
import de.zalnenia.backend.logging.EventLogger;
import de.zalnenia.backend.tools.LogCatcher;
import de.zalnenia.backend.usermanagement.AutoLoginManager;
import de.zalnenia.backend.usermanagement.FirebaseUIResponse;
import de.zalnenia.backend.usermanagement.FirebaseUserUICallback;
import de.zalnenia.dialogutil.DialogExtensionsKt;
import de.zalnenia.frontend.ConfirmationRequiredLongClickListener;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.ErgoActivity;
import de.zalnenia.frontend.activities.ErgoDialogFragment;
import de.zalnenia.frontend.activities.tools.SimpleTextGuard;
import de.zalnenia.frontend.custumviews.Bubble;
import de.zalnenia.frontend.custumviews.LetterAvatar;
import de.zalnenia.frontend.custumviews.MultiLineBubbleTableLoginDialog;
import de.zalnenia.frontend.custumviews.SettingsNotification;
import de.zalnenia.interfaces.GenericCallBack;
import de.zalnenia.utils.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

/**
 * The dialog is its own click listener for the layout buttons, its own completion listener for
 * e-mail sign-in, and the FirebaseUserUICallback that receives password-creation requests and
 * dismissal requests.
 */
public class LoginDialog extends ErgoDialogFragment
                         implements View.OnClickListener, OnCompleteListener<AuthResult>, FirebaseUserUICallback {
  @SuppressWarnings("WeakerAccess")
  public static final String TAG = "Auth";
  /**
   * This id is given to the e-mail bubble that is built in code, so log lines and breadcrumbs can
   * tell it apart; the bubble has its own click listener, so onClick never handles it.
   */
  private static final int MAIL_LOGIN_BUTTON = 7203;
  private RelativeLayout background;

  ConstraintLayout signupBanner;

  ImageButton loginBtn;
  /**
   * validEmail and validPassword are set only after the typed text passes isValidEmail or
   * isValidPassword in onClick. They feed sign-in, password reset and account creation, and
   * onDestroyView sets them to null.
   */
  String validEmail;
  String validPassword;
  ImageButton confirmEmailButton;
  Button toggleUserTypeBtn;
  /**
   * Stays empty until the nickname screen is confirmed. onLoginPasswordEntered sets it to null, so
   * that after a plain sign-in OnCompleteRunnable dismisses the dialog instead of updating the
   * profile.
   */
  String validDisplayName = "";
  @SuppressWarnings("unused")
  private RelativeLayout displayNameLayout;


  @SuppressWarnings("unused")
  private TextView tvUsernameInstruction;
  EditText etEmailInput;
  RelativeLayout emailScreen;
  private TextView tvPasswordInstruction;
  EditText etPasswordInput;
  RelativeLayout loadingLayout;
  private TextView loadingText;
  RelativeLayout passwordScreen;
  /**
   * Weak reference to the hosting start menu; it is null until setStartMenu runs, so every caller
   * checks both the reference and its target.
   */
  private WeakReference<StartMenu> sMenu;
  TextView tvResetPassword;
  ConstraintLayout loginBanner;


  private Bubble mailLogin;

  private MultiLineBubbleTableLoginDialog multiLineBubbleTable;

  ImageButton confirmNameButton;
  EditText etDisplayName;

  /**
   * Static, so one counter is shared by every LoginDialog in the process. It is decremented on
   * invalid-credential failures and reset when a dialog view is created or a sign-in succeeds.
   */
  static int attemptsRemaining = 3;

  private UserType       userType;
  /**
   * Both runnables are created lazily on the first result and then reused; each new task result
   * overwrites the task they hold.
   */
  private OnCompleteRunnable mOnCompleteRunnable;
  private SignUpRunnable mSignUpRunnable;
  /**
   * Set by onPasswordCreateRequest. While it is non-null, the second password round passes the
   * password to it instead of creating an e-mail account. It is cleared after use and on
   * dismissal.
   */
  private FirebaseUIResponse response;
  /**
   * Selects how the password and continue buttons behave in onClick; see the STEPS enum for the
   * order the steps follow.
   */
  private STEPS currentStep = STEPS.DEFAULT;
  /**
   * Holds the first-round password until the second round is compared against it; it is reset to
   * empty after a successful match.
   */
  private String genPass1 = "";
  /**
   * Read only in onCreateView, so a later change has no effect until the view is created again.
   */
  private LoginMode loginMode = LoginMode.TEXT_ENTER;

  TextView tvCreateUser;
  final QuickLoginService quickLoginService = new QuickLoginService();
  /**
   * autoLoginBubbles and users are filled in the same loop, so index i refers to the same account
   * in both; ShowQuickLoginUserRunnable relies on that pairing.
   */
  ArrayList<Bubble> autoLoginBubbles;
  List<QuickLoginUser> users;

  /**
   * Set in onAttach and nulled in onDetach; asynchronous callbacks check it before showing
   * notifications.
   */
  Context mContext;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    mContext = context;
  }

  /**
   * Description of what the Password needs to fulfill
   */
  public static boolean isValidPassword(CharSequence target) {
    // TextUtils.isEmpty makes null and "" fail; after that only the length counts, so "abcde" (5)
    // fails and "abcdef" (6) passes.
    return !(TextUtils.isEmpty(target)) && target.length() >= 6;
  }

  /**
   * Description of what the user name needs to fulfill to be valid
   */
  public static boolean isValidEmail(CharSequence target) {
    return !(TextUtils.isEmpty(target)) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
  }

  public void setStartMenu(StartMenu startMenu) {
    // Held weakly so the dialog does not keep the start menu alive.
    this.sMenu = new WeakReference<>(startMenu);

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Window changes are optional here; any exception is only logged, so the layout still
    // inflates.
    try {
      if (sMenu != null && sMenu.get() != null) {
        // Sets the lock-screen, wake and fullscreen flags on the start menu's window, then hides
        // the navigation bar with immersive-sticky mode, so a swipe shows the bars only for a
        // moment.
        sMenu.get().getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
            WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        sMenu.get().getWindow()
             .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().getWindow()
                     .getDecorView()
                     .setSystemUiVisibility(
                           View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                           View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                           View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
      }
    } catch (Exception ex) {
      Timber.e(ex,"Failed to hide button bar");
    }

    View v = inflater.inflate(R.layout.startmenu_logindialog, container, false);
    // Each new dialog view restarts the shared counter of wrong-password attempts at 3.
    attemptsRemaining = 3;

    background = v.findViewById(R.id.dialogBackground);
    loginBanner = v.findViewById(R.id.login_banner);
    signupBanner = v.findViewById(R.id.sign_up_banner);
    multiLineBubbleTable = v.findViewById(R.id.multiLineBubbleTable1);
    // The e-mail bubble is built in code and added to the quick-login table. Its click starts the
    // account-creation path (CREATE_MAIL), not sign-in.
    mailLogin = new Bubble(mContext);
    mailLogin.setText("E-Mail");
    mailLogin.setImage(R.drawable.mail_login);
    mailLogin.setId(MAIL_LOGIN_BUTTON);
    Timber.d("mailLogin button has id %d; set was %d", mailLogin.getId(), MAIL_LOGIN_BUTTON);
    mailLogin.setOnClickListener(new ErgoOnClickListener() {
      @Override
      public void onClickEvent(final View v) {
        setStep(STEPS.CREATE_MAIL);
        showUserNameInputScreen();
        toggleUserTypeBtn.setVisibility(View.GONE);
        LogCatcher.dropBreadCrump(LogCatcher.BreadCrump.CLICK, "mail-login", "Login-dialog", mailLogin.getId());
      }
    });
    multiLineBubbleTable.addBubble(mailLogin);

    // userType is assigned only here, so e-mail sign-in in onLoginPasswordEntered is enabled for
    // every new view.
    userType = UserType.AUGLETICS_USER;
    toggleUserTypeBtn = v.findViewById(R.id.toggle_user_type_btn);
    toggleUserTypeBtn.setOnClickListener(new ErgoOnClickListener() {
      @Override
      public void onClickEvent(View v) {
        toggleUserType();
      }
    });


    // The nickname layout is looked up first because its child views are found inside it.
    displayNameLayout = v.findViewById(R.id.displayNameLayout);
    etDisplayName = displayNameLayout.findViewById(R.id.displayName);
    confirmNameButton = displayNameLayout.findViewById(R.id.confirmNameBtn);
    confirmNameButton.setOnClickListener(this);
    etDisplayName.addTextChangedListener(displayNameGuard);
    tvUsernameInstruction = displayNameLayout.findViewById(R.id.displayNameDescription);

    // A blurred background is applied only if the application provides one; any failure keeps the
    // layout's own background. The local variable hides the field, hence this.background.
    try {
      Drawable background = ErgoApplication.getBackgroundDrawableBlurred();
      if ((background != null)) {
        this.background.setBackground(background);
      }
    } catch (Exception e) {

    }

    ImageButton exitButton = v.findViewById(R.id.exitButton);
    exitButton.setOnClickListener(this);

    emailScreen = v.findViewById(R.id.userNameLayout);

    passwordScreen = v.findViewById(R.id.passwordLayout);

    loadingLayout = v.findViewById(R.id.loadingLayout);
    spinner = loadingLayout.findViewById(R.id.spinner);
    loadingText = loadingLayout.findViewById(R.id.loadingText);

    etEmailInput = emailScreen.findViewById(R.id.userName);

    etPasswordInput = passwordScreen.findViewById(R.id.password);
    tvPasswordInstruction = passwordScreen.findViewById(R.id.passwordInstruction);

    tvResetPassword = passwordScreen.findViewById(R.id.resetPassword);
    // setting the html to show clickable links in the text
    String resetPasswordHtml = "<u><font color=\"#0000FF\">" + getText(R.string.reset_password) + "</font></u>";
    // Html.fromHtml turns the underline and font-colour tags into spans, so the reset text looks
    // like a link.
    tvResetPassword.setText(Html.fromHtml(resetPasswordHtml), TextView.BufferType.SPANNABLE);
    tvResetPassword.setOnClickListener(this);

    confirmEmailButton = v.findViewById(R.id.loginWeiterBtn);
    // The continue and login buttons start disabled; usernameGuard and passwordGuard enable them
    // as text is typed.
    confirmEmailButton.setEnabled(false);
    confirmEmailButton.setOnClickListener(this);

    loginBtn = v.findViewById(R.id.loginBtn);
    loginBtn.setEnabled(false);
    loginBtn.setOnClickListener(this);

    etEmailInput.addTextChangedListener(usernameGuard);
    etPasswordInput.addTextChangedListener(passwordGuard);

    tvCreateUser = v.findViewById(R.id.create_account);
    tvCreateUser.setOnClickListener(this);

    // Picks the first screen. TEXT_ENTER leaves only the login and sign-up banners, RFID and AUTO
    // show the loading view, and AUTO_FAMILY builds the quick-login table, falling back to the
    // e-mail screen when there are no quick logins.
    if (loginMode == LoginMode.TEXT_ENTER) {
      multiLineBubbleTable.setVisibility(View.INVISIBLE);
      emailScreen.setVisibility(View.GONE);
      passwordScreen.setVisibility(View.INVISIBLE);
      Timber.i("login mode is ENTER TEXT");
    } else if (loginMode == LoginMode.RFID) {
      multiLineBubbleTable.setVisibility(View.INVISIBLE);
      emailScreen.setVisibility(View.INVISIBLE);
      passwordScreen.setVisibility(View.INVISIBLE);
      displayNameLayout.setVisibility(View.INVISIBLE);
      loadingLayout.setVisibility(View.VISIBLE);
      Timber.i("Login mode is RFID");
      showLoadingLayout();
    } else if (loginMode == LoginMode.AUTO_FAMILY) {
      Timber.i("Login mode is AUTO FAMILY");
      showQuickLoginScreen();
    } else {
      Timber.w("Attempting auto-login... which is unused");
      multiLineBubbleTable.setVisibility(View.INVISIBLE);
      emailScreen.setVisibility(View.INVISIBLE);
      passwordScreen.setVisibility(View.INVISIBLE);
      hideLoginAndSignUpBanner();
      displayNameLayout.setVisibility(View.INVISIBLE);
      loadingLayout.setVisibility(View.VISIBLE);
    }


    // The login banner keeps the current step, which is DEFAULT on a fresh dialog, so continuing
    // from the e-mail screen leads to the password screen and a sign-in.
    loginBanner.setOnClickListener(new ErgoOnClickListener("login-clicked-loginDialog") {
      @Override
      public void onClickEvent(View v) {

        setLoginMode(LoginMode.TEXT_ENTER);
        showUserNameInputScreen();
        hideLoginAndSignUpBanner();
        Timber.i("User has clicked in login banner");
      }
    });
    // The sign-up banner sets CREATE_MAIL, so continuing from the e-mail screen leads to the
    // nickname screen and then to the two password rounds.
    signupBanner.setOnClickListener(new ErgoOnClickListener("signup-clicked-loginDialog") {
      @Override
      public void onClickEvent(View v) {
        setStep(STEPS.CREATE_MAIL);
        showUserNameInputScreen();
        toggleUserTypeBtn.setVisibility(View.GONE);
        hideLoginAndSignUpBanner();
        LogCatcher.dropBreadCrump(LogCatcher.BreadCrump.CLICK, "mail-login", "Login-dialog", mailLogin.getId());
        Timber.i("User has clicked on sign up banner and mail id is %s ",mailLogin.getId());
      }
    });

    return v;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    return super.onCreateDialog(savedInstanceState);
  }

  /**
   * When the user type matches, switches the button label and the background drawable and hides
   * the create-account link.
   */
  void toggleUserType() {
    if (userType == UserType.AUGLETICS_USER) {
      toggleUserTypeBtn.setText(R.string.login_as_augletics_user);
      Drawable background = ResourcesCompat.getDrawable(getResources(),
                                                        R.drawable.background_beast_mode,
                                                        null);
      this.background.setBackgroundDrawable(background);
      tvCreateUser.setVisibility(View.INVISIBLE);
    }

  }

  /**
   * GONE rather than INVISIBLE, so the banners no longer take up layout space.
   */
  void hideLoginAndSignUpBanner() {
    loginBanner.setVisibility(View.GONE);
    signupBanner.setVisibility(View.GONE);
  }

  /**
   * Shows the keyboard for the focused view when there is one, otherwise toggles it. Callers
   * request focus on the intended field first.
   */
  private void showKeyboad() {

    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm == null) {
      return;
    }

    View focus = getView() != null ? getView().findFocus() : null;
    if (focus != null) {
      imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
    } else {
      imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

  }

  /**
   * Does nothing while the view does not exist.
   */
  public void setLoadingMessage(String mess) {
    if (loadingText != null) {
      loadingText.setText(mess);
    }
  }

  /**
   * Unlike setLoadingMessage there is no null check, so this must only be called while the view
   * exists.
   */
  public void setLoadingMessageColour(int colour) {
    loadingText.setTextColor(colour);
  }

  public void setLoginMode(LoginMode mode) {
    this.loginMode = mode;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    response = null;
  }

  // Method to hide the keyboard when not needed
  public void hideKeyboard() {
    InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

    inputManager.hideSoftInputFromWindow(etEmailInput.getWindowToken(), 0);
    inputManager.hideSoftInputFromWindow(etPasswordInput.getWindowToken(), 0);
    inputManager.hideSoftInputFromWindow(etDisplayName.getWindowToken(), 0);
    getActivity().getWindow()
                 .getDecorView()
                 .setSystemUiVisibility(
                       View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                       View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                       View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

  }

  @Override
  public void onClick(View v) {
    String editText;
    Timber.d("Button in Login with id %d; mailLogin Button has id %d", v.getId(), (mailLogin != null) ? mailLogin.getId() : -1);
    switch (v.getId()) {
      case R.id.loginBtn:

        editText = etPasswordInput.getText().toString();

        // Invalid input returns early with an error on the field and leaves the step unchanged.
        if (!isValidPassword(editText)) {
          etPasswordInput.setError(getString(R.string.login_process_invalidPassword));
          Timber.i("invalid password must be greater or equal to 6 letters");
          return;
        }

        this.validPassword = editText;
        switch (currentStep) {
          case DEFAULT:
            Timber.i("User entered the login password");
            onLoginPasswordEntered();
            break;

          // The first round only stores the password, changes the instruction text and clears the
          // field for the repeat entry.
          case GENERATE_PASSWORD_ROUND1:
            Timber.i("User is creating account and entered the password for ist time");
            genPass1 = validPassword;
            setStep(STEPS.GENERATE_PASSWORD_ROUND2);
            tvPasswordInstruction.setText(R.string.login_description_password_validate);
            etPasswordInput.setText("");
            break;

          // Example: "secret1" then "secret1" continues; "secret1" then "secret2" shows the
          // mismatch error, clears the field and returns to round one.
          case GENERATE_PASSWORD_ROUND2:
            final String genPass2 = validPassword;
            Timber.i("User entered the password to confirm it");
            if (genPass1.equals(genPass2)) {
              // A pending password-creation response receives the password and returns the e-mail
              // address shown in the confirmation notification; without one, an e-mail account is
              // created from validEmail and validPassword.
              if (response != null) {
                String email = response.onPasswordEntered(genPass1);
                genPass1 = "";
                response = null;
                setStep(STEPS.DEFAULT);
                hideKeyboard();
                if (mContext != null) {
                  SettingsNotification.makeText(mContext,
                                                                                     getString(R.string.create_account_ok_title),
                                                                                     getString(R.string.create_account_ok,
                                                                                               email),
                                                                                     2500L);
                }
                dismiss();
              } else {
                // using email!
                createUserWithEmail();
              }

            } else {
              Timber.i("Password mismatch, user has entered the wrong password");
              etPasswordInput.setError(getString(R.string.passwords_must_match));
              tvPasswordInstruction.setText(R.string.login_description_password_new);
              setStep(STEPS.GENERATE_PASSWORD_ROUND1);
              etPasswordInput.setText("");
            }
            break;
          default:
            // Reached if the password button is pressed during CREATE_MAIL, the only step without
            // a case here.
            throw new IllegalStateException("no step assigned");
        }

        LogCatcher.dropBreadCrump(LogCatcher.BreadCrump.CLICK, "login", "Login-dialog", v.getId());
        break;
      // The reset link sits on the password screen, which is shown only after the e-mail screen
      // has set validEmail. On both success and failure the dialog closes.
      case R.id.resetPassword:
        showLoadingLayout();

        if (ErgoApplication.getUserManager() != null) {
          ErgoApplication.getUserManager()
                         .getAuth()
                         .sendPasswordResetEmail(validEmail)
                         .addOnCompleteListener(task -> {
                           // The success path does nothing when mContext is null, so the loading
                           // view stays until the dialog is closed another way.
                           if (task.isSuccessful() && mContext != null) {
                             Timber.i("Password reset request submitted successfully please check your email");
                             SettingsNotification.makeText(mContext,
                                                                                                    getString(R.string.reset_password_mail_title),
                                                                                                    getString(R.string.reset_password_mail,
                                                                                                              validEmail),
                                                                                                    2500L);
                             removeListeners();
                             if (sMenu != null && sMenu.get() != null) sMenu.get().hideLoginDialog();
                             dismissSafely();
                           }
                         })
                         .addOnFailureListener(e -> {
                           try {
                             if (mContext != null) {
                               Timber.e(e,"Password reset request failed due to ");
                               SettingsNotification.makeText(mContext,
                                                                                                      getString(R.string.reset_password_failure_title),
                                                                                                      getString(R.string.reset_password_failure,
                                                                                                                validEmail),
                                                                                                      2500L);
                               removeListeners();
                               if (sMenu != null && sMenu.get() != null) sMenu.get().hideLoginDialog();
                               dismissSafely();
                             }
                           } catch (Exception ex) {
                             Timber.w(ex,"While displaying error dialog");
                           }
                         });
        }

        LogCatcher.dropBreadCrump(LogCatcher.BreadCrump.CLICK, "reset-password", "Login-dialog", v.getId());

        break;
      // During CREATE_MAIL the nickname screen follows; in every other step the password screen
      // follows.
      case R.id.loginWeiterBtn:
        editText = etEmailInput.getText().toString();
        if (!isValidEmail(editText)) {
          etEmailInput.setError(getString(R.string.login_process_invalidMail));
          Timber.i("Not a valid username");
          return;
        }
        this.validEmail = editText;
        switch (currentStep) {
          case CREATE_MAIL:
            tvUsernameInstruction.setText(R.string.login_description_username);
            showDisplayNameScreen();
            break;
          default:
            tvPasswordInstruction.setText(R.string.login_description_password);
            showPasswordInput();
            break;
        }

        LogCatcher.dropBreadCrump(LogCatcher.BreadCrump.CLICK, "continue", "Login-dialog", v.getId());
        break;
      case R.id.confirmNameBtn:
        final String displayName = etDisplayName.getText().toString();
        // An empty nickname is rejected here, while displayNameGuard already keeps the button
        // disabled until more than one character is typed.
        if (displayName.equalsIgnoreCase("")) {
          etDisplayName.setError(getString(R.string.nickname_invalid));
          etDisplayName.setText("");
          Timber.d("No nickname");
          return;
        }
        // Moving to round one makes the next password click store the first entry rather than sign
        // in.
        setStep(STEPS.GENERATE_PASSWORD_ROUND1);
        validDisplayName = displayName;
        tvPasswordInstruction.setText(R.string.login_description_password_new);
        showPasswordInput();
        LogCatcher.dropBreadCrump(LogCatcher.BreadCrump.CLICK, "confirm-name", "Login-dialog", v.getId());
        break;

      case R.id.exitButton:
        // Only acts when the start menu is known, because closing is done by its hideLoginDialog.
        if (sMenu != null && sMenu.get() != null) {
          this.hideKeyboard();
          this.removeListeners();
          sMenu.get().hideLoginDialog();
        }
        LogCatcher.dropBreadCrump(LogCatcher.BreadCrump.CLICK, "exit", "Login-dialog", v.getId());

        break;

      // Same path as the sign-up banner and the e-mail bubble: the e-mail screen in CREATE_MAIL
      // step, with the user-type button removed.
      case R.id.create_account:

        setStep(STEPS.CREATE_MAIL);
        showUserNameInputScreen();
        toggleUserTypeBtn.setVisibility(View.GONE);
        LogCatcher.dropBreadCrump(LogCatcher.BreadCrump.CLICK, "mail-login", "Login-dialog", mailLogin.getId());
        Timber.i("User clicked on create account");
        break;

      default:
        Timber.d("Button in Login with id %d not matched in OnClickListener", v.getId());

    }
  }

  private void removeListeners() {
    Timber.d("removing Listener");
  }

  /**
   * Copies the fields into finals so the callback uses the values from this call even if
   * onDestroyView nulls the fields first.
   */
  private void createUserWithEmail() {
    Timber.i("Creating user using email");
    hideKeyboard();
    showLoadingLayout();
    final FirebaseAuth auth = ErgoApplication.getAuth();

    final String validPassword = this.validPassword;
    final String validEmail = this.validEmail;

    if (auth != null) {
      auth.createUserWithEmailAndPassword(validEmail, validPassword)
          .addOnCompleteListener(task -> {
            Timber.i("Creating account using email -- SUCCESS");
            if (loadingLayout != null) {
              loadingLayout.setVisibility(View.GONE);
            }

            Activity activity = getActivity();
            if (mSignUpRunnable == null) {
              mSignUpRunnable = new SignUpRunnable(this);
            }
            mSignUpRunnable.setTask(task);
            mSignUpRunnable.setAfterCreationCredentials(validEmail, validPassword);
            // The runnable changes views, so it is posted to the UI thread; without an activity, a
            // Handler created on the current thread's looper is used instead.
            if (activity != null) {
              // Add additional details for the user to database.
              Timber.i("Adding additional account data to firebase");
              activity.runOnUiThread(mSignUpRunnable);
            } else {
              Timber.e("mref is null; cannot run signup runnable on Ui Thread. Using a handler instead!");
              new Handler().post(mSignUpRunnable);
            }

          })
          .addOnFailureListener(e -> {
            try {
              if (mContext != null) {
                SettingsNotification.makeText(mContext,
                                                                                   getString(R.string.oops_title),
                                                                                   getString(R.string.oops),
                                                                                   2500L);

                Timber.e(e,"Failed to create an account using email: ");

                Bundle bundle = new Bundle();
                bundle.putBoolean("success", false);
                bundle.putString("method", "email");
                EventLogger.logCustomEvent(mContext,"sign_up",bundle);
              }
            } catch (Exception ex) {
              Timber.w(ex,"Failed to create an account ! ");
            }
          });
    }
  }

  /**
   * Holds the dialog weakly and carries the creation task and credentials. It finishes sign-up by
   * setting the display name, signing out and back in, and then, as its own completion listener,
   * passing the result to updatingUser.
   */
  private static class SignUpRunnable implements Runnable, OnCompleteListener<AuthResult> {

    private final WeakReference<LoginDialog> mRef;
    Task<AuthResult> task;
    private String loginMail;
    private String loginPass;

    public SignUpRunnable(LoginDialog loginDialog) {
      super();
      this.mRef = new WeakReference<>(loginDialog);
    }

    @Override
    public void run() {
      // setTask must run before the runnable is posted; without a task it does nothing.
      if (task == null) {
        return;
      }
      LoginDialog sInstance = mRef.get();
      if (sInstance == null) {
        return;
      }
      try {
        Timber.i("User %s is signing up ", sInstance.validEmail);
        if (task.isSuccessful()) {

          // Without a nickname there is no profile to update, so the dialog just closes.
          if (sInstance.validDisplayName == null || sInstance.validDisplayName.isEmpty()) {
            sInstance.dismissSafely();
            return;
          }

          if (sInstance.loadingLayout != null) {
            sInstance.loadingLayout.setVisibility(View.VISIBLE);
          }

          FirebaseUser user = null;
          if (task.getResult() != null) {
            user = task.getResult()
                       .getUser();
          }
          // Without a user from the result it returns and leaves the loading view visible.
          if (user == null) {
            return;
          }

          Timber.i("User %s signed up successfully. Updating the profile...", sInstance.validEmail);
          UserProfileChangeRequest.Builder profileUpdates = new UserProfileChangeRequest.Builder();

          profileUpdates.setDisplayName(sInstance.validDisplayName);
          // Whatever the outcome of the profile update, the user is signed out and signed in again
          // with the stored credentials; this runnable then receives that result in onComplete.
          user.updateProfile(profileUpdates.build())
              .addOnCompleteListener(updateProfileTask -> {
                Timber.i("User %s profile update completed", sInstance.validEmail);
                if (ErgoApplication.getUserManager() != null) {
                  Timber.i("Signing out user, to enforce data update on this machine");
                  ErgoApplication.getUserManager().signOut();
                }


                Timber.i("Logging into %s (to complete signup data refresh)", loginMail);
                if (ErgoApplication.getUserManager() != null) {
                  ErgoApplication.getUserManager()
                                 .getAuth()
                                 .signInWithEmailAndPassword(loginMail, loginPass)
                                 .addOnCompleteListener(this)
                                 .addOnFailureListener(e -> Timber.e(e,"failed to login after account update"));
                }
              })
              .addOnFailureListener(e -> Timber.e(e,"failed to update the profile"))
              .addOnCanceledListener(() -> Timber.e("User cancelled the update of profile"));
        } else {
          Timber.e("task not successful, display name %s", sInstance.validDisplayName);
          Timber.d(task.toString());
          sInstance.etPasswordInput.setText("");
          sInstance.setStep(STEPS.DEFAULT);
          sInstance.etEmailInput.setError(sInstance.mContext.getString(R.string.account_exists_already));
          sInstance.tvCreateUser.setVisibility(View.VISIBLE);
          sInstance.emailScreen.setVisibility(View.VISIBLE);
          sInstance.passwordScreen.setVisibility(View.INVISIBLE);
          sInstance.tvResetPassword.setVisibility(View.VISIBLE);

        }
      } catch (Exception ex) {
        Timber.e(ex, "exception in login dialog");
        Crashlytics.logException(ex);
      }
    }

    /**
     * Success leads to finaliseSignup through updatingUser; failure hides the loading view and
     * closes the dialog.
     */
    @Override
    public void onComplete(@NonNull Task<AuthResult> task) {

      final LoginDialog loginDialog = mRef.get();
      if (loginDialog == null) {
        Timber.e("User sign in after create- but Login Dialog is gone ");
        return;
      }
      if (task.isSuccessful()) {
        Timber.i("Updating the user");
        updatingUser(mRef, task);
      } else {
        Timber.e(task.getException(),"Failed to sign in after profile update");
        if (loginDialog.loadingLayout != null) {
          loginDialog.loadingLayout.setVisibility(View.GONE);
        }
        loginDialog.dismissSafely();
      }
    }

    /**
     * Kept here because the dialog's own fields may be nulled before the re-login runs.
     */
    public void setAfterCreationCredentials(final String validEmail, final String validPassword) {
      this.loginMail = validEmail;
      this.loginPass = validPassword;
    }

    public void setTask(final Task<AuthResult> task) {
      this.task = task;
    }
  }

  /**
   * Makes the nickname screen the only visible one and opens the keyboard on its field.
   */
  private void showDisplayNameScreen() {
    displayNameLayout.setVisibility(View.VISIBLE);
    multiLineBubbleTable.setVisibility(View.INVISIBLE);
    emailScreen.setVisibility(View.INVISIBLE);
    passwordScreen.setVisibility(View.INVISIBLE);
    loadingLayout.setVisibility(View.INVISIBLE);
    tvCreateUser.setVisibility(View.INVISIBLE);
    etDisplayName.requestFocus();
    showKeyboad();
  }

  /**
   * Once onDestroyView has nulled the table, the other views are gone too, so the call is skipped.
   */
  void showUserNameInputScreen() {
    if (multiLineBubbleTable == null) {
      Timber.w("LoginDialog: showUserNameInputScreen called after onDestroyView, skipping");
      return;
    }
    multiLineBubbleTable.setVisibility(View.INVISIBLE);
    emailScreen.setVisibility(View.VISIBLE);
    loadingLayout.setVisibility(View.INVISIBLE);
    displayNameLayout.setVisibility(View.INVISIBLE);
    // Being offline only puts a warning on the field; it does not stop the user from continuing.
    if (!ErgoApplication.hasInternetConnection()) {
      etEmailInput.setError(getString(R.string.login_no_wifi_connection));
    }
    etEmailInput.requestFocus();
    showKeyboad();
  }

  /**
   * Needs an auto-login manager and at least one stored quick login; otherwise it shows the e-mail
   * screen.
   */
  void showQuickLoginScreen() {
    if (null != ErgoApplication.getAutoLoginManager() && AutoLoginManager.getNumberAutoLogins() >= 1) {
      //we show at least one element
      Timber.i("Showing quick logins");
      if (multiLineBubbleTable == null) {
        Timber.w("LoginDialog: showQuickLoginScreen called after onDestroyView, skipping");
        return;
      }
      multiLineBubbleTable.setVisibility(View.VISIBLE);
      // Clears earlier bubbles so repeated calls do not duplicate them, then re-adds the e-mail
      // bubble.
      multiLineBubbleTable.deleteAllBubbles();
      multiLineBubbleTable.addBubble(mailLogin);
      emailScreen.setVisibility(View.INVISIBLE);
      loadingLayout.setVisibility(View.INVISIBLE);
      displayNameLayout.setVisibility(View.INVISIBLE);
      autoLoginBubbles = new ArrayList<>();

      // Each user gets a bubble, and its picture is loaded by a runnable given the bubble's
      // position; for example, the third user gets index 2.
      users = quickLoginService.getQuickLoginUsers();
      for (QuickLoginUser user : users) {

        Bubble bubble = createQuickLoginBubbleFor(user);
        multiLineBubbleTable.addBubble(bubble);

        autoLoginBubbles.add(bubble);
        if (sMenu != null && sMenu.get() != null) {
          sMenu.get().runOnUiThread(new ShowQuickLoginUserRunnable(this, autoLoginBubbles.size() - 1));
        }

      }
    } else {
      showUserNameInputScreen();
    }

  }

  /**
   * A tap signs in through the quick-login service; a confirmed long press removes the stored
   * quick login and its bubble.
   */
  private Bubble createQuickLoginBubbleFor(final QuickLoginUser user) {
    Bubble result = new Bubble(this.getContext(), user.userName, R.drawable.icon_rowing);
    result.setClickListener(new ErgoOnClickListener("quick-login-bubble-login-dialog") {
      @Override
      public void onClickEvent(final View v) {
        showLoadingLayout();
        loginBanner.setVisibility(View.GONE);
        signupBanner.setVisibility(View.GONE);

        Timber.i("Attempting log-in for : %s", user.userName);
        // Both outcomes close the dialog; a failure first shows a notification and hides the
        // dialog through the start menu.
        quickLoginService.loginWithQuickLogin(user.uuid, ErgoApplication.getErgoID(), s -> {
          Timber.i("Successfully logged in with quicklogin");
          dismissSafely();
        }, e -> {
          Timber.e(e,"Failed quick login");
          SettingsNotification.makeText(mContext,
                                        mContext.getString(R.string.information),
                                        mContext.getString(R.string.quick_login_invalid_profile),
                                        2500L);
          if (sMenu != null && sMenu.get() != null) sMenu.get().hideLoginDialog();
          dismissSafely();
        });
      }
    });

    result.setOnLongClickListener(new ConfirmationRequiredLongClickListener(mContext,
                                                                            R.string.delete_account_heading,
                                                                            R.string.delete_account_description) {
      @Override
      public void onClickEvent(final View v) {
        Timber.e("Removing account for UUID: %s", user.uuid);
        // The view may have been destroyed before removal completes, which is why the table is
        // checked for null first.
        AutoLoginManager.removeAutoLogin(user.uuid, ErgoApplication.getErgoID(), new GenericCallBack() {
          @Override
          public void onSuccess() {

            if (multiLineBubbleTable == null) {
              return;
            }

            multiLineBubbleTable.removeBubble(result);
            if (autoLoginBubbles != null) {
              autoLoginBubbles.remove(result);
            }
            if (users != null) {
              users.remove(user);
            }

            // Once the last quick-login bubble is removed, the email input replaces the table,
            // which then holds only the e-mail bubble.
            if (autoLoginBubbles == null || autoLoginBubbles.isEmpty()) {
              showUserNameInputScreen();
            }
          }

          @Override
          public void onFailure(final Exception ex) {
            SettingsNotification.makeText(mContext,
                                          mContext.getString(R.string.information),
                                          mContext.getString(R.string.oops_title),
                                          2500L);
          }
        });

      }
    });
    return result;
  }

  /**
   * Does nothing once the fragment is detached. After the state is saved, dismiss would throw
   * IllegalStateException, so dismissAllowingStateLoss is used instead.
   */
  private void dismissSafely() {
    if (!isAdded()) {
      return;
    }
    if (getParentFragmentManager().isStateSaved()) {
      // Allow dismissal even if state is saved.
      dismissAllowingStateLoss();
    } else {
      dismiss();
    }
  }

  /**
   * Clears validDisplayName so OnCompleteRunnable treats the result as a plain sign-in and closes
   * the dialog on success. The dialog itself receives the completion callback.
   */
  private void onLoginPasswordEntered() {
    hideKeyboard();
    showLoadingLayout();
    final FirebaseAuth auth = ErgoApplication.getAuth();
    validDisplayName = null;
    Timber.i("this user %s has entered the login password", validEmail);
    if (userType == UserType.AUGLETICS_USER) {
      auth.signInWithEmailAndPassword(validEmail, validPassword)
          .addOnCompleteListener(LoginDialog.this)
          .addOnFailureListener(e -> {
            // Wrong credentials and unknown accounts are logged only as warnings; the message the
            // user sees is set by OnCompleteRunnable.
            if (e instanceof FirebaseAuthInvalidCredentialsException || e instanceof FirebaseAuthInvalidUserException) {
              Timber.w("failed to log in: %s", e.getMessage());
            } else {
              Timber.e(e,"failed to log in ");
            }
          });
    }
  }

  private ProgressBar spinner;

  public void stopSpinning() {
    if (spinner != null) {
      spinner.setVisibility(View.GONE);
    }
  }

  /**
   * Dereferences the view fields, so it must only run while the view exists.
   */
  public void showLoadingLayout() {
    multiLineBubbleTable.setVisibility(View.INVISIBLE);
    emailScreen.setVisibility(View.INVISIBLE);
    passwordScreen.setVisibility(View.INVISIBLE);
    displayNameLayout.setVisibility(View.INVISIBLE);
    toggleUserTypeBtn.setVisibility(View.INVISIBLE);
    loadingLayout.setVisibility(View.VISIBLE);
  }

  @Override
  public void onComplete(@NonNull final Task<AuthResult> task) {
    if (loadingLayout != null) {
      loadingLayout.setVisibility(View.GONE);
    }

    final Activity activity = getActivity();

    if (task.isSuccessful()) {
      AuthResult authR = null;

      try {
        authR = task.getResult();
      } catch (Exception ex) {
        Timber.e(ex,"Sign IN error : ");
      }


      if (authR != null) {
        final FirebaseUser user = authR.getUser();
        if (user != null) {
          Timber.i("Signed in user ID %s ", user.getUid());
        }
      }
    } else {
      Timber.w("Failed to sign in user");
    }
    if (mOnCompleteRunnable == null) {
      mOnCompleteRunnable = new OnCompleteRunnable(this);
    }
    mOnCompleteRunnable.setTaskResult(task);
    if (activity != null) {
      activity.runOnUiThread(mOnCompleteRunnable);
    }

    boolean startAutologin = false;
    String userId = null;
    if (ErgoApplication.getUserManager() != null) {
      userId = ErgoApplication.getUserManager().getAuth().getUid();
      Set<String> autologins = AutoLoginManager.getAutoLoginUIds();
      // True only when a uid exists and is non-empty, there is a current activity, and the uid is
      // not yet among the stored auto-logins; only then is the auto-login offer shown.
      startAutologin =
            null != userId && !userId.isEmpty() & ErgoApplication.getCurrentActivity() != null && !autologins.contains
                  (userId);
    }

    if (startAutologin) {
      DialogExtensionsKt.autoLoginDialog(ErgoApplication.getCurrentActivity(), userId);
    }

  }

  @Override
  public void canDismissDialog() {
    hideKeyboard();
    dismissSafely();
  }

  // prepares view containing textboxes to enter password
  private void showPasswordInput() {
    toggleUserTypeBtn.setVisibility(View.GONE);
    emailScreen.setVisibility(View.INVISIBLE);

    multiLineBubbleTable.setVisibility(View.INVISIBLE);
    loadingLayout.setVisibility(View.INVISIBLE);
    passwordScreen.setVisibility(View.VISIBLE);
    displayNameLayout.setVisibility(View.INVISIBLE);

    if (!ErgoApplication.hasInternetConnection()) {
      etPasswordInput.setError(getString(R.string.login_no_wifi_connection));
    }

    etPasswordInput.requestFocus();
  }

  @Override
  public void onPasswordCreateRequest(final FirebaseUIResponse response) {

    setStep(STEPS.GENERATE_PASSWORD_ROUND1);
    // generated password for FACEBOOK
    tvPasswordInstruction.setText(R.string.login_description_password_facebook);
    showPasswordInput();
    this.response = response;
  }

  public void setBackground(final BitmapDrawable image) {

  }

  /**
   * Enables the confirm button only when the nickname is longer than one character: "A" keeps it
   * disabled, "Al" enables it. mRef, from SimpleTextGuard, yields the dialog; once it is cleared
   * the guard does nothing.
   */
  private final SimpleTextGuard displayNameGuard = new SimpleTextGuard(this) {
    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
      if (mRef.get() == null) {
        return;
      }
      LoginDialog finalInstance = mRef.get();
      if (finalInstance.etDisplayName != null && finalInstance.etDisplayName.getText() != null &&
          etDisplayName.getText()
                       .toString()
                       .length() > 1) {
        if (confirmNameButton != null) {
          confirmNameButton.setEnabled(true);
        }
      } else {
        if (confirmNameButton != null) {
          confirmNameButton.setEnabled(false);
        }
      }
    }
  };

  /**
   * Any non-empty text enables the continue button; the address format is checked only when it is
   * clicked.
   */
  private final SimpleTextGuard usernameGuard = new SimpleTextGuard(this) {
    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
      if (mRef.get() == null) {
        return;
      }
      LoginDialog finalInstance = mRef.get();

      if (finalInstance.etEmailInput == null || finalInstance.etEmailInput.getText() == null || etEmailInput.getText()
                                                                                                            .toString()
                                                                                                            .isEmpty()) {
        if (confirmEmailButton != null) {
          confirmEmailButton.setEnabled(false);
        }
      } else if (confirmEmailButton != null) {
        confirmEmailButton.setEnabled(true);
      }

    }
  };

  /**
   * More than five characters enables login, the same 6-character minimum that isValidPassword
   * checks on click.
   */
  private final SimpleTextGuard passwordGuard = new SimpleTextGuard(this) {
    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
      if (mRef.get() == null) {
        return;
      }
      LoginDialog finalInstance = mRef.get();
      if (finalInstance.etPasswordInput != null && finalInstance.etPasswordInput.getText() != null &&
          etPasswordInput.getText()
                         .toString()
                         .length() > 5) {
        if (loginBtn != null) {
          loginBtn.setEnabled(true);
        }
      } else {
        if (loginBtn != null) {
          loginBtn.setEnabled(false);
        }
      }
    }
  };

  @Override
  public void onResume() {
    super.onResume();
    if (getActivity() != null) {
      EventLogger.setCurrentScreen(getActivity(), "LoginDialog", null);
    }
    EventLogger.logView(getActivity(), this.getClass().getSimpleName());
  }

  @Override
  public void onDestroyView() {
    etEmailInput = null;
    etPasswordInput = null;
    etDisplayName = null;
    loginBtn = null;
    confirmEmailButton = null;
    confirmNameButton = null;
    passwordScreen = null;
    emailScreen = null;
    loadingLayout = null;
    spinner = null;
    loadingText = null;
    displayNameLayout = null;
    multiLineBubbleTable = null;
    validPassword = null;
    validEmail = null;
    tvCreateUser = null;
    tvPasswordInstruction = null;
    tvUsernameInstruction = null;
    tvResetPassword = null;
    toggleUserTypeBtn = null;
    background = null;
    mailLogin = null;
    if (autoLoginBubbles != null) {
      autoLoginBubbles.clear();
    }
    if (users != null) {
      users.clear();
    }
    super.onDestroyView();
  }

  @Override
  public void onDetach() {
    // Callbacks that arrive after this see a null context and skip their notifications.
    super.onDetach();
    mContext = null;
  }

  public interface LoginDialogCallback {
    void onFacebookSignIn();

    void onGoogleSignIn();
  }

  /**
   * userType always holds this single value.
   */
  private enum UserType {AUGLETICS_USER}

  /**
   * Runs on the UI thread after an e-mail sign-in. When the network check passes, it either closes
   * the dialog, finishes a named sign-up, or maps the failure to a message on the e-mail screen
   * through setViews.
   */
  private static class OnCompleteRunnable implements Runnable {

    private final WeakReference<LoginDialog> mRef;
    private Task<AuthResult> task;

    public OnCompleteRunnable(final LoginDialog loginDialog) {
      super();
      this.mRef = new WeakReference<>(loginDialog);
    }

    @Override
    public void run() {
      if (mRef.get() == null) {
        return;
      }
      LoginDialog finalInstance = mRef.get();
      try {
        Timber.i("User is requesting to log in");
        // When the network check fails, the check-internet message is shown instead of looking at
        // the task.
        if (NetworkUtils.checkInternetSpeed(finalInstance.mContext)) {

          if (task.isSuccessful()) {
            attemptsRemaining = 3;
            Timber.i("Request successful now checking is it valid name");
            // Names of three characters or fewer close the dialog right away: "Max" closes, "Maxi"
            // goes on to the profile update.
            if (finalInstance.validDisplayName == null || finalInstance.validDisplayName.length() <= 3) {
              finalInstance.dismissSafely();
              return;
            }

            finalInstance.loadingLayout.setVisibility(View.VISIBLE);

            final FirebaseUser user = task.getResult()
                                          .getUser();
            UserProfileChangeRequest.Builder profileUpdates = new UserProfileChangeRequest.Builder();

            profileUpdates.setDisplayName(finalInstance.validDisplayName);
            Timber.i("User has valid display name now setting up the name and updating the profile");
            // Uid -> users/<uid>|name
            if (user != null) {
              // After the profile update, the user is signed out and signed in again with the
              // entered credentials; only a successful re-login writes the name and closes the
              // dialog.
              user.updateProfile(profileUpdates.build())
                  .addOnCompleteListener(task1 -> {
                    Timber.i("Updating the %s profile ", finalInstance.validDisplayName);
                    if (ErgoApplication.getUserManager() != null) {
                      ErgoApplication.getUserManager().signOut();
                    }
                    Timber.i("signing in the %s ", finalInstance.validDisplayName);
                    ErgoApplication.getUserManager()
                                   .getAuth()
                                   .signInWithEmailAndPassword(finalInstance.validEmail, finalInstance.validPassword)
                                   .addOnCompleteListener(task3 -> {
                                     if (task3.isSuccessful()) {

                                       try {
                                         Timber.i("%s has successfully logged in ", finalInstance.validDisplayName);
                                         final String uid = task3.getResult()
                                                                 .getUser()
                                                                 .getUid();
                                         // updateChildren changes only the name child under
                                         // users/<uid>, leaving the node's other children as they
                                         // are.
                                         DatabaseReference userRef = FirebaseDatabase.getInstance()
                                                                                           .getReference("users/" +
                                                                                                         uid);
                                         Map<String, Object> newValues = new HashMap<>();
                                         newValues.put("name", finalInstance.validDisplayName);
                                         userRef.updateChildren(newValues);
                                         Bundle bundle = new Bundle();
                                         bundle.putBoolean("success", true);
                                         bundle.putString("method", "email");

                                         EventLogger.logCustomEvent(finalInstance.mContext,
                                                                    "login",
                                                                    bundle);
                                       } catch (Exception ex) {
                                       }
                                       finalInstance.loadingLayout.setVisibility(View.GONE);

                                       finalInstance.dismissSafely();
                                     }
                                   })
                                   .addOnFailureListener(new OnFailureListener() {
                                     @Override
                                     public void onFailure(@NonNull Exception e) {
                                       Timber.e(e,"failed to login after profile update");
                                     }
                                   });
                  });

            }


          } else {
            // Each known Firebase exception type gets its own message; only invalid credentials
            // count against attemptsRemaining.
            Exception exceptionTask = task.getException();
            // Authentication to firebase failed, either wrong password or account does not exist
            if (exceptionTask instanceof FirebaseAuthInvalidCredentialsException) {
              // artificially limiting login requests to 3 before offering the password change option.
              attemptsRemaining--;
              // Example: starting at 3, two wrong passwords leave 1, and the third reaches 0 and
              // shows the too-many-attempts message. Later failures keep showing it until a new
              // dialog or a successful sign-in resets the counter.
              if (attemptsRemaining <= 0) {
                Timber.e("too many wrong-password attempts, try again later or reset the password %s ",
                         finalInstance.validEmail);
                setViews(task,
                         finalInstance,
                         finalInstance.mContext.getString(R.string.too_many_attempts_try_later));
              } else {
                Timber.e("wrong password %s ", finalInstance.validEmail);
                setViews(task, finalInstance, finalInstance.mContext.getString(R.string.login_wrong_password));
              }

            } else if (exceptionTask instanceof FirebaseAuthInvalidUserException) {
              Timber.e("account does not exist %s ", finalInstance.validEmail);
              setViews(task, finalInstance, finalInstance.mContext.getString(R.string.login_process_noAccount));
            } else if (exceptionTask instanceof FirebaseTooManyRequestsException) {
              Timber.e("too many requests, try again later %s ", finalInstance.validEmail);
              setViews(task,
                       finalInstance,
                       finalInstance.mContext.getString(R.string.too_many_attempts_try_later));
            } else {
              Timber.e(exceptionTask,"login failed for unexpected reason %s ", finalInstance.validEmail);
              setViews(task, finalInstance, finalInstance.mContext.getString(R.string.oops));
            }

          }
        } else {
          Timber.e("Please check your internet connection before signing in");
          setViews(task, finalInstance, finalInstance.mContext.getString(R.string.check_internet));
        }
      } catch (Exception ex) {
        // An IllegalStateException is taken to mean the saved state no longer allows UI changes
        // and is only logged; anything else goes to Crashlytics.
        if (ex instanceof IllegalStateException) {
          Timber.w("Not showing login UI - already in saved instance state");
        } else {
          Crashlytics.logException(ex);
        }
      }
    }

    public void setTaskResult(final Task<AuthResult> task) {
      this.task = task;
    }
  }

  /**
   * Returns the dialog to the e-mail screen with the error on the e-mail field, clears the
   * password, and shows the create-account and reset links. When offline, it asks the start menu
   * to show a notification and closes the dialog.
   */
  static void setViews(Task<AuthResult> task, LoginDialog sInstance, String errorMessage) {
    Timber.d(task.toString());
    sInstance.etPasswordInput.setText("");
    sInstance.etEmailInput.setError(errorMessage);
    sInstance.tvCreateUser.setVisibility(View.VISIBLE);
    sInstance.emailScreen.setVisibility(View.VISIBLE);
    sInstance.passwordScreen.setVisibility(View.INVISIBLE);
    sInstance.tvResetPassword.setVisibility(View.VISIBLE);
    if (!ErgoApplication.hasInternetConnection()) {
      sInstance.sMenu.get().showWifiConnectionLostNotification();
      sInstance.dismissSafely();
    }
  }

  /**
   * Called from SignUpRunnable.onComplete after the re-login succeeds; returns if the dialog is
   * gone, otherwise continues with finaliseSignup.
   */
  static void updatingUser(WeakReference<LoginDialog> mRef, @NonNull final Task<AuthResult> task) {

    final LoginDialog finalInstance = mRef.get();
    if (finalInstance == null) {
      return;
    }

    Timber.i("User %s requesting to update the profile", ErgoApplication.getUserManager().getIfisUser());
    finaliseSignup(mRef, task);

  }

  /**
   * Works even when the dialog reference is cleared. It writes the nickname to the database,
   * reloads the user, logs the sign-up, shows a notification and offers quick login. The dialog is
   * always closed afterwards, even if an earlier step throws.
   */
  private static void finaliseSignup(final WeakReference<LoginDialog> mRef, final Task<AuthResult> task) {
    final LoginDialog sInstance = mRef.get();
    final String usernameOrMail = sInstance != null ? sInstance.validDisplayName : null;
    String newUserUUID = null;
    try {
      FirebaseUser newUser = task.getResult() != null ? task.getResult().getUser() : null;
      newUserUUID = newUser != null ? newUser.getUid() : null;
      Timber.i("Finalising sign-up for %s (uuid=%s)", usernameOrMail, newUserUUID);

      // Without a uid, nothing is written or shown, and only the dismissal below runs.
      if (newUserUUID != null) {

        if (usernameOrMail != null && !usernameOrMail.isEmpty()) {
          FirebaseDatabase.getInstance()
                          .getReference("users/" + newUserUUID)
                          .child("name")
                          .setValue(usernameOrMail);
        }
        newUser.reload();

        // Picks a context for logging and notification in this order: the current activity, then
        // the dialog's context, then the application instance.
        Context context = ErgoApplication.getCurrentActivity();
        if (context == null && sInstance != null) {
          context = sInstance.mContext;
        }
        if (context == null) {
          context = ErgoApplication.getInstance();
        }

        if (context != null) {
          Bundle bundle = new Bundle();
          bundle.putBoolean("success", true);
          EventLogger.logCustomEvent(context, "sign_up", bundle);
          EventLogger.logSignUpEvent(context, "email");

          SettingsNotification.makeText(context,
                                        context.getString(R.string.create_account_ok_title),
                                        context.getString(R.string.create_account_ok, ""),
                                        2500L);
        }

        // offer Quick Login for the new account
        showQuickLoginPrompt(sInstance, newUserUUID);

      }
    } catch (Exception ex) {
      Timber.e(ex, "Error during final signup steps");
    }

    // Runs after the try block whatever its outcome, so the loading view never stays open on the
    // new account.
    if (sInstance != null) {
      try {
        if (sInstance.loadingLayout != null) {
          sInstance.loadingLayout.setVisibility(View.GONE);
        }
        sInstance.dismissSafely();
      } catch (Exception ex) {
        Timber.w(ex,"failed to dismiss dialog");
      }
    }
  }

  /**
   * Offers quick login only if it is not already enabled for this uid. Usability is checked again
   * on the UI thread, because the activity may finish before the posted code runs.
   */
  private static void showQuickLoginPrompt(final LoginDialog sInstance, final String newUserUUID) {
    if (AutoLoginManager.getAutoLoginUIds().contains(newUserUUID)) {
      Timber.i("Quick Login already enabled for %s, not prompting", newUserUUID);
      return;
    }

    Activity promptActivity = resolvePromptActivity(sInstance);
    if (promptActivity == null) {
      Timber.w("No usable activity for Quick Login prompt; skipping");
      return;
    }

    final Activity finalActivity = promptActivity;
    finalActivity.runOnUiThread(() -> {
      if (!isUsable(finalActivity)) {
        return;
      }
      DialogExtensionsKt.autoLoginDialog(finalActivity, newUserUUID);
    });
  }

  /**
   * Prefers the start menu, then the current activity; returns null when neither is usable.
   */
  private static Activity resolvePromptActivity(final LoginDialog sInstance) {
    Activity chosen = null;

    if (sInstance != null && sInstance.sMenu != null) {
      StartMenu menu = sInstance.sMenu.get();
      if (isUsable(menu)) {
        chosen = menu;
      }
    }

    if (!isUsable(chosen)) {
      ErgoActivity current = ErgoApplication.getCurrentActivity();
      if (isUsable(current)) {
        chosen = current;
      }
    }

    return chosen;

  }

  /**
   * An activity counts as usable only if it is non-null, not finishing and not destroyed.
   */
  private static boolean isUsable(final Activity activity) {
    if (activity == null || activity.isFinishing()) {
      return false;
    }
    return !activity.isDestroyed();
  }

  /**
   * DEFAULT means a password signs in. Account creation runs CREATE_MAIL, then the nickname
   * screen, then GENERATE_PASSWORD_ROUND1 and GENERATE_PASSWORD_ROUND2.
   */
  private enum STEPS {DEFAULT, GENERATE_PASSWORD_ROUND1, CREATE_MAIL, GENERATE_PASSWORD_ROUND2}

  void setStep(STEPS desiredStep) {
    currentStep = desiredStep;
  }

  /**
   * Fills one quick-login bubble's picture, using an index that is valid for both users and
   * autoLoginBubbles. It loads the stored picture with Glide as a circle crop, or a letter avatar
   * built from the user name when there is none.
   */
  private static class ShowQuickLoginUserRunnable implements Runnable {

    private final WeakReference<LoginDialog> ref;
    private final int index;

    public ShowQuickLoginUserRunnable(final LoginDialog loginDialog, final int i) {
      this.ref = new WeakReference<>(loginDialog);
      this.index = i;
    }

    @Override
    public void run() {
      if (ref.get() == null) {
        return;
      }
      if (ref.get().users != null) {
        try {
          Timber.i("Requesting the quick login picture");
          String uri = AutoLoginManager.getAutoLoginUserPic(ref.get().users.get(index).uuid);
          final Bubble bubble = ref.get().autoLoginBubbles.get(index);
          if (uri != null) {
            Timber.i("Successfully set the profile picture of quick login");
            GlideApp.with(ref.get())
                    .load(uri)
                    .circleCrop()
                    .into(bubble.getLargeImageView());
          } else {
            Timber.i("User has no profile image set, showing letter avatar");
            String userName = ref.get().users.get(index).userName;
            LetterAvatar img = LetterAvatar.create(ref.get().requireContext(), userName);
            if (img != null) {
              bubble.getLargeImageView().setImageDrawable(img);
            }

          }

        } catch (Exception ex) {
          Timber.e(ex,"failed to set the profile picture");
        }
      }
    }
  }

  /**
   * onCreateView picks the first screen from this mode; AUTO has no case of its own and shows the
   * loading view.
   */
  public enum LoginMode {TEXT_ENTER, RFID, AUTO, AUTO_FAMILY}
}
