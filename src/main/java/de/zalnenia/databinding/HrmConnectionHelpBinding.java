/*
 * Binds the hrm_connection_help layout, whose root RelativeLayout is exposed both as the root and
 * as background, plus one header view found by id. inflate builds the tree and calls bind; bind
 * either returns a fully filled instance or throws.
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

public final class HrmConnectionHelpBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Not a child view but the root itself, so background == getRoot().
   */
  @NonNull
  public final RelativeLayout background;

  @NonNull
  public final DialogHeader dialogHeader;

  private HrmConnectionHelpBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout background, @NonNull DialogHeader dialogHeader) {
    this.rootView = rootView;
    this.background = background;
    this.dialogHeader = dialogHeader;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HrmConnectionHelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HrmConnectionHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here. Attaching is done below, so the returned
    // root is the inflated view and not the parent; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.hrm_connection_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HrmConnectionHelpBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // A cast with no lookup, so it cannot fail as a missing id. A root of another class throws
      // ClassCastException at once, before the header is looked up.
      RelativeLayout background = (RelativeLayout) rootView;

      // The only id checked, so it is the only name the exception below can ever carry.
      id = R.id.dialogHeader;
      DialogHeader dialogHeader = ViewBindings.findChildViewById(rootView, id);
      if (dialogHeader == null) {
        break missingId;
      }

      return new HrmConnectionHelpBinding((RelativeLayout) rootView, background, dialogHeader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
