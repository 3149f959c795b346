/*
 * Holds typed references to the BLE scanner dialog layout: its LinearLayout root, a cancel button,
 * a list and a permission rationale text. bind looks the three children up in a fixed order and
 * stops at the first one missing, so only that id appears in the exception message; inflate simply
 * inflates the layout and feeds the root to bind.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class BleScannerDialogFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button actionCancel;

  @NonNull
  public final ListView list;

  @NonNull
  public final TextView permissionRationale;

  private BleScannerDialogFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull Button actionCancel, @NonNull ListView list,
      @NonNull TextView permissionRationale) {
    this.rootView = rootView;
    this.actionCancel = actionCancel;
    this.list = list;
    this.permissionRationale = permissionRationale;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BleScannerDialogFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BleScannerDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is deferred to addView below so the same bind path runs whether or not the view is
    // attached; a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.ble_scanner_dialog_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BleScannerDialogFragmentBinding bind(@NonNull View rootView) {
    // Look up each required child view; the first missing one is reported by its id.
    int id;
    missingId: {
      Button actionCancel = ViewBindings.findChildViewById(rootView, R.id.action_cancel);
      if (actionCancel == null) {
        id = R.id.action_cancel;
        break missingId;
      }

      // This child uses the platform id android.R.id.list rather than an app id, so a missing list
      // is reported as android:id/list.
      ListView list = ViewBindings.findChildViewById(rootView, android.R.id.list);
      if (list == null) {
        id = android.R.id.list;
        break missingId;
      }

      TextView permissionRationale = ViewBindings.findChildViewById(rootView,
          R.id.permission_rationale);
      if (permissionRationale == null) {
        id = R.id.permission_rationale;
        break missingId;
      }

      return new BleScannerDialogFragmentBinding((LinearLayout) rootView, actionCancel, list,
          permissionRationale);
    }
    // id is always set before the break, so it names exactly the child that failed; if no resource
    // carries that id, getResourceName throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
