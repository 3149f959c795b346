/*
 * Binds the text_button_right layout, exposing an ImageView, a nested RelativeLayout and a
 * TextView under a RelativeLayout root. bind is reached from inflate or called on an existing
 * tree. It looks the three children up by ID and throws naming the first one absent.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class TextButtonRightBinding implements ViewBinding {
    @NonNull private final RelativeLayout rootView;

    @NonNull public final ImageView image;

    @NonNull public final RelativeLayout relativeLayout1;

    @NonNull public final TextView statusText;

    /**
     * Private; instances come only from bind, so every field is non-null once the object exists.
     */
    private TextButtonRightBinding(@NonNull RelativeLayout rootView, @NonNull ImageView image,
            @NonNull RelativeLayout relativeLayout1, @NonNull TextView statusText) {
        this.rootView = rootView;
        this.image = image;
        this.relativeLayout1 = relativeLayout1;
        this.statusText = statusText;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TextButtonRightBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TextButtonRightBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here; attachment happens below so the inflated root, not
        // the parent, is what gets bound.
        View root = inflater.inflate(R.layout.text_button_right, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TextButtonRightBinding bind(@NonNull View rootView) {
        int id;
        // Each ID is written to id before its lookup, so after a break id identifies the missing
        // view.
        missingId: {
            id = R.id.image;
            ImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            id = R.id.relativeLayout1;
            RelativeLayout relativeLayout1 = ViewBindings.findChildViewById(rootView, id);
            if (relativeLayout1 == null) {
                break missingId;
            }

            id = R.id.statusText;
            TextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            // The root cast comes after all three lookups, so a root that is not a RelativeLayout
            // fails with ClassCastException, not the missing-view error.
            return new TextButtonRightBinding((RelativeLayout) rootView, image, relativeLayout1,
                    statusText);
        }
        // Builds the message from the ID left in id; if both image and statusText are missing,
        // only image is reported.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
