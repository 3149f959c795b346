/*
 * Gives typed access to the as5047x_fragment layout: a LinearLayout root holding myangle, myptr
 * and title. inflate inflates without attaching, adds the root to a parent on request and calls
 * bind. bind looks up the three children and throws on the first one that is absent.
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
 * ViewBinding for AS5047x Fragment
 */

public final class As5047xFragmentBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView myangle;

    @NonNull
    public final ImageView myptr;

    @NonNull
    public final TextView title;

    private As5047xFragmentBinding(@NonNull LinearLayout rootView, @NonNull TextView myangle,
                                   @NonNull ImageView myptr, @NonNull TextView title) {
        this.rootView = rootView;
        this.myangle = myangle;
        this.myptr = myptr;
        this.title = title;
    }

    @NonNull
    public static As5047xFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static As5047xFragmentBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is only used for layout params here. When attachToParent is true it must be
        // non-null, because addView is called on it.
        View root = inflater.inflate(R.layout.as5047x_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static As5047xFragmentBinding bind(@NonNull View rootView) {
        int id;
        // id is set before each lookup, so a break leaves it at the missing view. If myptr is
        // absent, the message names myptr and title is never looked up.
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

            // The root is cast to LinearLayout, so any other root type throws ClassCastException.
            return new As5047xFragmentBinding((LinearLayout) rootView, myangle, myptr, title);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
