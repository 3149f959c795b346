/*
 * Binds the heart_rate_monitor_result layout: a RelativeLayout root containing text views, a
 * progress bar, an image view and a LinearLayout. Both inflate overloads lead into bind, which
 * resolves six children by id and fails on the first one missing. The root itself is stored both
 * as rootView and as relativeLayout1. Fields are final and set once, so an instance stays tied to
 * the view tree it was built from.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class HeartRateMonitorResultBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView companynameView;

  @NonNull
  public final ProgressBar connectingSpinner;

  @NonNull
  public final LinearLayout horizontalContainer;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView macView;

  @NonNull
  public final TextView nameView;

  /**
   * Same object as rootView; bind assigns the root here instead of searching for it.
   */
  @NonNull
  public final RelativeLayout relativeLayout1;

  @NonNull
  public final TextView tvSectionTitle;

  private HeartRateMonitorResultBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView companynameView, @NonNull ProgressBar connectingSpinner,
      @NonNull LinearLayout horizontalContainer, @NonNull ImageView imageView,
      @NonNull TextView macView, @NonNull TextView nameView,
      @NonNull RelativeLayout relativeLayout1, @NonNull TextView tvSectionTitle) {
    this.rootView = rootView;
    this.companynameView = companynameView;
    this.connectingSpinner = connectingSpinner;
    this.horizontalContainer = horizontalContainer;
    this.imageView = imageView;
    this.macView = macView;
    this.nameView = nameView;
    this.relativeLayout1 = relativeLayout1;
    this.tvSectionTitle = tvSectionTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeartRateMonitorResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent lends layout params during inflation only; addView attaches the root afterward when
   * attachToParent is true, which then needs a non-null parent.
   */
  @NonNull
  public static HeartRateMonitorResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.heart_rate_monitor_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeartRateMonitorResultBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its id.
    int id;
    // id tracks the id just looked up, and the error path below relies on it to name the missing
    // view.
    missingId: {
      id = R.id.companyname_view;
      TextView companynameView = ViewBindings.findChildViewById(rootView, id);
      if (companynameView == null) {
        break missingId;
      }

      id = R.id.connectingSpinner;
      ProgressBar connectingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (connectingSpinner == null) {
        break missingId;
      }

      id = R.id.horizontal_container;
      LinearLayout horizontalContainer = ViewBindings.findChildViewById(rootView, id);
      if (horizontalContainer == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.mac_view;
      TextView macView = ViewBindings.findChildViewById(rootView, id);
      if (macView == null) {
        break missingId;
      }

      id = R.id.name_view;
      TextView nameView = ViewBindings.findChildViewById(rootView, id);
      if (nameView == null) {
        break missingId;
      }

      // The root is taken directly because findChildViewById does not match the root itself. The
      // cast throws ClassCastException here if the root is not a RelativeLayout, before
      // tvSectionTitle is looked up.
      RelativeLayout relativeLayout1 = (RelativeLayout) rootView;

      id = R.id.tvSectionTitle;
      TextView tvSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSectionTitle == null) {
        break missingId;
      }

      // The first argument and relativeLayout1 are the same view, so getRoot and relativeLayout1
      // always return one object.
      return new HeartRateMonitorResultBinding((RelativeLayout) rootView, companynameView,
          connectingSpinner, horizontalContainer, imageView, macView, nameView, relativeLayout1,
          tvSectionTitle);
    }
    // Example: if mac_view is absent but companyname_view through imageView were found, id is
    // R.id.mac_view and the message ends in id/mac_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
