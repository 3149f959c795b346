/*
 * Binds the permissions fragment layout to fields for its description text, its OK image button
 * and a second text view, and also exposes its LinearLayout root as deviceSelectionView. inflate
 * builds the view tree and calls bind, which finds the three child ids in order and throws a
 * NullPointerException naming the first one that is missing.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class FragmentPermissionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView descriptionTextSelector;

  @NonNull
  public final LinearLayout deviceSelectionView;

  @NonNull
  public final ImageButton okButton;

  @NonNull
  public final TextView textView6;

  /**
   * Called only from bind; rootView and deviceSelectionView receive the same object.
   */
  private FragmentPermissionsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView descriptionTextSelector, @NonNull LinearLayout deviceSelectionView,
      @NonNull ImageButton okButton, @NonNull TextView textView6) {
    this.rootView = rootView;
    this.descriptionTextSelector = descriptionTextSelector;
    this.deviceSelectionView = deviceSelectionView;
    this.okButton = okButton;
    this.textView6 = textView6;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPermissionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true, since addView is called on it.
   */
  @NonNull
  public static FragmentPermissionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_permissions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPermissionsBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.description_text_selector;
      TextView descriptionTextSelector = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextSelector == null) {
        break missingId;
      }

      // The root itself serves as deviceSelectionView, so no lookup is made and id is not changed;
      // a root that is not a LinearLayout throws ClassCastException here, before okButton is
      // searched.
      LinearLayout deviceSelectionView = (LinearLayout) rootView;

      id = R.id.okButton;
      ImageButton okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.textView6;
      TextView textView6 = ViewBindings.findChildViewById(rootView, id);
      if (textView6 == null) {
        break missingId;
      }

      return new FragmentPermissionsBinding((LinearLayout) rootView, descriptionTextSelector,
          deviceSelectionView, okButton, textView6);
    }
    // Only the three child lookups can reach this; the message holds the resource name of the id
    // whose lookup came back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
