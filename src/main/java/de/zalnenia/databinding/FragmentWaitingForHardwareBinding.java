/*
 * Binds the fragment_waiting_for_hardware layout: a RelativeLayout root with two text views, an
 * image view and a button. Callers inflate through either inflate overload or hand an existing
 * tree to bind. bind finds the four children by id and creates the binding only if all of them are
 * present, throwing otherwise, so every public field of an instance is non-null.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class FragmentWaitingForHardwareBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final ImageView waitingForHardwareImage;

  @NonNull
  public final Button wontStartBtn;

  @NonNull
  public final TextView wontStartInfo;

  /**
   * Private so the only way in is bind, which has verified all four views before calling it.
   */
  private FragmentWaitingForHardwareBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView textView2, @NonNull ImageView waitingForHardwareImage,
      @NonNull Button wontStartBtn, @NonNull TextView wontStartInfo) {
    this.rootView = rootView;
    this.textView2 = textView2;
    this.waitingForHardwareImage = waitingForHardwareImage;
    this.wontStartBtn = wontStartBtn;
    this.wontStartInfo = wontStartInfo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWaitingForHardwareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only lends layout params during inflation; addView attaches the root afterward when
   * attachToParent is true, which requires parent to be non-null.
   */
  @NonNull
  public static FragmentWaitingForHardwareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_waiting_for_hardware, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWaitingForHardwareBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its id.
    int id;
    // Lookups run in the order textView2, waiting_for_hardware_image, wont_start_btn,
    // wont_start_info; the first one not found ends the block and is the one reported.
    missingId: {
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

      id = R.id.wont_start_btn;
      Button wontStartBtn = ViewBindings.findChildViewById(rootView, id);
      if (wontStartBtn == null) {
        break missingId;
      }

      id = R.id.wont_start_info;
      TextView wontStartInfo = ViewBindings.findChildViewById(rootView, id);
      if (wontStartInfo == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a RelativeLayout, which happens only
      // after every child was found.
      return new FragmentWaitingForHardwareBinding((RelativeLayout) rootView, textView2,
          waitingForHardwareImage, wontStartBtn, wontStartInfo);
    }
    // Example: if only wont_start_btn is missing, the first two lookups pass, id becomes
    // R.id.wont_start_btn, and the message ends in id/wont_start_btn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
