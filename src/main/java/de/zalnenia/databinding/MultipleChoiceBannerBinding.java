/*
 * Wraps an inflated multiple_choice_banner view tree whose root is a RelativeLayout, exposing an
 * icon, a bar text, an inner background layout, a notification count text and an options
 * container, plus the root again as dialogBackground. Either inflate method builds the tree and
 * passes its root to bind, which casts the root, then looks up the five children in a fixed order.
 * The first absent child stops the lookups and makes bind throw a NullPointerException naming that
 * id, so an instance exists only when every field was found.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

/**
 * <b>File:</b> MultipleChoiceBannerBinding.java
 * <p>
 * <b>Description:</b> View binding for multiple_choice_banner.xml.
 */
public final class MultipleChoiceBannerBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Same object as rootView; bind assigns the cast root here instead of finding a child.
     */
    @NonNull
    public final RelativeLayout dialogBackground;

    @NonNull
    public final ImageView iconView;

    @NonNull
    public final TextView inBarText;

    @NonNull
    public final RelativeLayout multiWhiteBackground;

    @NonNull
    public final TextView notificationNumber;

    @NonNull
    public final LinearLayout optionsHolder;

    private MultipleChoiceBannerBinding(@NonNull RelativeLayout rootView,
                                        @NonNull RelativeLayout dialogBackground, @NonNull ImageView iconView,
                                        @NonNull TextView inBarText,
                                        @NonNull RelativeLayout multiWhiteBackground,
                                        @NonNull TextView notificationNumber,
                                        @NonNull LinearLayout optionsHolder) {
        this.rootView = rootView;
        this.dialogBackground = dialogBackground;
        this.iconView = iconView;
        this.inBarText = inBarText;
        this.multiWhiteBackground = multiWhiteBackground;
        this.notificationNumber = notificationNumber;
        this.optionsHolder = optionsHolder;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MultipleChoiceBannerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates with attachToRoot false and adds the root to parent only when attachToParent is
     * true, so parent must then be non-null for addView.
     */
    @NonNull
    public static MultipleChoiceBannerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                      boolean attachToParent) {
        View root = inflater.inflate(R.layout.multiple_choice_banner, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MultipleChoiceBannerBinding bind(@NonNull View rootView) {
        // Holds the id of the current lookup; breaking out of the labeled block on a null result
        // leaves it pointing at the absent view, so the first missing id in lookup order is
        // reported.
        int id;
        missingId:
        {
            // Cast before any lookup, so a root of another class fails with ClassCastException
            // before the children are checked.
            RelativeLayout dialogBackground = (RelativeLayout) rootView;

            id = R.id.icon_view;
            ImageView iconView = ViewBindings.findChildViewById(rootView, id);
            if (iconView == null) {
                break missingId;
            }

            id = R.id.in_bar_text;
            TextView inBarText = ViewBindings.findChildViewById(rootView, id);
            if (inBarText == null) {
                break missingId;
            }

            id = R.id.multi_white_background;
            RelativeLayout multiWhiteBackground = ViewBindings.findChildViewById(rootView, id);
            if (multiWhiteBackground == null) {
                break missingId;
            }

            id = R.id.notification_number;
            TextView notificationNumber = ViewBindings.findChildViewById(rootView, id);
            if (notificationNumber == null) {
                break missingId;
            }

            id = R.id.options_holder;
            LinearLayout optionsHolder = ViewBindings.findChildViewById(rootView, id);
            if (optionsHolder == null) {
                break missingId;
            }

            // Reached only after all five lookups succeeded; the root is passed both as rootView
            // and as dialogBackground.
            return new MultipleChoiceBannerBinding((RelativeLayout) rootView, dialogBackground, iconView, inBarText,
                    multiWhiteBackground, notificationNumber, optionsHolder);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
