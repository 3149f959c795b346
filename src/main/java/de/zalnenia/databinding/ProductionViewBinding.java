/*
 * Binds the production_view layout, whose root must be a LinearLayout, to two Buttons, two
 * ImageViews and the root, which is also exposed as productionInterface. inflate builds the tree
 * and passes its root to bind. bind looks up four children by id in order and throws a
 * NullPointerException that names the first one missing.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class ProductionViewBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same object as productionInterface.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button forceStepperDown;

  @NonNull
  public final Button forceStepperUp;

  /**
   * Not found by id; bind assigns the root view itself.
   */
  @NonNull
  public final LinearLayout productionInterface;

  @NonNull
  public final ImageView stepperLeftOk;

  @NonNull
  public final ImageView stepperRightOk;

  private ProductionViewBinding(@NonNull LinearLayout rootView, @NonNull Button forceStepperDown,
      @NonNull Button forceStepperUp, @NonNull LinearLayout productionInterface,
      @NonNull ImageView stepperLeftOk, @NonNull ImageView stepperRightOk) {
    this.rootView = rootView;
    this.forceStepperDown = forceStepperDown;
    this.forceStepperUp = forceStepperUp;
    this.productionInterface = productionInterface;
    this.stepperLeftOk = stepperLeftOk;
    this.stepperRightOk = stepperRightOk;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProductionViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates detached and adds the root itself when attachToParent is true, in which case parent
   * must be non-null. bind therefore always gets the layout root.
   */
  @NonNull
  public static ProductionViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.production_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view tree carrying the four ids. A view of the wrong class under one of them
   * throws a ClassCastException on assignment.
   */
  @NonNull
  public static ProductionViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    missingId: {
      id = R.id.force_stepper_down;
      Button forceStepperDown = ViewBindings.findChildViewById(rootView, id);
      if (forceStepperDown == null) {
        break missingId;
      }

      id = R.id.force_stepper_up;
      Button forceStepperUp = ViewBindings.findChildViewById(rootView, id);
      if (forceStepperUp == null) {
        break missingId;
      }

      // This cast runs after both force_stepper lookups. A root that is not a LinearLayout throws
      // a ClassCastException here only if both buttons exist; otherwise the missing-view error is
      // raised first.
      LinearLayout productionInterface = (LinearLayout) rootView;

      id = R.id.stepper_left_ok;
      ImageView stepperLeftOk = ViewBindings.findChildViewById(rootView, id);
      if (stepperLeftOk == null) {
        break missingId;
      }

      id = R.id.stepper_right_ok;
      ImageView stepperRightOk = ViewBindings.findChildViewById(rootView, id);
      if (stepperRightOk == null) {
        break missingId;
      }

      return new ProductionViewBinding((LinearLayout) rootView, forceStepperDown, forceStepperUp,
          productionInterface, stepperLeftOk, stepperRightOk);
    }
    // For example, if stepper_left_ok exists but stepper_right_ok does not, id holds
    // R.id.stepper_right_ok when the break arrives, and the message ends with that resource's full
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
