/*
 * Binds the debug_options layout, which exposes only its RelativeLayout root, once as rootView and
 * again as dialogBackground. bind performs no child lookups, so the null check and the cast are
 * its only validation.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.zalnenia.R;

public final class DebugOptionsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout dialogBackground;

  private DebugOptionsBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout dialogBackground) {
    this.rootView = rootView;
    this.dialogBackground = dialogBackground;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DebugOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DebugOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the layout root is returned; attaching is done below only on
    // request, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.debug_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DebugOptionsBinding bind(@NonNull View rootView) {
    // Fails fast with the message rootView when given null, since there is no lookup that would
    // otherwise report a missing view.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type throws ClassCastException here.
    RelativeLayout dialogBackground = (RelativeLayout) rootView;

    return new DebugOptionsBinding((RelativeLayout) rootView, dialogBackground);
  }
}
