/*
 * Binds the as5048x_fragment layout the same way: its LinearLayout root and three required
 * children, myangle, myptr and title, become final fields. Callers get an instance only from
 * inflate or bind. bind fails fast with the missing view's resource name when one of the children
 * is not in the tree.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

/**
 * ViewBinding for AS5048x Fragment
 */

public final class As5048xFragmentBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView myangle;

    @NonNull
    public final ImageView myptr;

    @NonNull
    public final TextView title;

    private As5048xFragmentBinding(@NonNull LinearLayout rootView, @NonNull TextView myangle,
                                   @NonNull ImageView myptr, @NonNull TextView title) {
        this.rootView = rootView;
        this.myangle = myangle;
        this.myptr = myptr;
        this.title = title;
    }

    @NonNull
    public static As5048xFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static As5048xFragmentBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached so the returned root is the layout's own view. A parent given here
        // contributes layout params and is attached to only by the explicit addView, which needs
        // it to be non-null.
        View root = inflater.inflate(R.layout.as5048x_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static As5048xFragmentBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in the order myangle, myptr, title. id always holds the one being tried, so
        // it names the absent view when control breaks out.
        missingId: {
            id = R.id.myangle;
            TextView myangle = ViewBindings.findChildViewById(rootView, id);
            if (myangle == null) {
                break missingId;
            }

            id = R.id.myptr;
            ImageView myptr = ViewBindings.findChildViewById(rootView, id);
            if (myptr == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            return new As5048xFragmentBinding((LinearLayout) rootView, myangle, myptr, title);
        }
        // Converts the numeric id into the resource name that the exception message shows.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
