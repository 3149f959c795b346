/*
 * Binds the hr_device_list_row layout: bind looks up four TextViews and two ImageViews by id
 * beneath a RelativeLayout root and also exposes that root as itemRowBackground. inflate builds
 * the tree from the resource and hands it to bind, which raises NullPointerException naming the
 * first id it cannot find, checking in the order address, companyname_view, imageView,
 * lastConnected, name, rssi.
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

public final class HrDeviceListRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView address;

  @NonNull
  public final TextView companynameView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final RelativeLayout itemRowBackground;

  @NonNull
  public final TextView lastConnected;

  @NonNull
  public final TextView name;

  /**
   * rssi is bound as an ImageView, so the layout must place an ImageView, not a TextView, at this
   * id.
   */
  @NonNull
  public final ImageView rssi;

  /**
   * Private, so every instance passes through bind and holds six found children plus the root.
   */
  private HrDeviceListRowBinding(@NonNull RelativeLayout rootView, @NonNull TextView address,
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
  public static HrDeviceListRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HrDeviceListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params; attaching below requires a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.hr_device_list_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HrDeviceListRowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // id is set before each lookup, so after a break it names the missing view; for example,
      // with both address and rssi absent, the message names address, because its check runs
      // first.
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

      // No lookup: this field is the root itself, cast between the lookups, so a root that is not
      // a RelativeLayout throws ClassCastException here, even if every child exists.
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

      // itemRowBackground and the first argument are the same object.
      return new HrDeviceListRowBinding((RelativeLayout) rootView, address, companynameView,
          imageView, itemRowBackground, lastConnected, name, rssi);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
