/*
 * Wraps the interval_progress_section layout, a RelativeLayout root with a divider, an icon, a
 * value text, a section bar and two inner RelativeLayout containers. inflate builds the tree and
 * calls bind. bind checks the six ids in order and either builds the binding with all of them or
 * throws for the first missing one.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class IntervalProgressSectionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Held as a plain View, so a view of any class with this id passes the lookup.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final ImageView intervalIcon;

  @NonNull
  public final TextView intervalValue;

  @NonNull
  public final LinearLayout sectionBar;

  @NonNull
  public final RelativeLayout sectionBarContainer;

  @NonNull
  public final RelativeLayout valueContainer;

  private IntervalProgressSectionBinding(@NonNull RelativeLayout rootView, @NonNull View divider,
      @NonNull ImageView intervalIcon, @NonNull TextView intervalValue,
      @NonNull LinearLayout sectionBar, @NonNull RelativeLayout sectionBarContainer,
      @NonNull RelativeLayout valueContainer) {
    this.rootView = rootView;
    this.divider = divider;
    this.intervalIcon = intervalIcon;
    this.intervalValue = intervalValue;
    this.sectionBar = sectionBar;
    this.sectionBarContainer = sectionBarContainer;
    this.valueContainer = valueContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IntervalProgressSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IntervalProgressSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When a parent is given it only supplies layout params here, and attaching, if asked for, is
    // done by addView below.
    View root = inflater.inflate(R.layout.interval_progress_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IntervalProgressSectionBinding bind(@NonNull View rootView) {
    int id;
    // The label shares the name missingId with the String declared after the block. Labels and
    // variables live in separate namespaces, so both compile.
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.interval_icon;
      ImageView intervalIcon = ViewBindings.findChildViewById(rootView, id);
      if (intervalIcon == null) {
        break missingId;
      }

      id = R.id.interval_value;
      TextView intervalValue = ViewBindings.findChildViewById(rootView, id);
      if (intervalValue == null) {
        break missingId;
      }

      id = R.id.sectionBar;
      LinearLayout sectionBar = ViewBindings.findChildViewById(rootView, id);
      if (sectionBar == null) {
        break missingId;
      }

      id = R.id.sectionBarContainer;
      RelativeLayout sectionBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (sectionBarContainer == null) {
        break missingId;
      }

      id = R.id.value_container;
      RelativeLayout valueContainer = ViewBindings.findChildViewById(rootView, id);
      if (valueContainer == null) {
        break missingId;
      }

      // The root is cast, not looked up, so a root of another class passes every child lookup and
      // then fails here with ClassCastException.
      return new IntervalProgressSectionBinding((RelativeLayout) rootView, divider, intervalIcon,
          intervalValue, sectionBar, sectionBarContainer, valueContainer);
    }
    // Example: with divider and interval_icon present and interval_value absent, the block breaks
    // with id set to R.id.interval_value, and that name ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
