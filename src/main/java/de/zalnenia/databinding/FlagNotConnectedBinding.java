/*
 * Binds a layout made of a single TextView, which is returned by getRoot and also exposed as
 * notConnected, both pointing to the same view. inflate creates the view and forwards it to bind.
 * bind checks that the view is non-null and casts it without any id lookup.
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

public final class FlagNotConnectedBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView notConnected;

  private FlagNotConnectedBinding(@NonNull TextView rootView, @NonNull TextView notConnected) {
    this.rootView = rootView;
    this.notConnected = notConnected;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static FlagNotConnectedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FlagNotConnectedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Only layout params come from the parent at this point; adding to it is a separate step that
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.flag_not_connected, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FlagNotConnectedBinding bind(@NonNull View rootView) {
    // A null root would pass the casts below unchanged, so it is rejected here with its own
    // message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No search by id is done; a non-TextView root throws ClassCastException.
    TextView notConnected = (TextView) rootView;

    return new FlagNotConnectedBinding((TextView) rootView, notConnected);
  }
}
