/*
 * Holds typed references to the views of the check_update_fragment layout, so callers reach each
 * widget through a field instead of repeated id lookups. Either inflate overload builds the layout
 * and hands its root to bind. bind resolves nine child views by id, treats the root itself as the
 * dialog background, and throws with the missing view's resource name if any lookup returns null.
 * Every field is final and set once in the private constructor, so a binding only exists when all
 * required views were found.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;
import de.zalnenia.frontend.custumviews.MultiBannerTable;

public final class CheckUpdateFragmentBinding implements ViewBinding {
  /**
   * The inflated root; dialogBackground refers to this same object, because bind casts the root
   * rather than searching for it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final CheckBox cbAutoUpdate;

  @NonNull
  public final RelativeLayout dialogBackground;

  @NonNull
  public final LinearLayout linearLayout4;

  @NonNull
  public final MultiBannerTable multiBannerTable;

  @NonNull
  public final RelativeLayout progressContainer;

  @NonNull
  public final RelativeLayout softwareBubbles;

  @NonNull
  public final ProgressBar softwareProgress;

  @NonNull
  public final TextView softwareTvMessage;

  @NonNull
  public final TextView softwareTvlast;

  /**
   * Private so that instances come only from bind, which has already checked every view argument
   * for null.
   */
  private CheckUpdateFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull Button cancelButton, @NonNull CheckBox cbAutoUpdate,
      @NonNull RelativeLayout dialogBackground, @NonNull LinearLayout linearLayout4,
      @NonNull MultiBannerTable multiBannerTable, @NonNull RelativeLayout progressContainer,
      @NonNull RelativeLayout softwareBubbles, @NonNull ProgressBar softwareProgress,
      @NonNull TextView softwareTvMessage, @NonNull TextView softwareTvlast) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.cbAutoUpdate = cbAutoUpdate;
    this.dialogBackground = dialogBackground;
    this.linearLayout4 = linearLayout4;
    this.multiBannerTable = multiBannerTable;
    this.progressContainer = progressContainer;
    this.softwareBubbles = softwareBubbles;
    this.softwareProgress = softwareProgress;
    this.softwareTvMessage = softwareTvMessage;
    this.softwareTvlast = softwareTvlast;
  }

  /**
   * Returns the root with its concrete RelativeLayout type, narrowing the View return type
   * declared by ViewBinding.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CheckUpdateFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CheckUpdateFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the inflater returns the layout's own root rather than the
    // parent; the parent still supplies layout params, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.check_update_fragment, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CheckUpdateFragmentBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Labeled block: a failed lookup breaks out to the error path below, and full success returns
    // from inside, so the code after the block runs only when a view is missing.
    missingId: {
      // Lookups run in this fixed order and stop at the first miss; if both cb_auto_update and
      // software_tvlast are absent, only cb_auto_update is reported.
      id = R.id.cancel_button;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.cb_auto_update;
      CheckBox cbAutoUpdate = ViewBindings.findChildViewById(rootView, id);
      if (cbAutoUpdate == null) {
        break missingId;
      }

      // The root is cast instead of looked up because findChildViewById searches only the root's
      // children; a root that is not a RelativeLayout throws ClassCastException here.
      RelativeLayout dialogBackground = (RelativeLayout) rootView;

      id = R.id.linearLayout4;
      LinearLayout linearLayout4 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout4 == null) {
        break missingId;
      }

      id = R.id.multiBannerTable;
      MultiBannerTable multiBannerTable = ViewBindings.findChildViewById(rootView, id);
      if (multiBannerTable == null) {
        break missingId;
      }

      id = R.id.progress_container;
      RelativeLayout progressContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressContainer == null) {
        break missingId;
      }

      id = R.id.software_bubbles;
      RelativeLayout softwareBubbles = ViewBindings.findChildViewById(rootView, id);
      if (softwareBubbles == null) {
        break missingId;
      }

      id = R.id.software_progress;
      ProgressBar softwareProgress = ViewBindings.findChildViewById(rootView, id);
      if (softwareProgress == null) {
        break missingId;
      }

      id = R.id.software_tvMessage;
      TextView softwareTvMessage = ViewBindings.findChildViewById(rootView, id);
      if (softwareTvMessage == null) {
        break missingId;
      }

      id = R.id.software_tvlast;
      TextView softwareTvlast = ViewBindings.findChildViewById(rootView, id);
      if (softwareTvlast == null) {
        break missingId;
      }

      // The same root object is passed both as rootView and as dialogBackground.
      return new CheckUpdateFragmentBinding((RelativeLayout) rootView, cancelButton, cbAutoUpdate,
          dialogBackground, linearLayout4, multiBannerTable, progressContainer, softwareBubbles,
          softwareProgress, softwareTvMessage, softwareTvlast);
    }
    // getResourceName turns the integer id into a readable name of the form package:type/entry, so
    // the message names the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
