/*
 * Binds the not_connecting_fragment layout, a RelativeLayout root holding a DialogHeader and a
 * MultiLineBubbleTable, to typed fields. inflate builds the tree and passes the new root to bind.
 * bind casts the root, looks up the two custom views, and throws if either is missing. The root is
 * stored twice, as rootView and as dialogBackgroundCalibration.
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
import de.zalnenia.frontend.custumviews.MultiLineBubbleTable;

public final class NotConnectingFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as rootView.
   */
  @NonNull
  public final RelativeLayout dialogBackgroundCalibration;

  @NonNull
  public final DialogHeader dialogHeader;

  @NonNull
  public final MultiLineBubbleTable multiLineBubbleTable1;

  private NotConnectingFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout dialogBackgroundCalibration, @NonNull DialogHeader dialogHeader,
      @NonNull MultiLineBubbleTable multiLineBubbleTable1) {
    this.rootView = rootView;
    this.dialogBackgroundCalibration = dialogBackgroundCalibration;
    this.dialogHeader = dialogHeader;
    this.multiLineBubbleTable1 = multiLineBubbleTable1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotConnectingFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotConnectingFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation; attaching happens separately so
    // bind gets the layout root, and parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.not_connecting_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotConnectingFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Each break leaves id set to the id just searched for; with dialogHeader present and
    // multiLineBubbleTable1 absent, the message names multiLineBubbleTable1.
    missingId: {
      // The cast comes before any lookup, so a root that is not a RelativeLayout fails with
      // ClassCastException even if both children exist.
      RelativeLayout dialogBackgroundCalibration = (RelativeLayout) rootView;

      id = R.id.dialogHeader;
      DialogHeader dialogHeader = ViewBindings.findChildViewById(rootView, id);
      if (dialogHeader == null) {
        break missingId;
      }

      id = R.id.multiLineBubbleTable1;
      MultiLineBubbleTable multiLineBubbleTable1 = ViewBindings.findChildViewById(rootView, id);
      if (multiLineBubbleTable1 == null) {
        break missingId;
      }

      return new NotConnectingFragmentBinding((RelativeLayout) rootView,
          dialogBackgroundCalibration, dialogHeader, multiLineBubbleTable1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
