/*
 * Binds the trophy_detail_dialog layout: a RelativeLayout root, a nested bubbleLayout, an
 * ImageButton, an ImageView and four TextViews. inflate creates the tree and passes it to bind.
 * bind checks seven child IDs in order and then reuses the root itself as trophyDetailLayout. Any
 * missing child stops construction with a NullPointerException naming that ID.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class TrophyDetailDialogBinding implements ViewBinding {
    @NonNull private final RelativeLayout rootView;

    /**
     * Found as a descendant of the root, so it is distinct from rootView and trophyDetailLayout,
     * which are one and the same object.
     */
    @NonNull public final RelativeLayout bubbleLayout;

    @NonNull public final ImageButton closeBtn;

    @NonNull public final TextView descriptionText;

    @NonNull public final TextView header;

    @NonNull public final ImageView imageView1;

    @NonNull public final TextView processText;

    @NonNull public final TextView trophyCoins;

    /**
     * Alias of the root view, set in bind without any lookup.
     */
    @NonNull public final RelativeLayout trophyDetailLayout;

    private TrophyDetailDialogBinding(@NonNull RelativeLayout rootView,
            @NonNull RelativeLayout bubbleLayout, @NonNull ImageButton closeBtn,
            @NonNull TextView descriptionText, @NonNull TextView header,
            @NonNull ImageView imageView1, @NonNull TextView processText,
            @NonNull TextView trophyCoins, @NonNull RelativeLayout trophyDetailLayout) {
        this.rootView = rootView;
        this.bubbleLayout = bubbleLayout;
        this.closeBtn = closeBtn;
        this.descriptionText = descriptionText;
        this.header = header;
        this.imageView1 = imageView1;
        this.processText = processText;
        this.trophyCoins = trophyCoins;
        this.trophyDetailLayout = trophyDetailLayout;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TrophyDetailDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TrophyDetailDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached, then added by hand when attachToParent is true, which needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.trophy_detail_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TrophyDetailDialogBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in field order, and each ID goes into id before its search, so a break
        // reports the right name.
        missingId: {
            id = R.id.bubbleLayout;
            RelativeLayout bubbleLayout = ViewBindings.findChildViewById(rootView, id);
            if (bubbleLayout == null) {
                break missingId;
            }

            id = R.id.closeBtn;
            // Typed as ImageButton; a view with this ID of another type fails with
            // ClassCastException rather than the missing-ID message.
            ImageButton closeBtn = ViewBindings.findChildViewById(rootView, id);
            if (closeBtn == null) {
                break missingId;
            }

            id = R.id.description_text;
            TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
            if (descriptionText == null) {
                break missingId;
            }

            id = R.id.header;
            TextView header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }

            id = R.id.imageView1;
            ImageView imageView1 = ViewBindings.findChildViewById(rootView, id);
            if (imageView1 == null) {
                break missingId;
            }

            id = R.id.process_text;
            TextView processText = ViewBindings.findChildViewById(rootView, id);
            if (processText == null) {
                break missingId;
            }

            id = R.id.trophy_coins;
            TextView trophyCoins = ViewBindings.findChildViewById(rootView, id);
            if (trophyCoins == null) {
                break missingId;
            }

            // This cast comes after all seven lookups, so a root of the wrong type surfaces only
            // once every child has been found; rootView then appears twice in the constructor
            // call.
            RelativeLayout trophyDetailLayout = (RelativeLayout) rootView;

            return new TrophyDetailDialogBinding((RelativeLayout) rootView, bubbleLayout, closeBtn,
                    descriptionText, header, imageView1, processText, trophyCoins,
                    trophyDetailLayout);
        }
        // If header and trophy_coins are both missing, description_text passes and header breaks
        // out first, so the message names header.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
