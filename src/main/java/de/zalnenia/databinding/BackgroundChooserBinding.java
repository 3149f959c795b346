/*
 * Holds typed references to the background chooser layout: its root RelativeLayout, which also
 * serves as dialogBackground, and the GridView inside it. Both inflate overloads end in bind, so a
 * layout that lacks the grid fails the same way whether it was inflated here or elsewhere.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class BackgroundChooserBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout dialogBackground;

  @NonNull
  public final GridView gridview;

  private BackgroundChooserBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout dialogBackground, @NonNull GridView gridview) {
    this.rootView = rootView;
    this.dialogBackground = dialogBackground;
    this.gridview = gridview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BackgroundChooserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BackgroundChooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach set to false so the inflater can still build layout params
    // from it; attaching happens below, and attachToParent true with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.background_chooser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BackgroundChooserBinding bind(@NonNull View rootView) {
    // Look up each required child view; the first missing one is reported by its id.
    RelativeLayout dialogBackground = (RelativeLayout) rootView;

    // The root cast above runs first, so a root that is not a RelativeLayout fails with
    // ClassCastException before the grid is looked up.
    int id;
    missingId: {
      GridView gridview = ViewBindings.findChildViewById(rootView, R.id.gridview);
      if (gridview == null) {
        id = R.id.gridview;
        break missingId;
      }

      return new BackgroundChooserBinding((RelativeLayout) rootView, dialogBackground, gridview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
