/*
 * Inflates the shutdown_dialog layout, whose root is a LinearLayout, and keeps references to two
 * ImageButtons, cancel and shutdown. bind finds both buttons by id under the root and builds the
 * binding only when both are found. Otherwise it throws a NullPointerException naming the missing
 * id.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class ShutdownDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton cancel;

  @NonNull
  public final ImageButton shutdown;

  private ShutdownDialogBinding(@NonNull LinearLayout rootView, @NonNull ImageButton cancel,
      @NonNull ImageButton shutdown) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.shutdown = shutdown;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShutdownDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShutdownDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the layout root rather than the parent, because the attach flag given to the
    // inflater is false. When attachToParent is true, the root is added by hand, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.shutdown_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShutdownDialogBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // cancel is checked before shutdown, so if both are missing, the message names cancel.
    missingId: {
      id = R.id.cancel;
      ImageButton cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.shutdown;
      ImageButton shutdown = ViewBindings.findChildViewById(rootView, id);
      if (shutdown == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout; any other type throws a
      // ClassCastException here, after both buttons were found.
      return new ShutdownDialogBinding((LinearLayout) rootView, cancel, shutdown);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
