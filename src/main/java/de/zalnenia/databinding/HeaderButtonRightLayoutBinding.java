/*
 * Wraps the header_button_right_layout layout, whose root view is itself a Button. The binding
 * therefore holds that one button under two names and needs no child lookups, so bind can only
 * fail on a null root or a root of another class.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.zalnenia.R;

public final class HeaderButtonRightLayoutBinding implements ViewBinding {
  @NonNull
  private final Button rootView;

  /**
   * Same object as rootView; bind passes the root in for both.
   */
  @NonNull
  public final Button rightBtn;

  private HeaderButtonRightLayoutBinding(@NonNull Button rootView, @NonNull Button rightBtn) {
    this.rootView = rootView;
    this.rightBtn = rightBtn;
  }

  @Override
  @NonNull
  public Button getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderButtonRightLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only supplies layout params; the button is added to it afterward when
   * attachToParent is true, which requires a non-null parent.
   */
  @NonNull
  public static HeaderButtonRightLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.header_button_right_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderButtonRightLayoutBinding bind(@NonNull View rootView) {
    // With no child lookup that could fail, this explicit check is the one guard against a null
    // root; it throws NullPointerException with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a Button.
    Button rightBtn = (Button) rootView;

    return new HeaderButtonRightLayoutBinding((Button) rootView, rightBtn);
  }
}
