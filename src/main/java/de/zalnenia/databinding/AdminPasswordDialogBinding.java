/*
 * Gives typed access to the views of the admin_password_dialog layout. Both inflate overloads
 * funnel into bind, and bind can also be called on a root inflated elsewhere. bind looks up each
 * required child by id, stops at the first one that is absent, and otherwise hands every view to
 * the private constructor. Fields are final and assigned once, so a binding never changes which
 * views it points to. The top RelativeLayout is reachable both through getRoot and as
 * dialogBackgroundSettings.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

/**
 * ViewBinding for the admin password dialog
 */

public final class AdminPasswordDialogBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final EditText adminPassword;

    @NonNull
    public final EditText adminPasswordAgain;

    @NonNull
    public final ImageButton button2;

    /**
     * Refers to the same object as rootView, because bind casts the root itself instead of
     * searching for a child.
     */
    @NonNull
    public final RelativeLayout dialogBackgroundSettings;

    @NonNull
    public final TextView enterPwdText;

    @NonNull
    public final TextView enterPwdText2;

    @NonNull
    public final TextView passwordWrong;

    private AdminPasswordDialogBinding(@NonNull RelativeLayout rootView,
                                       @NonNull EditText adminPassword, @NonNull EditText adminPasswordAgain, @NonNull ImageButton button2,
                                       @NonNull RelativeLayout dialogBackgroundSettings, @NonNull TextView enterPwdText,
                                       @NonNull TextView enterPwdText2, @NonNull TextView passwordWrong) {
        this.rootView = rootView;
        this.adminPassword = adminPassword;
        this.adminPasswordAgain = adminPasswordAgain;
        this.button2 = button2;
        this.dialogBackgroundSettings = dialogBackgroundSettings;
        this.enterPwdText = enterPwdText;
        this.enterPwdText2 = enterPwdText2;
        this.passwordWrong = passwordWrong;
    }

    @NonNull
    public static AdminPasswordDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's own layout_ attributes are not turned into layout params, and
        // nothing is attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AdminPasswordDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the inflater from attaching. The parent only supplies layout params,
        // and attaching is done by hand so that bind always gets the layout's root. When
        // attachToParent is true, parent must be non-null.
        View root = inflater.inflate(R.layout.admin_password_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AdminPasswordDialogBinding bind(@NonNull View rootView) {
        int id;
        // Every lookup writes its id before searching, so breaking out leaves id on the first
        // missing view. If admin_password is found but admin_password_again is not, the message
        // names admin_password_again and the remaining views are never looked up.
        missingId: {
            id = R.id.admin_password;
            EditText adminPassword = ViewBindings.findChildViewById(rootView, id);
            if (adminPassword == null) {
                break missingId;
            }

            id = R.id.admin_password_again;
            EditText adminPasswordAgain = ViewBindings.findChildViewById(rootView, id);
            if (adminPasswordAgain == null) {
                break missingId;
            }

            id = R.id.button2;
            ImageButton button2 = ViewBindings.findChildViewById(rootView, id);
            if (button2 == null) {
                break missingId;
            }

            // The cast throws ClassCastException when the layout's root is not a RelativeLayout.
            RelativeLayout dialogBackgroundSettings = (RelativeLayout) rootView;

            id = R.id.enterPwdText;
            TextView enterPwdText = ViewBindings.findChildViewById(rootView, id);
            if (enterPwdText == null) {
                break missingId;
            }

            id = R.id.enterPwdText2;
            TextView enterPwdText2 = ViewBindings.findChildViewById(rootView, id);
            if (enterPwdText2 == null) {
                break missingId;
            }

            id = R.id.passwordWrong;
            TextView passwordWrong = ViewBindings.findChildViewById(rootView, id);
            if (passwordWrong == null) {
                break missingId;
            }

            return new AdminPasswordDialogBinding((RelativeLayout) rootView, adminPassword,
                    adminPasswordAgain, button2, dialogBackgroundSettings, enterPwdText,
                    enterPwdText2, passwordWrong);
        }
        // getResourceName turns the numeric id into its package:type/name form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }
}
