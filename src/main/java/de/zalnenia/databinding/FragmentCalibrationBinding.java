/*
 * Binds the views of the calibration fragment layout to typed public fields under a FrameLayout
 * root, including one DialogHeader custom view. The inflate overloads inflate the layout and pass
 * it to bind. bind looks up six children by id in a fixed order. It constructs the binding only
 * after all six are found, and otherwise throws naming the first missing id, so callers never see
 * a null field.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;
import de.zalnenia.frontend.custumviews.DialogHeader;

public final class FragmentCalibrationBinding implements ViewBinding {
  /**
   * bind casts the supplied view to FrameLayout, so a root of another type fails with
   * ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RelativeLayout calibratingView;

  @NonNull
  public final ImageView calibrationImage;

  @NonNull
  public final DialogHeader dialogHeader1;

  @NonNull
  public final TextView instructions;

  @NonNull
  public final ImageView progressBarImage;

  @NonNull
  public final TextView textView;

  private FragmentCalibrationBinding(@NonNull FrameLayout rootView,
      @NonNull RelativeLayout calibratingView, @NonNull ImageView calibrationImage,
      @NonNull DialogHeader dialogHeader1, @NonNull TextView instructions,
      @NonNull ImageView progressBarImage, @NonNull TextView textView) {
    this.rootView = rootView;
    this.calibratingView = calibratingView;
    this.calibrationImage = calibrationImage;
    this.dialogHeader1 = dialogHeader1;
    this.instructions = instructions;
    this.progressBarImage = progressBarImage;
    this.textView = textView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCalibrationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCalibrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false in every case; for attachToParent true, the next step adds the
    // view, and that step fails with NullPointerException on a null parent.
    View root = inflater.inflate(R.layout.fragment_calibration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCalibrationBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup so that a break leaves it on the first absent view; for
    // example, if dialogHeader1 and textView are both missing, the message names dialogHeader1.
    missingId: {
      id = R.id.calibrating_view;
      RelativeLayout calibratingView = ViewBindings.findChildViewById(rootView, id);
      if (calibratingView == null) {
        break missingId;
      }

      id = R.id.calibration_image;
      ImageView calibrationImage = ViewBindings.findChildViewById(rootView, id);
      if (calibrationImage == null) {
        break missingId;
      }

      id = R.id.dialogHeader1;
      // findChildViewById has a generic return type, so the result is assigned straight to the
      // custom DialogHeader type; it returns null if no view under the root has this id.
      DialogHeader dialogHeader1 = ViewBindings.findChildViewById(rootView, id);
      if (dialogHeader1 == null) {
        break missingId;
      }

      id = R.id.instructions;
      TextView instructions = ViewBindings.findChildViewById(rootView, id);
      if (instructions == null) {
        break missingId;
      }

      id = R.id.progressBarImage;
      ImageView progressBarImage = ViewBindings.findChildViewById(rootView, id);
      if (progressBarImage == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      return new FragmentCalibrationBinding((FrameLayout) rootView, calibratingView,
          calibrationImage, dialogHeader1, instructions, progressBarImage, textView);
    }
    // getResourceName converts the numeric id into its package:type/name form so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
