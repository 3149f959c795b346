/*
 * Wraps an inflated map_info_window view tree whose root is a LinearLayout, exposing a marker
 * title, description and image plus the root again as markerBackground. Either inflate method
 * builds the tree and passes its root to bind, which looks up the three children by id in a fixed
 * order and throws a NullPointerException naming the first one that is absent. The root is cast to
 * LinearLayout before any lookup, so a root of another class fails with ClassCastException before
 * the children are checked.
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
 * <b>File:</b> MapInfoWindowBinding.java
 * <p>
 * <b>Description:</b> View binding for map_info_window.xml.
 */
public final class MapInfoWindowBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Same object as rootView: bind assigns the cast root to this field instead of looking up a
     * child.
     */
    @NonNull
    public final LinearLayout markerBackground;

    @NonNull
    public final TextView markerDesc;

    @NonNull
    public final ImageView markerImage;

    @NonNull
    public final TextView markerTitle;

    private MapInfoWindowBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout markerBackground,
                                 @NonNull TextView markerDesc, @NonNull ImageView markerImage,
                                 @NonNull TextView markerTitle) {
        this.rootView = rootView;
        this.markerBackground = markerBackground;
        this.markerDesc = markerDesc;
        this.markerImage = markerImage;
        this.markerTitle = markerTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MapInfoWindowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates with attachToRoot false and adds the root to parent only when attachToParent is
     * true, which then needs a non-null parent for addView.
     */
    @NonNull
    public static MapInfoWindowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                               boolean attachToParent) {
        View root = inflater.inflate(R.layout.map_info_window, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MapInfoWindowBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            // This cast runs first, so a root that is not a LinearLayout fails before any id
            // lookup.
            LinearLayout markerBackground = (LinearLayout) rootView;

            id = R.id.marker_desc;
            TextView markerDesc = ViewBindings.findChildViewById(rootView, id);
            if (markerDesc == null) {
                break missingId;
            }

            id = R.id.marker_image;
            ImageView markerImage = ViewBindings.findChildViewById(rootView, id);
            if (markerImage == null) {
                break missingId;
            }

            id = R.id.marker_title;
            TextView markerTitle = ViewBindings.findChildViewById(rootView, id);
            if (markerTitle == null) {
                break missingId;
            }

            // Reached only after all three lookups succeeded; markerBackground and the first
            // argument are the same root object.
            return new MapInfoWindowBinding((LinearLayout) rootView, markerBackground, markerDesc, markerImage,
                    markerTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
