/*
 * Holds typed references to the views of the fragment_test_sensor layout: three buttons and the
 * LinearLayout holding them, two ConstraintLayouts, a progress bar with its container, a text view
 * and a ViewPager2. Both inflate overloads lead into bind, which checks each child by id and
 * builds the binding only when every one is found. The root is exposed twice, through getRoot and
 * as mainContainer, because both hold the same ConstraintLayout.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import de.zalnenia.R;

public final class FragmentTestSensorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonEncoder;

  @NonNull
  public final Button buttonFly;

  @NonNull
  public final Button buttonHandle;

  @NonNull
  public final LinearLayout buttonLayout;

  @NonNull
  public final ConstraintLayout container;

  /**
   * Same object as rootView; bind assigns the root to it rather than searching for it.
   */
  @NonNull
  public final ConstraintLayout mainContainer;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final ConstraintLayout progressContainer;

  @NonNull
  public final TextView tvFilterValues;

  @NonNull
  public final ViewPager2 viewPager;

  private FragmentTestSensorBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonEncoder, @NonNull Button buttonFly, @NonNull Button buttonHandle,
      @NonNull LinearLayout buttonLayout, @NonNull ConstraintLayout container,
      @NonNull ConstraintLayout mainContainer, @NonNull ProgressBar progress,
      @NonNull ConstraintLayout progressContainer, @NonNull TextView tvFilterValues,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.buttonEncoder = buttonEncoder;
    this.buttonFly = buttonFly;
    this.buttonHandle = buttonHandle;
    this.buttonLayout = buttonLayout;
    this.container = container;
    this.mainContainer = mainContainer;
    this.progress = progress;
    this.progressContainer = progressContainer;
    this.tvFilterValues = tvFilterValues;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTestSensorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent supplies layout params only; the root is added to it afterward when attachToParent
   * is true, which then requires a non-null parent.
   */
  @NonNull
  public static FragmentTestSensorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_test_sensor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTestSensorBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its id.
    int id;
    // id always holds the id of the most recent lookup, so the error path below can name the view
    // that was missing.
    missingId: {
      id = R.id.button_encoder;
      Button buttonEncoder = ViewBindings.findChildViewById(rootView, id);
      if (buttonEncoder == null) {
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

      id = R.id.container;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // The root is used directly because findChildViewById looks only below the root and would
      // not find it. The cast throws ClassCastException at this point if the root is not a
      // ConstraintLayout, even before the progress, progressContainer, tvFilterValues and
      // viewPager lookups run.
      ConstraintLayout mainContainer = (ConstraintLayout) rootView;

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

      // The first and seventh arguments are both rootView cast to ConstraintLayout, so rootView
      // and mainContainer always refer to one view.
      return new FragmentTestSensorBinding((ConstraintLayout) rootView, buttonEncoder, buttonFly,
          buttonHandle, buttonLayout, container, mainContainer, progress, progressContainer,
          tvFilterValues, viewPager);
    }
    // Example: with viewPager absent after every earlier check passed, id is R.id.viewPager and
    // the message ends in id/viewPager.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
