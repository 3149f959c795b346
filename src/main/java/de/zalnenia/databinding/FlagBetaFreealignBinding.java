/*
 * Binds a layout made of one TextView, so getRoot and the beta field return the same view. inflate
 * builds the view and passes it to bind. bind validates only that the view is non-null and a
 * TextView; it does no search by id.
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

public final class FlagBetaFreealignBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView beta;

  private FlagBetaFreealignBinding(@NonNull TextView rootView, @NonNull TextView beta) {
    this.rootView = rootView;
    this.beta = beta;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static FlagBetaFreealignBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FlagBetaFreealignBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.flag_beta_freealign, parent, false);
    if (attachToParent) {
      // Inflation itself never attaches; a true flag needs a non-null parent here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FlagBetaFreealignBinding bind(@NonNull View rootView) {
    // A null cast would not fail, so without this check the binding could hold null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookup: the root is the view, and a non-TextView root fails this cast.
    TextView beta = (TextView) rootView;

    return new FlagBetaFreealignBinding((TextView) rootView, beta);
  }
}
