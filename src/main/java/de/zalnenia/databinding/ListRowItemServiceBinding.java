/*
 * Gives typed access to the views of one list row so callers do not repeat lookups by ID. The two
 * inflate methods build the row from its layout and then pass the root to bind. bind can also take
 * a root that was inflated elsewhere. It resolves the child views by ID in a fixed order and stops
 * at the first one it cannot find, so any binding it returns has every field set. The row root is
 * reachable both through getRoot and through itemRowBackground.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

/**
 * A view binding class for the list_row_item_service layout.
 */
public final class ListRowItemServiceBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView address;

  @NonNull
  public final TextView companynameView;

  @NonNull
  public final ImageView imageView;

  /**
   * Holds the same object as rootView and is not looked up by ID.
   */
  @NonNull
  public final RelativeLayout itemRowBackground;

  @NonNull
  public final TextView lastConnected;

  @NonNull
  public final TextView name;

  @NonNull
  public final ImageView rssi;

  private ListRowItemServiceBinding(@NonNull RelativeLayout rootView, @NonNull TextView address,
      @NonNull TextView companynameView, @NonNull ImageView imageView,
      @NonNull RelativeLayout itemRowBackground, @NonNull TextView lastConnected,
      @NonNull TextView name, @NonNull ImageView rssi) {
    this.rootView = rootView;
    this.address = address;
    this.companynameView = companynameView;
    this.imageView = imageView;
    this.itemRowBackground = itemRowBackground;
    this.lastConnected = lastConnected;
    this.name = name;
    this.rssi = rssi;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListRowItemServiceBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent, so the inflated row gets no layout parameters from a container and is
    // not attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListRowItemServiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching is requested. This way inflate returns the row itself
    // rather than the parent, and the parent only supplies layout parameters.
    View root = inflater.inflate(R.layout.list_row_item_service, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListRowItemServiceBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before searching, so a break out of this block leaves id
    // naming the view that was not found.
    missingId: {
      id = R.id.address;
      TextView address = ViewBindings.findChildViewById(rootView, id);
      if (address == null) {
        break missingId;
      }

      id = R.id.companyname_view;
      TextView companynameView = ViewBindings.findChildViewById(rootView, id);
      if (companynameView == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a RelativeLayout. id is not updated here
      // because the root itself can never be missing.
      RelativeLayout itemRowBackground = (RelativeLayout) rootView;

      id = R.id.lastConnected;
      TextView lastConnected = ViewBindings.findChildViewById(rootView, id);
      if (lastConnected == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.rssi;
      ImageView rssi = ViewBindings.findChildViewById(rootView, id);
      if (rssi == null) {
        break missingId;
      }

      return new ListRowItemServiceBinding((RelativeLayout) rootView, address, companynameView,
          imageView, itemRowBackground, lastConnected, name, rssi);
    }
    // Turns the numeric ID into its resource name, in the form package:id/entry, so the exception
    // names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
