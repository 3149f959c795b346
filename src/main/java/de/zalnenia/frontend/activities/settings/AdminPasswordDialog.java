package de.zalnenia.frontend.activities.settings;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.logging.EventLogger;
import de.zalnenia.backend.persistence.MainSettingsStorage;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.ErgoDialogFragment;

import timber.log.Timber;

/**
 * This Dialog is used for entering a new password as an Admin
 */
public class AdminPasswordDialog extends ErgoDialogFragment {
    private View view;

    /**
     * Called when the Fragment is being shown
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.admin_password_dialog, container, false);
        // Any failure during setup is logged and the partly set up view is still returned. The
        // event logging below runs either way.
        try {
            EditText editTextPwdAgain = (EditText) view.findViewById(R.id.admin_password_again);
            TextView enterPwdText = (TextView) view.findViewById(R.id.enterPwdText);
            TextView enterPwdText2 = (TextView) view.findViewById(R.id.enterPwdText2);

            enterPwdText.setText(getString(R.string.password_instruction));
            enterPwdText2.setText(getString(R.string.password_instruction_again));
            // Starts with the neutral hint shown in green, not as an error.
            showPasswordInfo(getString(R.string.empty_admin_password), Color.GREEN);

            ImageButton okButton = (ImageButton) view.findViewById(R.id.button2);
            okButton.setOnClickListener(new ErgoOnClickListener("set-password") {
                @Override
                public void onClickEvent(View v) {
                    setPassword();
                }
            });
            // Focus goes to the repeat field. toggleSoftInput shows the keyboard only if it is
            // currently hidden.
            editTextPwdAgain.requestFocus();
            InputMethodManager imgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);

        } catch (Exception e) {
            Timber.d(e, "AdminPasswordDialog");
        }
        EventLogger.setCurrentScreen(getActivity(), "AdminPasswordDialog", null);
        EventLogger.logAdminDialogEvent(view.getContext(), "onview_create");
        return view;
    }

    /**
     * Sets a new Admin Password, if the password matches the password again. Also gives a visual feedback
     * if the passwords did not match eachother
     */
    void setPassword() {
        // hide keyboard if visible
        try {
            if (view != null) {
                EditText editTextPwd = (EditText) view.findViewById(R.id.admin_password);
                EditText editTextPwdagain = (EditText) view.findViewById(R.id.admin_password_again);
                String pwd = editTextPwd.getText().toString();
                String pwdagain = editTextPwdagain.getText().toString();
                // Exact comparison: two empty fields count as a match, so an empty password gets
                // stored.
                if (pwd.equals(pwdagain)) {
                    setPassword(pwd);
                    // The password is stored first; hiding the keyboard and restoring full screen
                    // happen only on a match.
                    InputMethodManager inputManager = (InputMethodManager)
                            ErgoApplication.getCurrentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    // Re-applies immersive full-screen flags to the current activity so the
                    // navigation bar stays hidden after typing.
                    ErgoApplication.getCurrentActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

                } else {
                    // On a mismatch nothing is stored and both fields keep their text.
                    showPasswordInfo(getString(R.string.passwords_must_match), Color.RED);
                }
            }
        } catch (Exception ex) {
            Timber.d(ex, "AdminPasswordDialog");
        }
    }

    /**
     * Resets Password field
     */
    public void reset() {
        // Does nothing before onCreateView has run.
        if (view != null) {
            showPasswordInfo(getString(R.string.empty_admin_password), Color.GREEN);
            EditText editTextPwd = (EditText) view.findViewById(R.id.admin_password);
            EditText editTextPwdagain = (EditText) view.findViewById(R.id.admin_password_again);
            editTextPwd.setText("");
            editTextPwdagain.setText("");
           EventLogger.logAdminDialogEvent(view.getContext(), "password_reset");
        }
    }


    /**
     * Sets a password in the MainSettingsStorage according to the specified string
     *
     * @param password the password to set
     */
    private void setPassword(String password) {
        try {
            // also sets the password when password is empty
            MainSettingsStorage.setPassword(password);
            // Runs only if storing succeeded; if storing throws, neither the log entry nor the
            // success text appears.
            EventLogger.logAdminDialogEvent(view.getContext(), "password_set");
            showPasswordInfo(getString(R.string.password_changed), Color.GREEN);
        } catch (Exception e) {
            Timber.d(e, "AdminPasswordDialog exception");
        }
    }


    /**
     * Displays text to the UI, visually showing that the password input was wrong
     *
     * @param text  The text to display in the error Field
     * @param color The text color for the error text
     */
    private void showPasswordInfo(String text, int color) {
        try {
            // Fails quietly (only logged) while view is still null.
            TextView wrongText = (TextView) view.findViewById(R.id.passwordWrong);
            wrongText.setTextColor(color);
            wrongText.setText(text);
        } catch (Exception e) {
            Timber.d(e, "AdminPasswordDialog");
        }
    }
}
