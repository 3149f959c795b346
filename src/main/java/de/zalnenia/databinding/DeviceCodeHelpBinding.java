/*
 * Wraps a layout whose root is a RelativeLayout, exposing the root and four required child views
 * as final fields. Both inflate overloads end in bind, which looks up each child by id in a fixed
 * order. It either builds the binding or throws, naming the first absent id.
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
import de.zalnenia.frontend.custumviews.DialogHeader;

public final class DeviceCodeHelpBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout background;

  @NonNull
  public final TextView codeInfo;

  @NonNull
  public final ImageView codeLocation;

  @NonNull
  public final DialogHeader dialogHeader;

  @NonNull
  public final TextView helpline;

  private DeviceCodeHelpBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout background, @NonNull TextView codeInfo,
      @NonNull ImageView codeLocation, @NonNull DialogHeader dialogHeader,
      @NonNull TextView helpline) {
    this.rootView = rootView;
    this.background = background;
    this.codeInfo = codeInfo;
    this.codeLocation = codeLocation;
    this.dialogHeader = dialogHeader;
    this.helpline = helpline;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceCodeHelpBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the returned root is left unattached and the caller must add
    // it to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceCodeHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the inflater returns the layout root itself; attaching is
    // done separately below, and a null parent with attachToParent true throws there.
    View root = inflater.inflate(R.layout.device_code_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceCodeHelpBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by resource name.
    RelativeLayout background = (RelativeLayout) rootView;

    int id;
    // Any lookup that finds nothing breaks out of this block and leaves id set to the failed id
    // for the message below; reaching the return means all four children exist.
    missingId: {
      id = R.id.code_info;
      TextView codeInfo = ViewBindings.findChildViewById(rootView, id);
      if (codeInfo == null) {
        break missingId;
      }

      id = R.id.code_location;
      ImageView codeLocation = ViewBindings.findChildViewById(rootView, id);
      if (codeLocation == null) {
        break missingId;
      }

      id = R.id.dialogHeader;
      DialogHeader dialogHeader = ViewBindings.findChildViewById(rootView, id);
      if (dialogHeader == null) {
        break missingId;
      }

      id = R.id.helpline;
      TextView helpline = ViewBindings.findChildViewById(rootView, id);
      if (helpline == null) {
        break missingId;
      }

      return new DeviceCodeHelpBinding((RelativeLayout) rootView, background, codeInfo,
          codeLocation, dialogHeader, helpline);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
