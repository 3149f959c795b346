/*
 * Wraps the rowing_viewpager_control_button layout, a LinearLayout holding an image and a text
 * view, so callers reach both children through typed fields instead of repeated lookups. Either
 * inflate overload builds the view tree and passes it to bind. bind resolves the children and
 * constructs the immutable instance. bind can also be called directly on a tree inflated
 * elsewhere.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class RowingViewpagerControlButtonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView viewpagerControlButtonImage;

  @NonNull
  public final TextView viewpagerControlButtonText;

  /**
   * Private, so every instance comes from bind, which has already checked that both children
   * exist.
   */
  private RowingViewpagerControlButtonBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView viewpagerControlButtonImage,
      @NonNull TextView viewpagerControlButtonText) {
    this.rootView = rootView;
    this.viewpagerControlButtonImage = viewpagerControlButtonImage;
    this.viewpagerControlButtonText = viewpagerControlButtonText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowingViewpagerControlButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes produce no LayoutParams, and the root stays
    // detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowingViewpagerControlButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching is done by addView below, so the
    // returned root is this layout itself rather than the parent, which inflate returns when it
    // attaches.
    View root = inflater.inflate(R.layout.rowing_viewpager_control_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowingViewpagerControlButtonBinding bind(@NonNull View rootView) {
    int id;
    // Children are looked up in order, and the first one missing breaks out with id still holding
    // its resource id, so the exception names exactly that view. For example, if the text view is
    // absent, id is R.id.viewpager_control_button_text when the block is left.
    missingId: {
      id = R.id.viewpager_control_button_image;
      ImageView viewpagerControlButtonImage = ViewBindings.findChildViewById(rootView, id);
      if (viewpagerControlButtonImage == null) {
        break missingId;
      }

      id = R.id.viewpager_control_button_text;
      TextView viewpagerControlButtonText = ViewBindings.findChildViewById(rootView, id);
      if (viewpagerControlButtonText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new RowingViewpagerControlButtonBinding((LinearLayout) rootView,
          viewpagerControlButtonImage, viewpagerControlButtonText);
    }
    // getResourceName gives the package:type/entry form and throws Resources.NotFoundException if
    // these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
