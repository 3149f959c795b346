/*
 * Binds a layout whose only view is a TextView, exposed both as the root and as the server field,
 * which refer to the same object. inflate produces the view and calls bind. bind rejects null and
 * casts the root; there is no lookup by id.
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

public final class FlagDevServerBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView server;

  private FlagDevServerBinding(@NonNull TextView rootView, @NonNull TextView server) {
    this.rootView = rootView;
    this.server = server;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static FlagDevServerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FlagDevServerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; when attachToParent is true the view is added to the parent below, so
    // the parent must not be null then.
    View root = inflater.inflate(R.layout.flag_dev_server, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FlagDevServerBinding bind(@NonNull View rootView) {
    // Explicit because casting null succeeds, which would silently yield a binding with null
    // fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root itself serves as the field; any root that is not a TextView fails here.
    TextView server = (TextView) rootView;

    return new FlagDevServerBinding((TextView) rootView, server);
  }
}
