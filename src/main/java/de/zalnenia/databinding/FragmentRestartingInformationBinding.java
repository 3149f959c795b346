/*
 * Binds the restarting-information layout's RelativeLayout root, its calibration image and its two
 * text views to final fields. inflate creates the view tree and hands it to bind, which looks up
 * calibration_image, instructions and textView in that order and throws a NullPointerException
 * naming the first one that is missing.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class FragmentRestartingInformationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView calibrationImage;

  @NonNull
  public final TextView instructions;

  @NonNull
  public final TextView textView;

  /**
   * Reached only from bind, once all three views are known to be non-null.
   */
  private FragmentRestartingInformationBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView calibrationImage, @NonNull TextView instructions,
      @NonNull TextView textView) {
    this.rootView = rootView;
    this.calibrationImage = calibrationImage;
    this.instructions = instructions;
    this.textView = textView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRestartingInformationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true; with attachToParent false it only
   * supplies layout params during inflation.
   */
  @NonNull
  public static FragmentRestartingInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_restarting_information, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRestartingInformationBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be named in the exception.
    int id;
    // A null lookup breaks to the throw after the block while id still holds the id being
    // searched, for example R.id.instructions when only the image was found.
    missingId: {
      id = R.id.calibration_image;
      ImageView calibrationImage = ViewBindings.findChildViewById(rootView, id);
      if (calibrationImage == null) {
        break missingId;
      }

      id = R.id.instructions;
      TextView instructions = ViewBindings.findChildViewById(rootView, id);
      if (instructions == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // Throws ClassCastException if the top view of the layout is not a RelativeLayout.
      return new FragmentRestartingInformationBinding((RelativeLayout) rootView, calibrationImage,
          instructions, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
