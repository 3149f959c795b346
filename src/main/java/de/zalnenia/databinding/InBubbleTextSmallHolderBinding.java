/*
 * Binds a layout whose whole tree is one TextView, exposing it again under the inBubbleTextSmall
 * field. bind does no id lookups, only a null check and a cast.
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

public final class InBubbleTextSmallHolderBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * The same object as rootView, so setting text through either one changes the same view.
   */
  @NonNull
  public final TextView inBubbleTextSmall;

  private InBubbleTextSmallHolderBinding(@NonNull TextView rootView,
      @NonNull TextView inBubbleTextSmall) {
    this.rootView = rootView;
    this.inBubbleTextSmall = inBubbleTextSmall;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static InBubbleTextSmallHolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InBubbleTextSmallHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.in_bubble_text_small_holder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InBubbleTextSmallHolderBinding bind(@NonNull View rootView) {
    // Checked by hand because casting null succeeds in Java, so without this test a binding whose
    // fields are all null would be returned.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the layout's root is not a TextView.
    TextView inBubbleTextSmall = (TextView) rootView;

    return new InBubbleTextSmallHolderBinding((TextView) rootView, inBubbleTextSmall);
  }
}
