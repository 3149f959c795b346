/*
 * Gives typed access to the fourteen child views of apps_layout and its root RelativeLayout. Among
 * them are a RecyclerView, a progress bar with its container and label, and a set of cl- and
 * tv-prefixed views. Both inflate overloads inflate detached, attach by hand when asked, and pass
 * the root to bind. bind resolves every child in a fixed order and throws on the first absent one,
 * so a returned binding has no null fields. Views are not configured here; callers work with the
 * fields after binding.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

/**
 * ViewBinding for the apps_layout layout
 */

public final class AppsLayoutBinding implements ViewBinding {
    /**
     * Root of the layout, handed out only through getRoot.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final RelativeLayout clChrome;

    @NonNull
    public final RelativeLayout clErgoUpdater;

    @NonNull
    public final RelativeLayout clHome;

    @NonNull
    public final RelativeLayout clNetflix;

    @NonNull
    public final RelativeLayout clYoutube;

    @NonNull
    public final ProgressBar progress;

    @NonNull
    public final ConstraintLayout progressLayoutApps;

    @NonNull
    public final TextView progressText;

    @NonNull
    public final RecyclerView rvAppsFrag;

    /**
     * Declared as RelativeLayout despite the tv prefix, as are tvErgoUpdater, tvNetflix and
     * tvYoutube. Only tvHomeScreen is a TextView, so code that treats these fields alike must
     * respect the declared types.
     */
    @NonNull
    public final RelativeLayout tvChrome;

    @NonNull
    public final RelativeLayout tvErgoUpdater;

    @NonNull
    public final TextView tvHomeScreen;

    @NonNull
    public final RelativeLayout tvNetflix;

    @NonNull
    public final RelativeLayout tvYoutube;

    /**
     * Only bind calls this, and only after every lookup has returned a view. Many parameters share
     * the RelativeLayout type, so argument order must be kept exactly in step with the call in
     * bind.
     */
    private AppsLayoutBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout clChrome,
                              @NonNull RelativeLayout clErgoUpdater, @NonNull RelativeLayout clHome,
                              @NonNull RelativeLayout clNetflix, @NonNull RelativeLayout clYoutube,
                              @NonNull ProgressBar progress,
                              @NonNull ConstraintLayout progressLayoutApps,
                              @NonNull TextView progressText, @NonNull RecyclerView rvAppsFrag,
                              @NonNull RelativeLayout tvChrome,
                              @NonNull RelativeLayout tvErgoUpdater, @NonNull TextView tvHomeScreen,
                              @NonNull RelativeLayout tvNetflix, @NonNull RelativeLayout tvYoutube) {
        this.rootView = rootView;
        this.clChrome = clChrome;
        this.clErgoUpdater = clErgoUpdater;
        this.clHome = clHome;
        this.clNetflix = clNetflix;
        this.clYoutube = clYoutube;
        this.progress = progress;
        this.progressLayoutApps = progressLayoutApps;
        this.progressText = progressText;
        this.rvAppsFrag = rvAppsFrag;
        this.tvChrome = tvChrome;
        this.tvErgoUpdater = tvErgoUpdater;
        this.tvHomeScreen = tvHomeScreen;
        this.tvNetflix = tvNetflix;
        this.tvYoutube = tvYoutube;
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }
    @NonNull
    public static AppsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Shortcut for inflating with no parent and no attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AppsLayoutBinding inflate(@NonNull LayoutInflater inflater,
                                            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here. The parent, when given, only provides layout params,
        // and attaching happens below through addView, which requires a non-null parent.
        View root = inflater.inflate(R.layout.apps_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AppsLayoutBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run from clChrome to tvYoutube, and each writes id first, so a break out of this
        // block leaves id at the first missing view and skips the rest. If clHome is absent, for
        // example, only clChrome and clErgoUpdater have been found and the message names clHome.
        missingId: {
            id = R.id.clChrome;
            RelativeLayout clChrome = ViewBindings.findChildViewById(rootView, id);
            if (clChrome == null) {
                break missingId;
            }

            id = R.id.clErgoUpdater;
            RelativeLayout clErgoUpdater = ViewBindings.findChildViewById(rootView, id);
            if (clErgoUpdater == null) {
                break missingId;
            }

            id = R.id.clHome;
            RelativeLayout clHome = ViewBindings.findChildViewById(rootView, id);
            if (clHome == null) {
                break missingId;
            }

            // The same id is bound as a ConstraintLayout in AppFragListItemBinding. The type here
            // comes from the variable, so a ConstraintLayout in this layout would fail with
            // ClassCastException.
            id = R.id.clNetflix;
            RelativeLayout clNetflix = ViewBindings.findChildViewById(rootView, id);
            if (clNetflix == null) {
                break missingId;
            }

            id = R.id.clYoutube;
            RelativeLayout clYoutube = ViewBindings.findChildViewById(rootView, id);
            if (clYoutube == null) {
                break missingId;
            }

            id = R.id.progress;
            ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }

            id = R.id.progressLayoutApps;
            ConstraintLayout progressLayoutApps = ViewBindings.findChildViewById(rootView, id);
            if (progressLayoutApps == null) {
                break missingId;
            }

            id = R.id.progressText;
            TextView progressText = ViewBindings.findChildViewById(rootView, id);
            if (progressText == null) {
                break missingId;
            }

            // RecyclerView comes from androidx, so the layout must use that class for this
            // assignment to succeed.
            id = R.id.rvAppsFrag;
            RecyclerView rvAppsFrag = ViewBindings.findChildViewById(rootView, id);
            if (rvAppsFrag == null) {
                break missingId;
            }

            id = R.id.tvChrome;
            RelativeLayout tvChrome = ViewBindings.findChildViewById(rootView, id);
            if (tvChrome == null) {
                break missingId;
            }

            id = R.id.tvErgoUpdater;
            RelativeLayout tvErgoUpdater = ViewBindings.findChildViewById(rootView, id);
            if (tvErgoUpdater == null) {
                break missingId;
            }

            id = R.id.tvHomeScreen;
            TextView tvHomeScreen = ViewBindings.findChildViewById(rootView, id);
            if (tvHomeScreen == null) {
                break missingId;
            }

            id = R.id.tvNetflix;
            RelativeLayout tvNetflix = ViewBindings.findChildViewById(rootView, id);
            if (tvNetflix == null) {
                break missingId;
            }

            id = R.id.tvYoutube;
            RelativeLayout tvYoutube = ViewBindings.findChildViewById(rootView, id);
            if (tvYoutube == null) {
                break missingId;
            }

            // Casting the root throws ClassCastException if the top view of apps_layout is not a
            // RelativeLayout.
            return new AppsLayoutBinding((RelativeLayout) rootView, clChrome, clErgoUpdater, clHome,
                    clNetflix, clYoutube, progress, progressLayoutApps, progressText, rvAppsFrag,
                    tvChrome, tvErgoUpdater, tvHomeScreen, tvNetflix, tvYoutube);
        }
        // Runs only after a break; the id is turned into its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
