/*
 * Binds a layout consisting solely of a TextView; the root view and the beta field are one and the
 * same object. inflate creates the view and passes it to bind. bind checks for null and casts
 * instead of searching children by id.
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

public final class FlagDebugBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView beta;

  private FlagDebugBinding(@NonNull TextView rootView, @NonNull TextView beta) {
    this.rootView = rootView;
    this.beta = beta;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static FlagDebugBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FlagDebugBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only for layout params; attaching happens separately
    // below.
    View root = inflater.inflate(R.layout.flag_debug, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FlagDebugBinding bind(@NonNull View rootView) {
    // Guards the casts below, which would accept null and store it in both fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is some other view type.
    TextView beta = (TextView) rootView;

    return new FlagDebugBinding((TextView) rootView, beta);
  }
}
