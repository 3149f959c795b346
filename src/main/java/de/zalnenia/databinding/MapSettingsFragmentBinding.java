/*
 * Wraps an inflated map_settings_fragment view tree whose root is a RelativeLayout, exposing a
 * DialogHeader and a MultiBannerTable from the app's custom view classes, plus the root again as
 * dialogBackground. Either inflate method builds the tree and passes its root to bind, which casts
 * the root, looks up the two custom views by id and throws a NullPointerException naming the first
 * one missing. Each lookup's result is typed as the custom class, so a view with the right id but
 * another class fails when it is assigned.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;
import de.zalnenia.frontend.custumviews.DialogHeader;
import de.zalnenia.frontend.custumviews.MultiBannerTable;

/**
 * <b>File:</b> MapSettingsFragmentBinding.java
 * <p>
 * <b>Description:</b> View binding for map_settings_fragment.xml.
 */
public final class MapSettingsFragmentBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * The root itself, assigned in bind from the cast rootView; it is not a separate child.
     */
    @NonNull
    public final RelativeLayout dialogBackground;

    @NonNull
    public final DialogHeader dialogHeader;

    @NonNull
    public final MultiBannerTable multiBannerTable;

    private MapSettingsFragmentBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout dialogBackground,
                                       @NonNull DialogHeader dialogHeader,
                                       @NonNull MultiBannerTable multiBannerTable) {
        this.rootView = rootView;
        this.dialogBackground = dialogBackground;
        this.dialogHeader = dialogHeader;
        this.multiBannerTable = multiBannerTable;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MapSettingsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates with attachToRoot false and adds the root to parent only when attachToParent is
     * true, so parent must then be non-null.
     */
    @NonNull
    public static MapSettingsFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                     boolean attachToParent) {
        View root = inflater.inflate(R.layout.map_settings_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MapSettingsFragmentBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            RelativeLayout dialogBackground = (RelativeLayout) rootView;

            // Records the id before searching, so a null result can break out of the labeled block
            // and be reported by name.
            id = R.id.dialogHeader;
            DialogHeader dialogHeader = ViewBindings.findChildViewById(rootView, id);
            if (dialogHeader == null) {
                break missingId;
            }

            id = R.id.multiBannerTable;
            MultiBannerTable multiBannerTable = ViewBindings.findChildViewById(rootView, id);
            if (multiBannerTable == null) {
                break missingId;
            }

            // Reached only when both custom views were found; the root is passed twice, as
            // rootView and as dialogBackground.
            return new MapSettingsFragmentBinding((RelativeLayout) rootView, dialogBackground, dialogHeader,
                    multiBannerTable);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
