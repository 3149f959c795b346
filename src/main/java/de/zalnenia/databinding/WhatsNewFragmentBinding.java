/*
 * Gives typed handles for the what's-new screen: a background LinearLayout, a DialogHeader and a
 * subheader text inside a RelativeLayout root. inflate builds whats_new_fragment and passes its
 * root to bind. bind resolves the three children and reports the first missing one by resource
 * name. backgroundLayout and getRoot return the same RelativeLayout.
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
import de.zalnenia.frontend.custumviews.DialogHeader;

public final class WhatsNewFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout background;

  /**
   * Same object as rootView. bind takes it by casting the root.
   */
  @NonNull
  public final RelativeLayout backgroundLayout;

  @NonNull
  public final DialogHeader dialogHeader;

  @NonNull
  public final TextView subheader;

  private WhatsNewFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout background, @NonNull RelativeLayout backgroundLayout,
      @NonNull DialogHeader dialogHeader, @NonNull TextView subheader) {
    this.rootView = rootView;
    this.background = background;
    this.backgroundLayout = backgroundLayout;
    this.dialogHeader = dialogHeader;
    this.subheader = subheader;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WhatsNewFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the screen detached, with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WhatsNewFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the parent only supplies layout params. A true attachToParent
    // needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.whats_new_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WhatsNewFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.background;
      LinearLayout background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      // The cast sits between lookups. A root that is not a RelativeLayout throws
      // ClassCastException here, before dialogHeader and subheader are checked.
      RelativeLayout backgroundLayout = (RelativeLayout) rootView;

      id = R.id.dialogHeader;
      // The lookup is typed as DialogHeader. A view with this id but of another class throws
      // ClassCastException rather than producing null.
      DialogHeader dialogHeader = ViewBindings.findChildViewById(rootView, id);
      if (dialogHeader == null) {
        break missingId;
      }

      id = R.id.subheader;
      TextView subheader = ViewBindings.findChildViewById(rootView, id);
      if (subheader == null) {
        break missingId;
      }

      return new WhatsNewFragmentBinding((RelativeLayout) rootView, background, backgroundLayout,
          dialogHeader, subheader);
    }
    // Example: if subheader is absent, id holds R.id.subheader, and the message ends with that
    // id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
