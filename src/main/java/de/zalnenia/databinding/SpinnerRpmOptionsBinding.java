/*
 * Inflates the spinner_rpm_options layout, whose only view is a TextView, and exposes it both as
 * the binding root and as textViewOption. bind needs no id lookups, only a null check and casts.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.zalnenia.R;

public final class SpinnerRpmOptionsBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView textViewOption;

  private SpinnerRpmOptionsBinding(@NonNull TextView rootView, @NonNull TextView textViewOption) {
    this.rootView = rootView;
    this.textViewOption = textViewOption;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerRpmOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpinnerRpmOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.spinner_rpm_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerRpmOptionsBinding bind(@NonNull View rootView) {
    // bind has no id lookups that would fail on null, so it checks directly and names the argument
    // in the message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The option text is the root view itself, so textViewOption and getRoot return the same
    // TextView. A root of another type fails here with a ClassCastException.
    TextView textViewOption = (TextView) rootView;

    return new SpinnerRpmOptionsBinding((TextView) rootView, textViewOption);
  }
}
