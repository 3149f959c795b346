/*
 * Binds the hr_monitor_connected_settings layout: a check box and two text views found by id, plus
 * the root RelativeLayout exposed a second time as hrSettingsView. bind checks the three children
 * in order and throws a NullPointerException naming the first one absent; both inflate overloads
 * only produce a root and pass it to bind.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class HrMonitorConnectedSettingsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckBox autoConnectBtn;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView enableAutoConnect;

  /**
   * The same object as rootView: bind assigns the root itself instead of looking it up, so this
   * field and getRoot() return the same view.
   */
  @NonNull
  public final RelativeLayout hrSettingsView;

  private HrMonitorConnectedSettingsBinding(@NonNull RelativeLayout rootView,
      @NonNull CheckBox autoConnectBtn, @NonNull TextView descriptionText,
      @NonNull TextView enableAutoConnect, @NonNull RelativeLayout hrSettingsView) {
    this.rootView = rootView;
    this.autoConnectBtn = autoConnectBtn;
    this.descriptionText = descriptionText;
    this.enableAutoConnect = enableAutoConnect;
    this.hrSettingsView = hrSettingsView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HrMonitorConnectedSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HrMonitorConnectedSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the layout root; the parent only shapes its
    // layout params, and addView below attaches it when asked.
    View root = inflater.inflate(R.layout.hr_monitor_connected_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HrMonitorConnectedSettingsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup first stores its id, so on a null result id names the missing view. Example: if
    // autoConnectBtn is found but description_text is not, the break leaves id as
    // R.id.description_text.
    missingId: {
      id = R.id.autoConnectBtn;
      CheckBox autoConnectBtn = ViewBindings.findChildViewById(rootView, id);
      if (autoConnectBtn == null) {
        break missingId;
      }

      id = R.id.description_text;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.enableAutoConnect;
      TextView enableAutoConnect = ViewBindings.findChildViewById(rootView, id);
      if (enableAutoConnect == null) {
        break missingId;
      }

      // No lookup and no id change here; the root is reused, so a root that is not a
      // RelativeLayout fails with ClassCastException rather than the missing-view exception.
      RelativeLayout hrSettingsView = (RelativeLayout) rootView;

      return new HrMonitorConnectedSettingsBinding((RelativeLayout) rootView, autoConnectBtn,
          descriptionText, enableAutoConnect, hrSettingsView);
    }
    // Only reached by a break; the full resource name of the last attempted id goes into the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
