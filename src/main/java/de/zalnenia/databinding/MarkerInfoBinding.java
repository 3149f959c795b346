/*
 * Wraps an inflated marker_info view tree: a LinearLayout root holding one text view for a marker
 * label. Either inflate method builds the tree and passes it to bind, which looks up the label and
 * throws a NullPointerException naming its id if it is absent.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

/**
 * <b>File:</b> MarkerInfoBinding.java
 * <p>
 * <b>Description:</b> View binding for marker_info.xml.
 */
public final class MarkerInfoBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView markerLabel;

    private MarkerInfoBinding(@NonNull LinearLayout rootView, @NonNull TextView markerLabel) {
        this.rootView = rootView;
        this.markerLabel = markerLabel;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MarkerInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates with attachToRoot false and adds the root to parent only when attachToParent is
     * true, which needs a non-null parent.
     */
    @NonNull
    public static MarkerInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                            boolean attachToParent) {
        View root = inflater.inflate(R.layout.marker_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MarkerInfoBinding bind(@NonNull View rootView) {
        // With a single child to find, the check is done inline and no labeled block is needed to
        // carry the failing id.
        int id = R.id.marker_label;
        TextView markerLabel = ViewBindings.findChildViewById(rootView, id);
        if (markerLabel == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The root is cast only after the label was found, so a missing label is reported before a
        // wrong root class.
        return new MarkerInfoBinding((LinearLayout) rootView, markerLabel);
    }
}
