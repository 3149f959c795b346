/*
 * Wraps an inflated map_info_fragment view tree: login text views, a login message container, a
 * no-connection text view and the shared button bar, held as a nested MapInfoButtonLayoutBinding.
 * Either inflate method creates the tree and gives its root to bind, which finds the children in a
 * fixed order and calls the private constructor only when all were found; otherwise it throws a
 * NullPointerException naming the first missing id. The button bar's own children are checked by
 * MapInfoButtonLayoutBinding.bind during that pass. Both rootView and rowingBottomLinearLayout
 * hold the same root object.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

/**
 * <b>File:</b> MapInfoFragmentBinding.java
 * <p>
 * <b>Description:</b> View binding for map_info_fragment.xml.
 */
public final class MapInfoFragmentBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView logInForNamesTv;

    @NonNull
    public final LinearLayout loginInfoMess;

    /**
     * Nested binding for the included button bar, giving access to the views inside it through its
     * own fields.
     */
    @NonNull
    public final MapInfoButtonLayoutBinding mapButtonBar;

    @NonNull
    public final TextView mapLoginText;

    @NonNull
    public final TextView noConnectionInfo;

    /**
     * Assigned the cast root in bind, so it is the same object as rootView rather than a child
     * view.
     */
    @NonNull
    public final RelativeLayout rowingBottomLinearLayout;

    private MapInfoFragmentBinding(@NonNull RelativeLayout rootView, @NonNull TextView logInForNamesTv,
                                   @NonNull LinearLayout loginInfoMess,
                                   @NonNull MapInfoButtonLayoutBinding mapButtonBar,
                                   @NonNull TextView mapLoginText, @NonNull TextView noConnectionInfo,
                                   @NonNull RelativeLayout rowingBottomLinearLayout) {
        this.rootView = rootView;
        this.logInForNamesTv = logInForNamesTv;
        this.loginInfoMess = loginInfoMess;
        this.mapButtonBar = mapButtonBar;
        this.mapLoginText = mapLoginText;
        this.noConnectionInfo = noConnectionInfo;
        this.rowingBottomLinearLayout = rowingBottomLinearLayout;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MapInfoFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates with attachToRoot false, then adds the root to parent only when attachToParent is
     * true; parent must then be non-null, as addView is called on it.
     */
    @NonNull
    public static MapInfoFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                 boolean attachToParent) {
        View root = inflater.inflate(R.layout.map_info_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MapInfoFragmentBinding bind(@NonNull View rootView) {
        // Holds the id of the current lookup, so that breaking out of the labeled block on a null
        // result leaves the absent view's id for the error message.
        int id;
        missingId:
        {
            id = R.id.log_in_for_names_tv;
            TextView logInForNamesTv = ViewBindings.findChildViewById(rootView, id);
            if (logInForNamesTv == null) {
                break missingId;
            }

            id = R.id.login_info_mess;
            LinearLayout loginInfoMess = ViewBindings.findChildViewById(rootView, id);
            if (loginInfoMess == null) {
                break missingId;
            }

            id = R.id.map_button_bar;
            // Looked up as a plain View and handed to the nested bind, which checks and casts the
            // bar's own children.
            View mapButtonBar = ViewBindings.findChildViewById(rootView, id);
            if (mapButtonBar == null) {
                break missingId;
            }
            // Throws with the bar's own missing id if one of its children is absent, before the
            // lookups below run.
            MapInfoButtonLayoutBinding binding_mapButtonBar = MapInfoButtonLayoutBinding.bind(mapButtonBar);

            id = R.id.map_login_text;
            TextView mapLoginText = ViewBindings.findChildViewById(rootView, id);
            if (mapLoginText == null) {
                break missingId;
            }

            id = R.id.no_connection_info;
            TextView noConnectionInfo = ViewBindings.findChildViewById(rootView, id);
            if (noConnectionInfo == null) {
                break missingId;
            }

            // Uses the root itself, so no lookup can fail for this field.
            RelativeLayout rowingBottomLinearLayout = (RelativeLayout) rootView;

            return new MapInfoFragmentBinding((RelativeLayout) rootView, logInForNamesTv, loginInfoMess,
                    binding_mapButtonBar, mapLoginText, noConnectionInfo, rowingBottomLinearLayout);
        }
        // Converts the id left by the failed lookup into its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
