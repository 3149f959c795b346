/*
 * Gives typed access to the views of the fragment_ergo_device_selection layout: a description
 * TextView, three LinearLayout holders and three ImageButtons under a LinearLayout root. inflate
 * builds the layout and passes the root to bind, which looks up six children by ID and reuses the
 * root for deviceSelectionView, so rootView and deviceSelectionView refer to the same object. bind
 * throws NullPointerException naming the first ID, in lookup order, that is not found. All fields
 * are final once the private constructor sets them.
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

public final class FragmentErgoDeviceSelectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView descriptionTextSelector;

  /**
   * Set from the root rather than from an ID lookup, so it needs no null check and can never be
   * the view reported as missing. The root must be a LinearLayout, or the cast in bind throws
   * ClassCastException.
   */
  @NonNull
  public final LinearLayout deviceSelectionView;

  @NonNull
  public final LinearLayout holderEight;

  @NonNull
  public final LinearLayout holderEightPro;

  @NonNull
  public final LinearLayout holderEightPro2019;

  @NonNull
  public final ImageButton ibEight;

  @NonNull
  public final ImageButton ibEightPro;

  @NonNull
  public final ImageButton ibEightPro2019;

  private FragmentErgoDeviceSelectionBinding(@NonNull LinearLayout rootView,
      @NonNull TextView descriptionTextSelector, @NonNull LinearLayout deviceSelectionView,
      @NonNull LinearLayout holderEight, @NonNull LinearLayout holderEightPro,
      @NonNull LinearLayout holderEightPro2019, @NonNull ImageButton ibEight,
      @NonNull ImageButton ibEightPro, @NonNull ImageButton ibEightPro2019) {
    this.rootView = rootView;
    this.descriptionTextSelector = descriptionTextSelector;
    this.deviceSelectionView = deviceSelectionView;
    this.holderEight = holderEight;
    this.holderEightPro = holderEightPro;
    this.holderEightPro2019 = holderEightPro2019;
    this.ibEight = ibEight;
    this.ibEightPro = ibEightPro;
    this.ibEightPro2019 = ibEightPro2019;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentErgoDeviceSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentErgoDeviceSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters, and attaching happens through addView, so parent
    // must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_ergo_device_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentErgoDeviceSelectionBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order, and each null result breaks out with id left at the failing ID.
    // For example, with ibEight absent, the first four lookups succeed, id becomes R.id.ibEight,
    // and the exception names ibEight; the last two buttons are never searched.
    missingId: {
      id = R.id.description_text_selector;
      TextView descriptionTextSelector = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextSelector == null) {
        break missingId;
      }

      // The root view itself is the device selection view.
      LinearLayout deviceSelectionView = (LinearLayout) rootView;

      id = R.id.holderEight;
      LinearLayout holderEight = ViewBindings.findChildViewById(rootView, id);
      if (holderEight == null) {
        break missingId;
      }

      id = R.id.holderEightPro;
      LinearLayout holderEightPro = ViewBindings.findChildViewById(rootView, id);
      if (holderEightPro == null) {
        break missingId;
      }

      id = R.id.holderEightPro2019;
      LinearLayout holderEightPro2019 = ViewBindings.findChildViewById(rootView, id);
      if (holderEightPro2019 == null) {
        break missingId;
      }

      id = R.id.ibEight;
      ImageButton ibEight = ViewBindings.findChildViewById(rootView, id);
      if (ibEight == null) {
        break missingId;
      }

      id = R.id.ibEightPro;
      ImageButton ibEightPro = ViewBindings.findChildViewById(rootView, id);
      if (ibEightPro == null) {
        break missingId;
      }

      id = R.id.ibEightPro2019;
      ImageButton ibEightPro2019 = ViewBindings.findChildViewById(rootView, id);
      if (ibEightPro2019 == null) {
        break missingId;
      }

      return new FragmentErgoDeviceSelectionBinding((LinearLayout) rootView,
          descriptionTextSelector, deviceSelectionView, holderEight, holderEightPro,
          holderEightPro2019, ibEight, ibEightPro, ibEightPro2019);
    }
    // getResourceName converts the numeric ID into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
