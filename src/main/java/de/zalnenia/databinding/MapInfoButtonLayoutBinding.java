/*
 * Wraps an inflated map_info_button_layout view tree and exposes four of its child views as public
 * fields, so callers reach them without repeated id lookups. Construction follows one path: either
 * inflate method builds the tree and hands its root to bind, which finds each child by id in a
 * fixed order and only then calls the private constructor. A caller that already holds the tree,
 * such as a parent layout that includes this bar, calls bind directly. A missing child makes bind
 * throw a NullPointerException naming that id, so no instance is ever built with a null field.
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
 * <b>File:</b> MapInfoButtonLayoutBinding.java
 * <p>
 * <b>Description:</b> View binding for map_info_button_layout.xml.
 */
public final class MapInfoButtonLayoutBinding implements ViewBinding {
    /**
     * Root of the tree, typed as RelativeLayout because bind casts the passed view to that class;
     * a root of any other class fails there with ClassCastException.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView mapInfoUserCount;

    @NonNull
    public final LinearLayout mapSettingsBtn;

    @NonNull
    public final ImageView mapSettingsIcon;

    @NonNull
    public final TextView mapSettingsText;

    private MapInfoButtonLayoutBinding(@NonNull RelativeLayout rootView,
                                       @NonNull TextView mapInfoUserCount, @NonNull LinearLayout mapSettingsBtn,
                                       @NonNull ImageView mapSettingsIcon, @NonNull TextView mapSettingsText) {
        this.rootView = rootView;
        this.mapInfoUserCount = mapInfoUserCount;
        this.mapSettingsBtn = mapSettingsBtn;
        this.mapSettingsIcon = mapSettingsIcon;
        this.mapSettingsText = mapSettingsText;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent, so the inflated root gets no layout parameters from a container and is
     * attached nowhere.
     */
    @NonNull
    public static MapInfoButtonLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The layout is always inflated with attachToRoot false and added to parent by hand only when
     * attachToParent is true, so parent can supply layout parameters without being changed. With
     * attachToParent true, parent must be non-null, because addView is called on it.
     */
    @NonNull
    public static MapInfoButtonLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                     boolean attachToParent) {
        View root = inflater.inflate(R.layout.map_info_button_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MapInfoButtonLayoutBinding bind(@NonNull View rootView) {
        // Set before every lookup, so when a lookup returns null and the labeled block is left, id
        // still holds the view that was not found; lookups run in field order, so the first absent
        // one is reported.
        int id;
        missingId:
        {
            id = R.id.map_info_user_count;
            TextView mapInfoUserCount = ViewBindings.findChildViewById(rootView, id);
            if (mapInfoUserCount == null) {
                break missingId;
            }

            id = R.id.map_settings_btn;
            LinearLayout mapSettingsBtn = ViewBindings.findChildViewById(rootView, id);
            if (mapSettingsBtn == null) {
                break missingId;
            }

            id = R.id.map_settings_icon;
            ImageView mapSettingsIcon = ViewBindings.findChildViewById(rootView, id);
            if (mapSettingsIcon == null) {
                break missingId;
            }

            id = R.id.map_settings_text;
            TextView mapSettingsText = ViewBindings.findChildViewById(rootView, id);
            if (mapSettingsText == null) {
                break missingId;
            }

            // Reached only when all four lookups returned a view; the root cast happens here,
            // after the children were found.
            return new MapInfoButtonLayoutBinding((RelativeLayout) rootView, mapInfoUserCount, mapSettingsBtn,
                    mapSettingsIcon, mapSettingsText);
        }
        // The message carries the resource name rather than the number, e.g.
        // "de.zalnenia:id/map_settings_icon".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
