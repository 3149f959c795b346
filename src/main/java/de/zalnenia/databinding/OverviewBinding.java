/*
 * Binds the overview layout to typed fields: a beta label, a FrameLayout container, a
 * FragmentContainerView, the custom NewHeader and SettingsNotification views, and two
 * RelativeLayouts. Callers go through inflate, which passes the new root to bind. bind looks up
 * six children by id in field order and throws a NullPointerException naming the first one absent,
 * so a returned binding has all fields non-null. The root is exposed through getRoot() and also as
 * overviewlayout.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;
import de.zalnenia.frontend.custumviews.NewHeader;
import de.zalnenia.frontend.custumviews.SettingsNotification;

public final class OverviewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView beta;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final FragmentContainerView debugOverlay;

  @NonNull
  public final NewHeader header1;

  @NonNull
  public final SettingsNotification mainSettingsNotification;

  /**
   * Found by R.id.overview_layout beneath the root. It differs from overviewlayout below only by
   * letter case, so check which of the two a change needs.
   */
  @NonNull
  public final RelativeLayout overviewLayout;

  /**
   * The root itself, the same object as rootView.
   */
  @NonNull
  public final RelativeLayout overviewlayout;

  private OverviewBinding(@NonNull RelativeLayout rootView, @NonNull TextView beta,
      @NonNull FrameLayout container, @NonNull FragmentContainerView debugOverlay,
      @NonNull NewHeader header1, @NonNull SettingsNotification mainSettingsNotification,
      @NonNull RelativeLayout overviewLayout, @NonNull RelativeLayout overviewlayout) {
    this.rootView = rootView;
    this.beta = beta;
    this.container = container;
    this.debugOverlay = debugOverlay;
    this.header1 = header1;
    this.mainSettingsNotification = mainSettingsNotification;
    this.overviewLayout = overviewLayout;
    this.overviewlayout = overviewlayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OverviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OverviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent only supplies layout params here; the view is attached afterwards so bind sees
    // the layout root, and parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.overview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OverviewBinding bind(@NonNull View rootView) {
    int id;
    // Each break leaves id at the id being searched. For example, if beta and container exist but
    // debug_overlay does not, the message names debug_overlay and header1 is never looked up.
    missingId: {
      id = R.id.beta;
      TextView beta = ViewBindings.findChildViewById(rootView, id);
      if (beta == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.debug_overlay;
      FragmentContainerView debugOverlay = ViewBindings.findChildViewById(rootView, id);
      if (debugOverlay == null) {
        break missingId;
      }

      id = R.id.header1;
      NewHeader header1 = ViewBindings.findChildViewById(rootView, id);
      if (header1 == null) {
        break missingId;
      }

      id = R.id.main_settings_notification;
      SettingsNotification mainSettingsNotification = ViewBindings.findChildViewById(rootView, id);
      if (mainSettingsNotification == null) {
        break missingId;
      }

      id = R.id.overview_layout;
      RelativeLayout overviewLayout = ViewBindings.findChildViewById(rootView, id);
      if (overviewLayout == null) {
        break missingId;
      }

      // The cast comes after all six lookups, so a wrong root class surfaces as ClassCastException
      // only when every child was found.
      RelativeLayout overviewlayout = (RelativeLayout) rootView;

      return new OverviewBinding((RelativeLayout) rootView, beta, container, debugOverlay, header1,
          mainSettingsNotification, overviewLayout, overviewlayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
