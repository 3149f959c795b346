/*
 * Shows a password field over a blurred backdrop supplied by TeamDialog. The text given to
 * setPassword is prefilled, the field is focused and the soft keyboard toggled. The confirm button
 * hands the text to teamDialog.setPassword, and the close button calls
 * teamDialog.hidePasswordDialog. setTeamDialog must be called before any click, because both
 * listeners use that reference.
 */
package de.zalnenia.frontend.activities.overview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import de.zalnenia.R;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.ErgoDialogFragment;
import de.zalnenia.frontend.custumviews.DialogHeader;

import timber.log.Timber;

public class TeamDialogPassword extends ErgoDialogFragment {


    private BitmapDrawable backgroundImage;
    private TeamDialog teamDialog;
    private RelativeLayout background;
    /**
     * Defaults to empty, so the field starts blank when setPassword is never called.
     */
    private String passwordText = "";
    private View view;

    public TeamDialogPassword() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.overview_team_dialog_password, container, false);
        final EditText passwordView = view.findViewById(R.id.editText1);
        passwordView.setText(passwordText);
        background = view.findViewById(R.id.dialogBackground);
        DialogHeader header = view.findViewById(R.id.dialogHeader1);
        final ImageButton imageButton = view.findViewById(R.id.button2);
        imageButton.setOnClickListener(new ErgoOnClickListener("set_password_button") {
            @Override
            public void onClickEvent(View v) {
                // The text is passed as typed; TeamDialog treats an empty string as switching
                // protection off.
                teamDialog.setPassword(passwordView.getText().toString());
            }
        });
        header.setTitle("Passwort eingeben");
        header.setCloseBtnOnClickListener(new ErgoOnClickListener() {
            @Override
            public void onClickEvent(View v) {
                teamDialog.hidePasswordDialog();
            }
        });

        // Failures applying the backdrop are logged as warnings, and the dialog still opens.
        try {
            background.setBackgroundDrawable(backgroundImage);
        } catch (Exception e) {
            Timber.w(e);
        }

        // Focus is requested before the keyboard toggle so typed input lands in the password
        // field.
        passwordView.requestFocus();
        InputMethodManager imgr = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
        return view;
    }

    /**
     * Works before or after the view exists: it updates the field when the view is present and
     * always stores the value for onCreateView.
     */
    public void setPassword(final String password) {
        if (this.view != null) {
            final EditText passwordView = this.view.findViewById(R.id.editText1);
            passwordView.setText(password);
        }
        passwordText = password;
    }

    public void setBackground(final BitmapDrawable bmd) {
        backgroundImage = bmd;
    }

    public void setTeamDialog(final TeamDialog tD) {
        teamDialog = tD;
    }
}
