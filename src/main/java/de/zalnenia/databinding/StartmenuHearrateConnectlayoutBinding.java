/*
 * Wraps the startmenu_hearrate_connectlayout layout in a holder with typed references to its root
 * LinearLayout, a progress spinner, an image and a text view. Both inflate overloads end in bind.
 * bind casts the root, looks up each child by id in a fixed order, and either builds the holder or
 * throws naming the first id it could not find. Callers add getRoot to the screen and reach the
 * children through the public final fields.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class StartmenuHearrateConnectlayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView: bind takes it by casting the root, not by an id lookup.
   */
  @NonNull
  public final LinearLayout heartRateConnectView;

  @NonNull
  public final ProgressBar hrConnectingSpinner;

  @NonNull
  public final ImageView ivHeartConnect;

  /**
   * Typed as a TextView even though its name starts like the ImageView field above.
   */
  @NonNull
  public final TextView ivHeartRateValue;

  private StartmenuHearrateConnectlayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout heartRateConnectView, @NonNull ProgressBar hrConnectingSpinner,
      @NonNull ImageView ivHeartConnect, @NonNull TextView ivHeartRateValue) {
    this.rootView = rootView;
    this.heartRateConnectView = heartRateConnectView;
    this.hrConnectingSpinner = hrConnectingSpinner;
    this.ivHeartConnect = ivHeartConnect;
    this.ivHeartRateValue = ivHeartRateValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StartmenuHearrateConnectlayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StartmenuHearrateConnectlayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater take layout parameters from it without
    // attaching. Adding the view by hand afterwards means bind always receives the inflated layout
    // root rather than the parent.
    View root = inflater.inflate(R.layout.startmenu_hearrate_connectlayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StartmenuHearrateConnectlayoutBinding bind(@NonNull View rootView) {
    
    // A root that is not a LinearLayout fails here with ClassCastException before any child lookup
    // runs.
    LinearLayout heartRateConnectView = (LinearLayout) rootView;

    int id;
    // Each failed lookup breaks out with id still holding the id just searched. For example, if
    // the spinner is found but ivHeartConnect is not, the exception names R.id.ivHeartConnect and
    // the third lookup never runs.
    missingId: {
      id = R.id.hr_connecting_spinner;
      ProgressBar hrConnectingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (hrConnectingSpinner == null) {
        break missingId;
      }

      id = R.id.ivHeartConnect;
      ImageView ivHeartConnect = ViewBindings.findChildViewById(rootView, id);
      if (ivHeartConnect == null) {
        break missingId;
      }

      id = R.id.ivHeartRateValue;
      TextView ivHeartRateValue = ViewBindings.findChildViewById(rootView, id);
      if (ivHeartRateValue == null) {
        break missingId;
      }

      return new StartmenuHearrateConnectlayoutBinding((LinearLayout) rootView, heartRateConnectView,
          hrConnectingSpinner, ivHeartConnect, ivHeartRateValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
