/*
 * Inflates the single_choice_item layout, whose only view is a RadioButton, and exposes it twice:
 * as the binding root and as radioButton1. bind does no id lookup, only a null check and casts.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.zalnenia.R;

public final class SingleChoiceItemBinding implements ViewBinding {
  @NonNull
  private final RadioButton rootView;

  @NonNull
  public final RadioButton radioButton1;

  private SingleChoiceItemBinding(@NonNull RadioButton rootView, @NonNull RadioButton radioButton1) {
    this.rootView = rootView;
    this.radioButton1 = radioButton1;
  }

  @Override
  @NonNull
  public RadioButton getRoot() {
    return rootView;
  }

  @NonNull
  public static SingleChoiceItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SingleChoiceItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.single_choice_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SingleChoiceItemBinding bind(@NonNull View rootView) {
    // There are no id lookups here that would fail on null, so the null check is done directly.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // radioButton1 is the root view, not a child, because this layout holds nothing else. Both
    // fields therefore point to the same RadioButton, and a root of another type throws a
    // ClassCastException.
    RadioButton radioButton1 = (RadioButton) rootView;

    return new SingleChoiceItemBinding((RadioButton) rootView, radioButton1);
  }
}
