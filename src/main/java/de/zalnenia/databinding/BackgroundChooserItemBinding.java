/*
 * Holds typed references to one background chooser item: its RelativeLayout root and the ImageView
 * inside it. inflate creates the item layout and delegates to bind, which returns a binding only
 * when the image view is present under the root.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class BackgroundChooserItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imageHolder;

  private BackgroundChooserItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView imageHolder) {
    this.rootView = rootView;
    this.imageHolder = imageHolder;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BackgroundChooserItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BackgroundChooserItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent even though it is not attached here; with a null parent the
    // root's layout_ attributes are not applied.
    View root = inflater.inflate(R.layout.background_chooser_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BackgroundChooserItemBinding bind(@NonNull View rootView) {
    // Look up each required child view; the first missing one is reported by its id.
    int id;
    missingId: {
      ImageView imageHolder = ViewBindings.findChildViewById(rootView, R.id.image_holder);
      if (imageHolder == null) {
        id = R.id.image_holder;
        break missingId;
      }

      // The root is cast only here, after the lookup, so a root that holds the image but is not a
      // RelativeLayout throws ClassCastException.
      return new BackgroundChooserItemBinding((RelativeLayout) rootView, imageHolder);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
