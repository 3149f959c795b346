/*
 * Gives typed access to the views of app_frag_list_item, whose root is a ConstraintLayout. inflate
 * creates the layout detached, optionally adds it to a parent, and passes it to bind. bind checks
 * six required children in order and throws as soon as one is absent, so every field of a returned
 * binding is set.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

/**
 * ViewBinding for the app_frag_list_item layout
 */

public final class AppFragListItemBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final ImageView barImage;
    @NonNull
    public final ConstraintLayout clNetflix;
    @NonNull
    public final TextView inBarText;
    @NonNull
    public final TextView inBarTextSmall;
    @NonNull
    public final ImageView ivPlayStore;
    @NonNull
    public final ConstraintLayout rlHintLayout;

    /**
     * Called only from bind, after all six lookups succeed.
     */
    private AppFragListItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView barImage,
                                   @NonNull ConstraintLayout clNetflix, @NonNull TextView inBarText,
                                   @NonNull TextView inBarTextSmall, @NonNull ImageView ivPlayStore,
                                   @NonNull ConstraintLayout rlHintLayout) {
        this.rootView = rootView;
        this.barImage = barImage;
        this.clNetflix = clNetflix;
        this.inBarText = inBarText;
        this.inBarTextSmall = inBarTextSmall;
        this.ivPlayStore = ivPlayStore;
        this.rlHintLayout = rlHintLayout;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AppFragListItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AppFragListItemBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false lets the parent supply layout params without adding
        // the view. The addView call below does the adding and needs a non-null parent.
        View root = inflater.inflate(R.layout.app_frag_list_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AppFragListItemBinding bind(@NonNull View rootView) {
        int id;
        // Each step stores its id before the lookup, so a break leaves id at the view that was not
        // found, and the code after the block reports it.
        missingId: {
            id = R.id.bar_image;
            ImageView barImage = ViewBindings.findChildViewById(rootView, id);
            if (barImage == null) {
                break missingId;
            }

            // R.id.clNetflix is also bound in AppsLayoutBinding, there as a RelativeLayout. The
            // generic lookup takes its type from the variable, so a view of another type fails
            // with ClassCastException on assignment rather than with the missing-view message.
            id = R.id.clNetflix;
            ConstraintLayout clNetflix = ViewBindings.findChildViewById(rootView, id);
            if (clNetflix == null) {
                break missingId;
            }

            id = R.id.in_bar_text;
            TextView inBarText = ViewBindings.findChildViewById(rootView, id);
            if (inBarText == null) {
                break missingId;
            }

            id = R.id.in_bar_text_small;
            TextView inBarTextSmall = ViewBindings.findChildViewById(rootView, id);
            if (inBarTextSmall == null) {
                break missingId;
            }

            id = R.id.iv_play_store;
            ImageView ivPlayStore = ViewBindings.findChildViewById(rootView, id);
            if (ivPlayStore == null) {
                break missingId;
            }

            id = R.id.rl_hint_layout;
            ConstraintLayout rlHintLayout = ViewBindings.findChildViewById(rootView, id);
            if (rlHintLayout == null) {
                break missingId;
            }

            // A root that is not a ConstraintLayout fails this cast with ClassCastException.
            return new AppFragListItemBinding((ConstraintLayout) rootView, barImage, clNetflix,
                    inBarText, inBarTextSmall, ivPlayStore, rlHintLayout);
        }
        // The numeric id is converted to its resource name so the message shows which view is
        // missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
