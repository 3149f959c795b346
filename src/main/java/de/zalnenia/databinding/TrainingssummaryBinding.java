/*
 * Binds the trainingssummary layout, holding its LinearLayout root, a Button and a TextView.
 * inflate builds the tree and calls bind, which looks up both children by ID and throws naming the
 * first one not found.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class TrainingssummaryBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;

    @NonNull public final Button loginBtn;

    @NonNull public final TextView statusText;

    private TrainingssummaryBinding(@NonNull LinearLayout rootView, @NonNull Button loginBtn,
            @NonNull TextView statusText) {
        this.rootView = rootView;
        this.loginBtn = loginBtn;
        this.statusText = statusText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TrainingssummaryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TrainingssummaryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToRoot false and attached manually, so the LinearLayout root is what
        // bind receives; attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.trainingssummary, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TrainingssummaryBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // loginBtn is checked before statusText, so if both are missing the message names
            // loginBtn.
            id = R.id.loginBtn;
            Button loginBtn = ViewBindings.findChildViewById(rootView, id);
            if (loginBtn == null) {
                break missingId;
            }

            id = R.id.statusText;
            TextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            // The LinearLayout cast runs only after both lookups succeed.
            return new TrainingssummaryBinding((LinearLayout) rootView, loginBtn, statusText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
