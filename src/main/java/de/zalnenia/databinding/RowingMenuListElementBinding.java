/*
 * Binds a layout whose root is itself a single TextView, exposed both as the root and as text1.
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

public final class RowingMenuListElementBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView text1;

  private RowingMenuListElementBinding(@NonNull TextView rootView, @NonNull TextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static RowingMenuListElementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowingMenuListElementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root takes its layout params from parent when one is given, but it is added to parent
    // only when attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.rowing_menu_list_element, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowingMenuListElementBinding bind(@NonNull View rootView) {
    // Without this check the casts below would accept null, and the binding would hold null views.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookup is done: text1 and the root are the same object, and a root that is not a
    // TextView throws ClassCastException here.
    TextView text1 = (TextView) rootView;

    return new RowingMenuListElementBinding((TextView) rootView, text1);
  }
}
