/*
 * Wraps the privacy_policy_layout tree in an immutable object that exposes accept and decline
 * TextViews, a DialogHeader, a ScrollView, a description text and two layouts. inflate builds the
 * tree and hands its root to bind. bind resolves each id-bearing child in a fixed order and throws
 * a NullPointerException that names the first absent one. The root must be a RelativeLayout and is
 * also exposed as backgroundLayout.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;
import de.zalnenia.frontend.custumviews.DialogHeader;

public final class PrivacyPolicyLayoutBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same object as backgroundLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView acceptBtn;

  @NonNull
  public final LinearLayout background;

  /**
   * Filled with the root view itself rather than by an id lookup.
   */
  @NonNull
  public final RelativeLayout backgroundLayout;

  @NonNull
  public final TextView declineBtn;

  @NonNull
  public final DialogHeader dialogHeader;

  @NonNull
  public final ScrollView policyLayout;

  @NonNull
  public final TextView privacyPolicyDesc;

  private PrivacyPolicyLayoutBinding(@NonNull RelativeLayout rootView, @NonNull TextView acceptBtn,
      @NonNull LinearLayout background, @NonNull RelativeLayout backgroundLayout,
      @NonNull TextView declineBtn, @NonNull DialogHeader dialogHeader,
      @NonNull ScrollView policyLayout, @NonNull TextView privacyPolicyDesc) {
    this.rootView = rootView;
    this.acceptBtn = acceptBtn;
    this.background = background;
    this.backgroundLayout = backgroundLayout;
    this.declineBtn = declineBtn;
    this.dialogHeader = dialogHeader;
    this.policyLayout = policyLayout;
    this.privacyPolicyDesc = privacyPolicyDesc;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PrivacyPolicyLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching, then adds the root to parent only when attachToParent is true, in
   * which case parent must be non-null. A failing bind leaves the root already attached.
   */
  @NonNull
  public static PrivacyPolicyLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.privacy_policy_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view tree with these ids. A found view of another class throws a
   * ClassCastException when the generic lookup result is assigned to its typed local.
   */
  @NonNull
  public static PrivacyPolicyLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    missingId: {
      id = R.id.accept_btn;
      TextView acceptBtn = ViewBindings.findChildViewById(rootView, id);
      if (acceptBtn == null) {
        break missingId;
      }

      id = R.id.background;
      LinearLayout background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      // This root cast sits between the background and decline_btn lookups. A root that is not a
      // RelativeLayout therefore throws a ClassCastException only if accept_btn and background
      // were found; otherwise the missing-view error comes first.
      RelativeLayout backgroundLayout = (RelativeLayout) rootView;

      id = R.id.decline_btn;
      TextView declineBtn = ViewBindings.findChildViewById(rootView, id);
      if (declineBtn == null) {
        break missingId;
      }

      // DialogHeader is an app view type, so the view under this id must be that class or a
      // subclass, or the assignment throws a ClassCastException.
      id = R.id.dialogHeader;
      DialogHeader dialogHeader = ViewBindings.findChildViewById(rootView, id);
      if (dialogHeader == null) {
        break missingId;
      }

      id = R.id.policy_layout;
      ScrollView policyLayout = ViewBindings.findChildViewById(rootView, id);
      if (policyLayout == null) {
        break missingId;
      }

      id = R.id.privacy_policy_desc;
      TextView privacyPolicyDesc = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyDesc == null) {
        break missingId;
      }

      return new PrivacyPolicyLayoutBinding((RelativeLayout) rootView, acceptBtn, background,
          backgroundLayout, declineBtn, dialogHeader, policyLayout, privacyPolicyDesc);
    }
    // For example, if policy_layout is absent while every earlier view exists, id holds
    // R.id.policy_layout, and the message carries its full package:type/entry name.
    // privacy_policy_desc is then never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
