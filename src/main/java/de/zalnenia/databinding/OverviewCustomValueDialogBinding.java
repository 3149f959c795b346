/*
 * Binds the overview_custom_value_dialog layout, a RelativeLayout root containing a LinearLayout
 * content area and a DialogHeader. inflate passes the fresh root to bind. bind finds
 * content_layout, casts the root, then finds dialogHeader1, throwing a NullPointerException that
 * names the first missing id. The root is available both from getRoot() and as dialogBackground.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;
import de.zalnenia.frontend.custumviews.DialogHeader;

public final class OverviewCustomValueDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout contentLayout;

  /**
   * Same object as rootView.
   */
  @NonNull
  public final RelativeLayout dialogBackground;

  @NonNull
  public final DialogHeader dialogHeader1;

  private OverviewCustomValueDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout contentLayout, @NonNull RelativeLayout dialogBackground,
      @NonNull DialogHeader dialogHeader1) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.dialogBackground = dialogBackground;
    this.dialogHeader1 = dialogHeader1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OverviewCustomValueDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OverviewCustomValueDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the layout's own root for bind; parent must be non-null
    // when attachToParent is true, as addView is called on it.
    View root = inflater.inflate(R.layout.overview_custom_value_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OverviewCustomValueDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.content_layout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      // The cast sits between the two lookups. A missing content_layout is reported even when the
      // root is of the wrong class, but a missing dialogHeader1 is reported only when the root is
      // a RelativeLayout.
      RelativeLayout dialogBackground = (RelativeLayout) rootView;

      id = R.id.dialogHeader1;
      DialogHeader dialogHeader1 = ViewBindings.findChildViewById(rootView, id);
      if (dialogHeader1 == null) {
        break missingId;
      }

      return new OverviewCustomValueDialogBinding((RelativeLayout) rootView, contentLayout,
          dialogBackground, dialogHeader1);
    }
    // id is whichever of the two ids was assigned last before the break, so the message names the
    // lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
