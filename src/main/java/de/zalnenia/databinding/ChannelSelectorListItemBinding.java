/*
 * Binds the channel_selector_list_item layout: a FrameLayout root holding device name and address
 * texts, a heart rate text, a connectedLayout RelativeLayout, a connectedText text and a
 * disconnect button. Both inflate overloads produce the root view and pass it to bind, which
 * resolves the six children in a fixed order and returns a binding only when all of them exist. An
 * absent child ends bind with a NullPointerException carrying the resource name of the first one
 * missing.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class ChannelSelectorListItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RelativeLayout connectedLayout;

  @NonNull
  public final TextView connectedText;

  @NonNull
  public final TextView deviceAddress;

  @NonNull
  public final TextView deviceName;

  @NonNull
  public final Button disconnectButton;

  @NonNull
  public final TextView heartRate;

  private ChannelSelectorListItemBinding(@NonNull FrameLayout rootView,
      @NonNull RelativeLayout connectedLayout, @NonNull TextView connectedText,
      @NonNull TextView deviceAddress, @NonNull TextView deviceName,
      @NonNull Button disconnectButton, @NonNull TextView heartRate) {
    this.rootView = rootView;
    this.connectedLayout = connectedLayout;
    this.connectedText = connectedText;
    this.deviceAddress = deviceAddress;
    this.deviceName = deviceName;
    this.disconnectButton = disconnectButton;
    this.heartRate = heartRate;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChannelSelectorListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root layout params in the XML are not applied by any container
    // and the view is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChannelSelectorListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; the parent, if given, only shapes layout params, and a true
    // flag with a null parent makes addView throw.
    View root = inflater.inflate(R.layout.channel_selector_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChannelSelectorListItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in declaration order and stop at the first null; id is reassigned before each
    // one so the message after the block can name it.
    missingId: {
      id = R.id.connectedLayout;
      // The lookup returns whatever type the assignment names, so a view of another class under
      // this id fails with ClassCastException here instead of being treated as missing.
      RelativeLayout connectedLayout = ViewBindings.findChildViewById(rootView, id);
      if (connectedLayout == null) {
        break missingId;
      }

      id = R.id.connectedText;
      TextView connectedText = ViewBindings.findChildViewById(rootView, id);
      if (connectedText == null) {
        break missingId;
      }

      id = R.id.deviceAddress;
      TextView deviceAddress = ViewBindings.findChildViewById(rootView, id);
      if (deviceAddress == null) {
        break missingId;
      }

      id = R.id.deviceName;
      TextView deviceName = ViewBindings.findChildViewById(rootView, id);
      if (deviceName == null) {
        break missingId;
      }

      id = R.id.disconnectButton;
      Button disconnectButton = ViewBindings.findChildViewById(rootView, id);
      if (disconnectButton == null) {
        break missingId;
      }

      id = R.id.heart_rate;
      TextView heartRate = ViewBindings.findChildViewById(rootView, id);
      if (heartRate == null) {
        break missingId;
      }

      return new ChannelSelectorListItemBinding((FrameLayout) rootView, connectedLayout,
          connectedText, deviceAddress, deviceName, disconnectButton, heartRate);
    }
    // For a missing heart_rate this gives a message ending in :id/heart_rate after the fixed
    // prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
