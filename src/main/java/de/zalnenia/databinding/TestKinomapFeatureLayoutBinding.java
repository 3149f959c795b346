/*
 * Wraps one inflated layout in an object holding its root ConstraintLayout and sixteen Button
 * children as final fields. The one-argument inflate delegates to the three-argument inflate,
 * which creates the view tree, attaches it if asked, and hands the root to bind. bind looks up
 * every child by resource ID and calls the private constructor only when all sixteen are found.
 * bind can also be called on a view tree inflated elsewhere. An instance holds nothing but these
 * references, and they never change after construction.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class TestKinomapFeatureLayoutBinding implements ViewBinding {
    /**
     * The same object that was passed to bind, typed as ConstraintLayout so getRoot can return it
     * without a cast.
     */
    @NonNull private final ConstraintLayout rootView;

    /**
     * Each public Button is assigned once, from a lookup in bind that succeeded, so none is null
     * after construction.
     */
    @NonNull public final Button currentResistance;

    @NonNull public final Button disableStreamRower;

    @NonNull public final Button disableStreamTrainingStatus;

    @NonNull public final Button enableStreamRower;

    @NonNull public final Button highResistance;

    @NonNull public final Button increaseResistance;

    @NonNull public final Button interfaceVersion;

    @NonNull public final Button lowResistance;

    @NonNull public final Button reduceResistance;

    @NonNull public final Button serialVersion;

    @NonNull public final Button setResistance;

    @NonNull public final Button startEmbeddedDebugKinomap;

    @NonNull public final Button startEmbeddedKinomap;

    @NonNull public final Button streamTrainingStatus;

    @NonNull public final Button trainingStatus;

    @NonNull public final Button tvCancel;

    /**
     * Private, so instances come only from bind, which has already checked every argument; the
     * constructor itself only copies references.
     */
    private TestKinomapFeatureLayoutBinding(@NonNull ConstraintLayout rootView,
            @NonNull Button currentResistance, @NonNull Button disableStreamRower,
            @NonNull Button disableStreamTrainingStatus, @NonNull Button enableStreamRower,
            @NonNull Button highResistance, @NonNull Button increaseResistance,
            @NonNull Button interfaceVersion, @NonNull Button lowResistance,
            @NonNull Button reduceResistance, @NonNull Button serialVersion,
            @NonNull Button setResistance, @NonNull Button startEmbeddedDebugKinomap,
            @NonNull Button startEmbeddedKinomap, @NonNull Button streamTrainingStatus,
            @NonNull Button trainingStatus, @NonNull Button tvCancel) {
        this.rootView = rootView;
        this.currentResistance = currentResistance;
        this.disableStreamRower = disableStreamRower;
        this.disableStreamTrainingStatus = disableStreamTrainingStatus;
        this.enableStreamRower = enableStreamRower;
        this.highResistance = highResistance;
        this.increaseResistance = increaseResistance;
        this.interfaceVersion = interfaceVersion;
        this.lowResistance = lowResistance;
        this.reduceResistance = reduceResistance;
        this.serialVersion = serialVersion;
        this.setResistance = setResistance;
        this.startEmbeddedDebugKinomap = startEmbeddedDebugKinomap;
        this.startEmbeddedKinomap = startEmbeddedKinomap;
        this.streamTrainingStatus = streamTrainingStatus;
        this.trainingStatus = trainingStatus;
        this.tvCancel = tvCancel;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Passing a null parent means the inflater has no parent to build LayoutParams from, so the
     * layout_ attributes on the XML root are not applied until the view is added somewhere.
     */
    @NonNull
    public static TestKinomapFeatureLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TestKinomapFeatureLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with attachToRoot false. The parent is still passed so its LayoutParams
        // type is used for the root, and attaching is done by hand below so the method gets back
        // the inflated root rather than the parent.
        View root = inflater.inflate(R.layout.test_kinomap_feature_layout, parent, false);
        // When attachToParent is true, parent must be non-null, or addView is called on null.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Checks the required children in field order. rootView must be a ConstraintLayout, or the
     * cast at construction throws ClassCastException.
     */
    @NonNull
    public static TestKinomapFeatureLayoutBinding bind(@NonNull View rootView) {
        // Holds the ID being looked up, so after a break it still names the view that was missing.
        int id;
        // The labeled block gives one failure exit: any null lookup breaks out to the error path
        // below, while success returns from inside the block.
        missingId: {
            id = R.id.current_resistance;
            // findChildViewById searches the descendants of rootView and returns null if no view
            // has the ID. The result is cast to Button, so a view of another class with this ID
            // throws ClassCastException instead of being reported as missing.
            Button currentResistance = ViewBindings.findChildViewById(rootView, id);
            if (currentResistance == null) {
                break missingId;
            }

            id = R.id.disable_stream_rower;
            Button disableStreamRower = ViewBindings.findChildViewById(rootView, id);
            if (disableStreamRower == null) {
                break missingId;
            }

            id = R.id.disable_stream_training_status;
            Button disableStreamTrainingStatus = ViewBindings.findChildViewById(rootView, id);
            if (disableStreamTrainingStatus == null) {
                break missingId;
            }

            id = R.id.enable_stream_rower;
            Button enableStreamRower = ViewBindings.findChildViewById(rootView, id);
            if (enableStreamRower == null) {
                break missingId;
            }

            id = R.id.high_resistance;
            Button highResistance = ViewBindings.findChildViewById(rootView, id);
            if (highResistance == null) {
                break missingId;
            }

            id = R.id.increase_resistance;
            Button increaseResistance = ViewBindings.findChildViewById(rootView, id);
            if (increaseResistance == null) {
                break missingId;
            }

            id = R.id.interface_version;
            Button interfaceVersion = ViewBindings.findChildViewById(rootView, id);
            if (interfaceVersion == null) {
                break missingId;
            }

            id = R.id.low_resistance;
            Button lowResistance = ViewBindings.findChildViewById(rootView, id);
            if (lowResistance == null) {
                break missingId;
            }

            id = R.id.reduce_resistance;
            Button reduceResistance = ViewBindings.findChildViewById(rootView, id);
            if (reduceResistance == null) {
                break missingId;
            }

            id = R.id.serial_version;
            Button serialVersion = ViewBindings.findChildViewById(rootView, id);
            if (serialVersion == null) {
                break missingId;
            }

            id = R.id.set_resistance;
            Button setResistance = ViewBindings.findChildViewById(rootView, id);
            if (setResistance == null) {
                break missingId;
            }

            id = R.id.start_embedded_debug_kinomap;
            Button startEmbeddedDebugKinomap = ViewBindings.findChildViewById(rootView, id);
            if (startEmbeddedDebugKinomap == null) {
                break missingId;
            }

            id = R.id.start_embedded_kinomap;
            Button startEmbeddedKinomap = ViewBindings.findChildViewById(rootView, id);
            if (startEmbeddedKinomap == null) {
                break missingId;
            }

            id = R.id.stream_training_status;
            Button streamTrainingStatus = ViewBindings.findChildViewById(rootView, id);
            if (streamTrainingStatus == null) {
                break missingId;
            }

            id = R.id.training_status;
            Button trainingStatus = ViewBindings.findChildViewById(rootView, id);
            if (trainingStatus == null) {
                break missingId;
            }

            id = R.id.tv_cancel;
            Button tvCancel = ViewBindings.findChildViewById(rootView, id);
            if (tvCancel == null) {
                break missingId;
            }

            // Reached only when all sixteen lookups returned non-null, and only here is the root
            // cast.
            return new TestKinomapFeatureLayoutBinding((ConstraintLayout) rootView, currentResistance,
                    disableStreamRower, disableStreamTrainingStatus, enableStreamRower,
                    highResistance, increaseResistance, interfaceVersion, lowResistance,
                    reduceResistance, serialVersion, setResistance, startEmbeddedDebugKinomap,
                    startEmbeddedKinomap, streamTrainingStatus, trainingStatus, tvCancel);
        }
        // Turns the numeric ID left in id into its resource name for the message. For example, if
        // only tv_cancel is absent, fifteen checks pass and the message names tv_cancel.
        String missingId = rootView.getResources().getResourceName(id);
        // Only the first missing ID in field order is reported, even when several views are
        // absent.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
