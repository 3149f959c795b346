/*
 * Binds the hr_monitor_connecting_view layout: an abort button, an image view and a text view
 * found by id, with the root RelativeLayout also exposed as view2. bind tries the three children
 * in order and stops at the first absent one with a NullPointerException naming its resource; the
 * inflate overloads inflate the layout and hand its root to bind.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class HrMonitorConnectingViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnAbortConnecting;

  @NonNull
  public final ImageView ivConnectionAnimation;

  @NonNull
  public final TextView tvConnectingText;

  /**
   * Not looked up: bind assigns the root itself, so view2 and getRoot() are always the same
   * RelativeLayout.
   */
  @NonNull
  public final RelativeLayout view2;

  private HrMonitorConnectingViewBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnAbortConnecting, @NonNull ImageView ivConnectionAnimation,
      @NonNull TextView tvConnectingText, @NonNull RelativeLayout view2) {
    this.rootView = rootView;
    this.btnAbortConnecting = btnAbortConnecting;
    this.ivConnectionAnimation = ivConnectionAnimation;
    this.tvConnectingText = tvConnectingText;
    this.view2 = view2;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HrMonitorConnectingViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HrMonitorConnectingViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the layout root, which bind requires;
    // attaching, when requested, happens through addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.hr_monitor_connecting_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HrMonitorConnectingViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id tracks the lookup in progress, so after a break it identifies the missing view. Example:
    // a layout without iv_connection_animation passes btn_abort_connecting, sets id to
    // R.id.iv_connection_animation and breaks.
    missingId: {
      id = R.id.btn_abort_connecting;
      Button btnAbortConnecting = ViewBindings.findChildViewById(rootView, id);
      if (btnAbortConnecting == null) {
        break missingId;
      }

      id = R.id.iv_connection_animation;
      ImageView ivConnectionAnimation = ViewBindings.findChildViewById(rootView, id);
      if (ivConnectionAnimation == null) {
        break missingId;
      }

      id = R.id.tv_connecting_text;
      TextView tvConnectingText = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectingText == null) {
        break missingId;
      }

      // Reuses the root without any lookup; the cast throws ClassCastException when the root is
      // not a RelativeLayout.
      RelativeLayout view2 = (RelativeLayout) rootView;

      return new HrMonitorConnectingViewBinding((RelativeLayout) rootView, btnAbortConnecting,
          ivConnectionAnimation, tvConnectingText, view2);
    }
    // Only a break gets here; the resource name of id goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
