/*
 * Wraps an inflated map_info__debug_fragment view tree: a RecyclerView, several text views, a
 * login message container and the shared button bar, held as a nested MapInfoButtonLayoutBinding.
 * Either inflate method builds the tree and passes its root to bind, which looks up the children
 * in a fixed order, stops at the first absent one and throws a NullPointerException naming its id.
 * The button bar is bound by handing its found view to MapInfoButtonLayoutBinding.bind, so its own
 * children must be present as well. The fields rootView and rowingBottomLinearLayout refer to the
 * same root object.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

/**
 * <b>File:</b> MapInfoDebugFragmentBinding.java
 * <p>
 * <b>Description:</b> View binding for map_info__debug_fragment.xml.
 */
public final class MapInfoDebugFragmentBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final RecyclerView debugRecyclerView;

    @NonNull
    public final TextView debugUser;

    @NonNull
    public final TextView logInForNamesTv;

    @NonNull
    public final LinearLayout loginInfoMess;

    /**
     * Nested binding for the included button bar; its fields reach the views inside the bar, which
     * this class does not look up itself.
     */
    @NonNull
    public final MapInfoButtonLayoutBinding mapButtonBar;

    @NonNull
    public final TextView mapLoginText;

    @NonNull
    public final TextView noConnectionInfo;

    /**
     * Not a separate child: bind assigns the cast root to this field, so it is the same object as
     * rootView.
     */
    @NonNull
    public final RelativeLayout rowingBottomLinearLayout;

    private MapInfoDebugFragmentBinding(@NonNull RelativeLayout rootView,
                                        @NonNull RecyclerView debugRecyclerView, @NonNull TextView debugUser,
                                        @NonNull TextView logInForNamesTv, @NonNull LinearLayout loginInfoMess,
                                        @NonNull MapInfoButtonLayoutBinding mapButtonBar,
                                        @NonNull TextView mapLoginText, @NonNull TextView noConnectionInfo,
                                        @NonNull RelativeLayout rowingBottomLinearLayout) {
        this.rootView = rootView;
        this.debugRecyclerView = debugRecyclerView;
        this.debugUser = debugUser;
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
    public static MapInfoDebugFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates with attachToRoot false and adds the root to parent only when attachToParent is
     * true; in that case parent must be non-null, since addView is called on it.
     */
    @NonNull
    public static MapInfoDebugFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                      boolean attachToParent) {
        View root = inflater.inflate(R.layout.map_info__debug_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MapInfoDebugFragmentBinding bind(@NonNull View rootView) {
        // Records the id being looked up, so a failed lookup can break out of the labeled block
        // and report which view was absent.
        int id;
        missingId:
        {
            id = R.id.debug_recyclerView;
            RecyclerView debugRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (debugRecyclerView == null) {
                break missingId;
            }

            id = R.id.debug_user;
            TextView debugUser = ViewBindings.findChildViewById(rootView, id);
            if (debugUser == null) {
                break missingId;
            }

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
            // Kept as a plain View because it only serves as the root for the nested bind, which
            // does its own lookups and casts.
            View mapButtonBar = ViewBindings.findChildViewById(rootView, id);
            if (mapButtonBar == null) {
                break missingId;
            }
            // If the bar lacks one of its own children, this call throws with that child's id, and
            // the remaining lookups below never run.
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

            // No lookup is made for this field; it reuses the root, so it can never be the reason
            // bind fails.
            RelativeLayout rowingBottomLinearLayout = (RelativeLayout) rootView;

            return new MapInfoDebugFragmentBinding((RelativeLayout) rootView, debugRecyclerView, debugUser,
                    logInForNamesTv, loginInfoMess, binding_mapButtonBar, mapLoginText, noConnectionInfo,
                    rowingBottomLinearLayout);
        }
        // Turns the numeric id left by the failed lookup into its resource name for the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
