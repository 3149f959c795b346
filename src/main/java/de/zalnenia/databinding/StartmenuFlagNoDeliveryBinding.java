/*
 * Gives typed access to the startmenu_flag_no_delivery layout, whose root is a single TextView.
 * With no children to find, bind only checks and casts the root, then exposes it twice, as
 * getRoot() and as debugWarning.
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

public final class StartmenuFlagNoDeliveryBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView debugWarning;

  private StartmenuFlagNoDeliveryBinding(@NonNull TextView rootView,
      @NonNull TextView debugWarning) {
    this.rootView = rootView;
    this.debugWarning = debugWarning;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static StartmenuFlagNoDeliveryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StartmenuFlagNoDeliveryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.startmenu_flag_no_delivery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StartmenuFlagNoDeliveryBinding bind(@NonNull View rootView) {
    // The explicit check fails fast with the message rootView; the @NonNull annotation alone
    // enforces nothing at run time.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of another view class throws ClassCastException here. debugWarning and rootView end
    // up as the same object.
    TextView debugWarning = (TextView) rootView;

    return new StartmenuFlagNoDeliveryBinding((TextView) rootView, debugWarning);
  }
}
