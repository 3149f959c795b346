/*
 * Binds the text_button_left layout, holding its RelativeLayout root plus an ImageView, a nested
 * RelativeLayout and a TextView found by ID. inflate builds the tree and passes it to bind, which
 * checks the three children in order and throws on the first one not found.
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

public final class TextButtonLeftBinding implements ViewBinding {
    /**
     * Returned by getRoot. relativeLayout1 is looked up among the descendants, so it is never this
     * same root object.
     */
    @NonNull private final RelativeLayout rootView;

    @NonNull public final ImageView image;

    @NonNull public final RelativeLayout relativeLayout1;

    @NonNull public final TextView statusText;

    private TextButtonLeftBinding(@NonNull RelativeLayout rootView, @NonNull ImageView image,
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
    public static TextButtonLeftBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TextButtonLeftBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false and attaches by hand, so the inflated RelativeLayout is
        // returned rather than the parent. attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.text_button_left, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TextButtonLeftBinding bind(@NonNull View rootView) {
        int id;
        // Each step stores its ID in id before searching, so a break leaves the failing ID there
        // for the error path.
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

            return new TextButtonLeftBinding((RelativeLayout) rootView, image, relativeLayout1,
                    statusText);
        }
        // Converts the missing numeric ID into its resource name for the exception text. Only the
        // first missing view in lookup order is named.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
