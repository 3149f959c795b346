/*
 * Binds the fragment_waiting_for_device_boot_complete layout: a RelativeLayout root holding a
 * progress bar, a text view and an image view. The inflate overloads inflate this layout and pass
 * it to bind, which resolves the three children by id and throws if any is absent, so the
 * constructor only ever receives views that were found.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class FragmentWaitingForDeviceBootCompleteBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ProgressBar indeterminateBar;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final ImageView waitingForHardwareImage;

  /**
   * Private; bind is the only caller, and it reaches this only after all three lookups returned
   * non-null.
   */
  private FragmentWaitingForDeviceBootCompleteBinding(@NonNull RelativeLayout rootView,
      @NonNull ProgressBar indeterminateBar, @NonNull TextView textView2,
      @NonNull ImageView waitingForHardwareImage) {
    this.rootView = rootView;
    this.indeterminateBar = indeterminateBar;
    this.textView2 = textView2;
    this.waitingForHardwareImage = waitingForHardwareImage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWaitingForDeviceBootCompleteBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is used for layout params only; the root is added to it afterward when
   * attachToParent is true, which then needs a non-null parent.
   */
  @NonNull
  public static FragmentWaitingForDeviceBootCompleteBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_waiting_for_device_boot_complete, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWaitingForDeviceBootCompleteBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its id.
    int id;
    // Lookups run in the order indeterminateBar, textView2, waiting_for_hardware_image; when
    // several are missing, only the first in that order is named.
    missingId: {
      id = R.id.indeterminateBar;
      ProgressBar indeterminateBar = ViewBindings.findChildViewById(rootView, id);
      if (indeterminateBar == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.waiting_for_hardware_image;
      ImageView waitingForHardwareImage = ViewBindings.findChildViewById(rootView, id);
      if (waitingForHardwareImage == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout fails this cast with ClassCastException, after all
      // three lookups have already passed.
      return new FragmentWaitingForDeviceBootCompleteBinding((RelativeLayout) rootView,
          indeterminateBar, textView2, waitingForHardwareImage);
    }
    // getResourceName turns the numeric id into its resource name, for example one ending in
    // id/textView2, so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
