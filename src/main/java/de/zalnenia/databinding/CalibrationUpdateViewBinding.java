/*
 * Binds the calibration_update_view layout. bind finds each required child under the given root
 * and packs them into a binding whose public fields are all non-null; both inflate overloads
 * inflate the layout and then hand the root to bind. The root LinearLayout doubles as
 * resistanceOffsetInterface, so that field and getRoot() return the same object. A missing child
 * stops bind with a NullPointerException naming the first absent id in lookup order.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class CalibrationUpdateViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView calibrationHelperTVMax;

  @NonNull
  public final TextView calibrationHelperTVMin;

  @NonNull
  public final TextView calibrationHelperTextView;

  @NonNull
  public final Button decreaseResOffset;

  @NonNull
  public final Button increaseResOffset;

  /**
   * Not filled by a child lookup: bind stores the root view here, cast to LinearLayout.
   */
  @NonNull
  public final LinearLayout resistanceOffsetInterface;

  @NonNull
  public final ProgressBar upgradeProgress;

  private CalibrationUpdateViewBinding(@NonNull LinearLayout rootView,
      @NonNull TextView calibrationHelperTVMax, @NonNull TextView calibrationHelperTVMin,
      @NonNull TextView calibrationHelperTextView, @NonNull Button decreaseResOffset,
      @NonNull Button increaseResOffset, @NonNull LinearLayout resistanceOffsetInterface,
      @NonNull ProgressBar upgradeProgress) {
    this.rootView = rootView;
    this.calibrationHelperTVMax = calibrationHelperTVMax;
    this.calibrationHelperTVMin = calibrationHelperTVMin;
    this.calibrationHelperTextView = calibrationHelperTextView;
    this.decreaseResOffset = decreaseResOffset;
    this.increaseResOffset = increaseResOffset;
    this.resistanceOffsetInterface = resistanceOffsetInterface;
    this.upgradeProgress = upgradeProgress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CalibrationUpdateViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CalibrationUpdateViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached even when attaching, so the parent only supplies layout params. addView
    // below then attaches, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.calibration_update_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CalibrationUpdateViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id always holds the id being searched when a break happens, which is how the code after the
    // block knows which view was missing.
    missingId: {
      id = R.id.calibrationHelperTVMax;
      TextView calibrationHelperTVMax = ViewBindings.findChildViewById(rootView, id);
      if (calibrationHelperTVMax == null) {
        break missingId;
      }

      id = R.id.calibrationHelperTVMin;
      TextView calibrationHelperTVMin = ViewBindings.findChildViewById(rootView, id);
      if (calibrationHelperTVMin == null) {
        break missingId;
      }

      id = R.id.calibrationHelperTextView;
      TextView calibrationHelperTextView = ViewBindings.findChildViewById(rootView, id);
      if (calibrationHelperTextView == null) {
        break missingId;
      }

      id = R.id.decrease_res_offset;
      Button decreaseResOffset = ViewBindings.findChildViewById(rootView, id);
      if (decreaseResOffset == null) {
        break missingId;
      }

      id = R.id.increase_res_offset;
      Button increaseResOffset = ViewBindings.findChildViewById(rootView, id);
      if (increaseResOffset == null) {
        break missingId;
      }

      // Taken from the root without a search, so no id is set and no break can follow. A root that
      // is not a LinearLayout fails here with ClassCastException, after the five earlier lookups
      // have succeeded.
      LinearLayout resistanceOffsetInterface = (LinearLayout) rootView;

      id = R.id.upgrade_progress;
      ProgressBar upgradeProgress = ViewBindings.findChildViewById(rootView, id);
      if (upgradeProgress == null) {
        break missingId;
      }

      return new CalibrationUpdateViewBinding((LinearLayout) rootView, calibrationHelperTVMax,
          calibrationHelperTVMin, calibrationHelperTextView, decreaseResOffset, increaseResOffset,
          resistanceOffsetInterface, upgradeProgress);
    }
    // Resolves id to a name ending in :id/upgrade_progress, for example, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
