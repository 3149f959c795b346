/*
 * Holds typed references to the views of the fragment_scope_sensor layout. Either inflate overload
 * produces the layout's root and passes it to bind. bind resolves nineteen child views by id in a
 * fixed order, uses the root itself as mainContainer, and hands everything to the private
 * constructor. The object is built only after every lookup succeeds, so all public fields are
 * non-null. The first absent id instead ends bind with an exception naming that id.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import de.zalnenia.R;

public final class FragmentScopeSensorBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot. The same object is also exposed through
   * mainContainer.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonEncoder;

  /**
   * Bound to the id button_encoder_, not button_encoder; the two fields come from separate
   * lookups.
   */
  @NonNull
  public final Button buttonEncoder1;

  @NonNull
  public final Button buttonFly;

  @NonNull
  public final Button buttonHandle;

  @NonNull
  public final LinearLayout buttonLayout;

  @NonNull
  public final Button buttonNameScreenshot;

  @NonNull
  public final Button buttonScreenshot;

  @NonNull
  public final Button buttonTabTest;

  @NonNull
  public final CheckBox cbAutoSs;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final EditText etImgName;

  /**
   * Same object as rootView, so any change made through this field applies to the whole layout
   * root.
   */
  @NonNull
  public final ConstraintLayout mainContainer;

  @NonNull
  public final Button motor3;

  @NonNull
  public final Button motor4;

  @NonNull
  public final Button motorFly;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final ConstraintLayout progressContainer;

  @NonNull
  public final Spinner spinnerInterval;

  @NonNull
  public final TextView tvFilterValues;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Private, so instances come only from bind. The references are stored without checks, relying
   * on bind having rejected nulls.
   */
  private FragmentScopeSensorBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonEncoder, @NonNull Button buttonEncoder1, @NonNull Button buttonFly,
      @NonNull Button buttonHandle, @NonNull LinearLayout buttonLayout,
      @NonNull Button buttonNameScreenshot, @NonNull Button buttonScreenshot,
      @NonNull Button buttonTabTest, @NonNull CheckBox cbAutoSs, @NonNull ConstraintLayout container,
      @NonNull EditText etImgName, @NonNull ConstraintLayout mainContainer, @NonNull Button motor3,
      @NonNull Button motor4, @NonNull Button motorFly, @NonNull ProgressBar progress,
      @NonNull ConstraintLayout progressContainer, @NonNull Spinner spinnerInterval,
      @NonNull TextView tvFilterValues, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.buttonEncoder = buttonEncoder;
    this.buttonEncoder1 = buttonEncoder1;
    this.buttonFly = buttonFly;
    this.buttonHandle = buttonHandle;
    this.buttonLayout = buttonLayout;
    this.buttonNameScreenshot = buttonNameScreenshot;
    this.buttonScreenshot = buttonScreenshot;
    this.buttonTabTest = buttonTabTest;
    this.cbAutoSs = cbAutoSs;
    this.container = container;
    this.etImgName = etImgName;
    this.mainContainer = mainContainer;
    this.motor3 = motor3;
    this.motor4 = motor4;
    this.motorFly = motorFly;
    this.progress = progress;
    this.progressContainer = progressContainer;
    this.spinnerInterval = spinnerInterval;
    this.tvFilterValues = tvFilterValues;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentScopeSensorBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the caller must attach the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentScopeSensorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout's own root, which bind needs. Attaching
    // happens separately below.
    View root = inflater.inflate(R.layout.fragment_scope_sensor, parent, false);
    // attachToParent true requires a non-null parent; with a null parent the addView call throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each id in declaration order among the descendants of rootView. A null result breaks
   * out of the labeled block, leaving id set to the view that was not found. A found view of the
   * wrong type throws ClassCastException on assignment.
   */
  @NonNull
  public static FragmentScopeSensorBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    missingId: {
      id = R.id.button_encoder;
      Button buttonEncoder = ViewBindings.findChildViewById(rootView, id);
      if (buttonEncoder == null) {
        break missingId;
      }

      id = R.id.button_encoder_;
      Button buttonEncoder1 = ViewBindings.findChildViewById(rootView, id);
      if (buttonEncoder1 == null) {
        break missingId;
      }

      id = R.id.button_fly;
      Button buttonFly = ViewBindings.findChildViewById(rootView, id);
      if (buttonFly == null) {
        break missingId;
      }

      id = R.id.button_handle;
      Button buttonHandle = ViewBindings.findChildViewById(rootView, id);
      if (buttonHandle == null) {
        break missingId;
      }

      id = R.id.buttonLayout;
      LinearLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayout == null) {
        break missingId;
      }

      id = R.id.button_name_screenshot;
      Button buttonNameScreenshot = ViewBindings.findChildViewById(rootView, id);
      if (buttonNameScreenshot == null) {
        break missingId;
      }

      id = R.id.button_screenshot;
      Button buttonScreenshot = ViewBindings.findChildViewById(rootView, id);
      if (buttonScreenshot == null) {
        break missingId;
      }

      id = R.id.button_tab_test;
      Button buttonTabTest = ViewBindings.findChildViewById(rootView, id);
      if (buttonTabTest == null) {
        break missingId;
      }

      id = R.id.cb_auto_ss;
      CheckBox cbAutoSs = ViewBindings.findChildViewById(rootView, id);
      if (cbAutoSs == null) {
        break missingId;
      }

      id = R.id.container;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.et_img_name;
      EditText etImgName = ViewBindings.findChildViewById(rootView, id);
      if (etImgName == null) {
        break missingId;
      }

      // Taken from rootView rather than looked up, because findChildViewById searches only below
      // the given view and cannot return the root itself. This cast runs before the motor3 lookup.
      // A root that is not a ConstraintLayout therefore fails with ClassCastException even if
      // later ids are missing.
      ConstraintLayout mainContainer = (ConstraintLayout) rootView;

      id = R.id.motor3;
      Button motor3 = ViewBindings.findChildViewById(rootView, id);
      if (motor3 == null) {
        break missingId;
      }

      id = R.id.motor4;
      Button motor4 = ViewBindings.findChildViewById(rootView, id);
      if (motor4 == null) {
        break missingId;
      }

      id = R.id.motor_fly;
      Button motorFly = ViewBindings.findChildViewById(rootView, id);
      if (motorFly == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.progressContainer;
      ConstraintLayout progressContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressContainer == null) {
        break missingId;
      }

      id = R.id.spinner_interval;
      Spinner spinnerInterval = ViewBindings.findChildViewById(rootView, id);
      if (spinnerInterval == null) {
        break missingId;
      }

      id = R.id.tv_filter_values;
      TextView tvFilterValues = ViewBindings.findChildViewById(rootView, id);
      if (tvFilterValues == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Reached only after all nineteen lookups succeed. The root appears twice in the result,
      // once as rootView and once as mainContainer.
      return new FragmentScopeSensorBinding((ConstraintLayout) rootView, buttonEncoder, buttonEncoder1,
          buttonFly, buttonHandle, buttonLayout, buttonNameScreenshot, buttonScreenshot, buttonTabTest,
          cbAutoSs, container, etImgName, mainContainer, motor3, motor4, motorFly, progress,
          progressContainer, spinnerInterval, tvFilterValues, viewPager);
    }
    // Worked case: every view through et_img_name exists but motor3 does not. id holds
    // R.id.motor3, the message ends with id/motor3, and motor4 onward are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
