/*
 * Binds the wifi_settings layout. Its RelativeLayout root also serves as the dialog background and
 * holds a DialogHeader, a ListView for scan results and a progress spinner. inflate creates the
 * tree and passes its root to bind. bind checks the three children by id in order and throws with
 * the resource name of the first one missing.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;
import de.zalnenia.frontend.custumviews.DialogHeader;

public final class WifiSettingsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Not looked up: bind passes the root view here, so it is the same object that getRoot()
   * returns.
   */
  @NonNull
  public final RelativeLayout dialogBackground;

  @NonNull
  public final DialogHeader dialogHeader1;

  @NonNull
  public final ListView scanList;

  @NonNull
  public final ProgressBar scanningSpinner;

  private WifiSettingsBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout dialogBackground, @NonNull DialogHeader dialogHeader1,
      @NonNull ListView scanList, @NonNull ProgressBar scanningSpinner) {
    this.rootView = rootView;
    this.dialogBackground = dialogBackground;
    this.dialogHeader1 = dialogHeader1;
    this.scanList = scanList;
    this.scanningSpinner = scanningSpinner;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WifiSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WifiSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that the layout root is returned; a true attachToParent
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.wifi_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WifiSettingsBinding bind(@NonNull View rootView) {
    // The first missing child view leaves the block and is reported by its id.
    int id;
    missingId: {
      // The cast comes first, so a root that is not a RelativeLayout fails with ClassCastException
      // before any child lookup runs.
      RelativeLayout rootView2 = (RelativeLayout) rootView;
      id = R.id.dialogHeader1;
      DialogHeader dialogHeader1 = ViewBindings.findChildViewById(rootView, id);
      if (dialogHeader1 == null) {
        break missingId;
      }

      id = R.id.scanList;
      ListView scanList = ViewBindings.findChildViewById(rootView, id);
      if (scanList == null) {
        break missingId;
      }

      id = R.id.scanningSpinner;
      ProgressBar scanningSpinner = ViewBindings.findChildViewById(rootView, id);
      if (scanningSpinner == null) {
        break missingId;
      }

      // rootView2 fills both the rootView and dialogBackground parameters.
      return new WifiSettingsBinding(rootView2, rootView2, dialogHeader1, scanList,
          scanningSpinner);
    }
    // id still holds the id of the lookup that returned null, which this message reports.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
