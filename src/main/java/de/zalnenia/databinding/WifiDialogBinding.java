/*
 * Binds the views of the wifi_dialog layout to typed fields. These are a DialogHeader, disconnect
 * and forget buttons, a password EditText with a show-password checkbox, and several LinearLayout
 * groups. inflate builds the tree from R.layout.wifi_dialog and passes its root to bind. bind
 * finds ten children by id in a fixed order and constructs the binding only when all of them are
 * present. A missing child makes bind throw with that child's resource name, so callers can rely
 * on every public field being non-null once they hold a binding.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;
import de.zalnenia.frontend.custumviews.DialogHeader;

public final class WifiDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final DialogHeader dialogHeader;

  @NonNull
  public final Button disconnectButton;

  @NonNull
  public final LinearLayout editGroup;

  @NonNull
  public final Button forgetButton;

  @NonNull
  public final LinearLayout openSecurityGroup;

  @NonNull
  public final EditText passwordEditText;

  @NonNull
  public final LinearLayout passwordGroup;

  @NonNull
  public final CheckBox showPasswordCheckBox;

  @NonNull
  public final LinearLayout showPasswordGroup;

  @NonNull
  public final LinearLayout unsupportedSecurityGroup;

  /**
   * Set from the root view itself in bind rather than by a child lookup.
   */
  @NonNull
  public final RelativeLayout wifiDialog;

  private WifiDialogBinding(@NonNull RelativeLayout rootView, @NonNull DialogHeader dialogHeader,
      @NonNull Button disconnectButton, @NonNull LinearLayout editGroup,
      @NonNull Button forgetButton, @NonNull LinearLayout openSecurityGroup,
      @NonNull EditText passwordEditText, @NonNull LinearLayout passwordGroup,
      @NonNull CheckBox showPasswordCheckBox, @NonNull LinearLayout showPasswordGroup,
      @NonNull LinearLayout unsupportedSecurityGroup, @NonNull RelativeLayout wifiDialog) {
    this.rootView = rootView;
    this.dialogHeader = dialogHeader;
    this.disconnectButton = disconnectButton;
    this.editGroup = editGroup;
    this.forgetButton = forgetButton;
    this.openSecurityGroup = openSecurityGroup;
    this.passwordEditText = passwordEditText;
    this.passwordGroup = passwordGroup;
    this.showPasswordCheckBox = showPasswordCheckBox;
    this.showPasswordGroup = showPasswordGroup;
    this.unsupportedSecurityGroup = unsupportedSecurityGroup;
    this.wifiDialog = wifiDialog;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WifiDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Neither attaches nor resolves layout params against a parent, so the caller must add
    // getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WifiDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate returning the layout root instead of the parent. When attachToParent is
    // true the root is added explicitly, and parent must then be non-null.
    View root = inflater.inflate(R.layout.wifi_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WifiDialogBinding bind(@NonNull View rootView) {
    // The first missing child view leaves the block and is reported by its id.
    int id;
    // Each lookup stores its id before searching, so a break leaves id naming exactly the missing
    // view. For example, if passwordEditText is absent, the five lookups before it have succeeded
    // and the four after it never run.
    missingId: {
      id = R.id.dialogHeader;
      DialogHeader dialogHeader = ViewBindings.findChildViewById(rootView, id);
      if (dialogHeader == null) {
        break missingId;
      }

      id = R.id.disconnectButton;
      Button disconnectButton = ViewBindings.findChildViewById(rootView, id);
      if (disconnectButton == null) {
        break missingId;
      }

      id = R.id.editGroup;
      LinearLayout editGroup = ViewBindings.findChildViewById(rootView, id);
      if (editGroup == null) {
        break missingId;
      }

      id = R.id.forgetButton;
      Button forgetButton = ViewBindings.findChildViewById(rootView, id);
      if (forgetButton == null) {
        break missingId;
      }

      id = R.id.openSecurityGroup;
      LinearLayout openSecurityGroup = ViewBindings.findChildViewById(rootView, id);
      if (openSecurityGroup == null) {
        break missingId;
      }

      id = R.id.passwordEditText;
      EditText passwordEditText = ViewBindings.findChildViewById(rootView, id);
      if (passwordEditText == null) {
        break missingId;
      }

      id = R.id.passwordGroup;
      LinearLayout passwordGroup = ViewBindings.findChildViewById(rootView, id);
      if (passwordGroup == null) {
        break missingId;
      }

      id = R.id.showPasswordCheckBox;
      CheckBox showPasswordCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (showPasswordCheckBox == null) {
        break missingId;
      }

      id = R.id.showPasswordGroup;
      LinearLayout showPasswordGroup = ViewBindings.findChildViewById(rootView, id);
      if (showPasswordGroup == null) {
        break missingId;
      }

      id = R.id.unsupportedSecurityGroup;
      LinearLayout unsupportedSecurityGroup = ViewBindings.findChildViewById(rootView, id);
      if (unsupportedSecurityGroup == null) {
        break missingId;
      }

      // The root is cast only after all ten children are found, so a root of another type throws
      // ClassCastException here instead of the missing-view exception.
      RelativeLayout wifiDialog = (RelativeLayout) rootView;

      return new WifiDialogBinding((RelativeLayout) rootView, dialogHeader, disconnectButton,
          editGroup, forgetButton, openSecurityGroup, passwordEditText, passwordGroup,
          showPasswordCheckBox, showPasswordGroup, unsupportedSecurityGroup, wifiDialog);
    }
    // Reached only by a break; getResourceName converts the id into its full resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
