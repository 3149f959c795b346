/*
 * Wraps a layout whose root is a single TextView, exposing that one view both through getRoot and
 * through the beta field. The inflate overloads create the view and hand it to bind, which does no
 * id lookups at all: it checks the root for null and casts it.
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

public final class FlagBetaBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView beta;

  private FlagBetaBinding(@NonNull TextView rootView, @NonNull TextView beta) {
    this.rootView = rootView;
    this.beta = beta;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static FlagBetaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FlagBetaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.flag_beta, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FlagBetaBinding bind(@NonNull View rootView) {
    // Casting null would succeed and leave both fields null, so null is rejected here first.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Same object as the root; a root that is not a TextView throws ClassCastException.
    TextView beta = (TextView) rootView;

    return new FlagBetaBinding((TextView) rootView, beta);
  }
}
