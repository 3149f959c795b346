/*
 * Wraps the interval screen layout, a RelativeLayout root holding a fragment container, a header,
 * a ruler, two scroll views, a settings notification, a bubble table and three view stubs, as
 * typed fields. Both inflate overloads build the tree from R.layout.interval and pass it to bind,
 * and bind can also wrap a tree inflated elsewhere. bind looks up each required id in a fixed
 * order and stops at the first absent one, so a built binding has every field set to a non-null
 * view.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;
import de.zalnenia.frontend.custumviews.HorizontalRuler;
import de.zalnenia.frontend.custumviews.MultiLineBubbleTable;
import de.zalnenia.frontend.custumviews.NewHeader;
import de.zalnenia.frontend.custumviews.SettingsNotification;

public final class IntervalBinding implements ViewBinding {
  /**
   * Same object as overviewlayout, because bind passes the root for both.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout fragmentHolder;

  @NonNull
  public final NewHeader header1;

  @NonNull
  public final HorizontalRuler horizontalRuler1;

  @NonNull
  public final HorizontalScrollView horizontalScrollview;

  @NonNull
  public final SettingsNotification mainSettingsNotification;

  @NonNull
  public final MultiLineBubbleTable multiLineBubbleTable1;

  @NonNull
  public final RelativeLayout overviewlayout;

  @NonNull
  public final LinearLayout scrollLayout;

  @NonNull
  public final ScrollView scrollview;

  /**
   * Once a stub is inflated, this field still points at the stub and not at the view that replaced
   * it.
   */
  @NonNull
  public final ViewStub stubBeta;

  @NonNull
  public final ViewStub stubDebug;

  @NonNull
  public final ViewStub stubServer;

  private IntervalBinding(@NonNull RelativeLayout rootView, @NonNull FrameLayout fragmentHolder,
      @NonNull NewHeader header1, @NonNull HorizontalRuler horizontalRuler1,
      @NonNull HorizontalScrollView horizontalScrollview,
      @NonNull SettingsNotification mainSettingsNotification,
      @NonNull MultiLineBubbleTable multiLineBubbleTable1,
      @NonNull RelativeLayout overviewlayout, @NonNull LinearLayout scrollLayout,
      @NonNull ScrollView scrollview, @NonNull ViewStub stubBeta, @NonNull ViewStub stubDebug,
      @NonNull ViewStub stubServer) {
    this.rootView = rootView;
    this.fragmentHolder = fragmentHolder;
    this.header1 = header1;
    this.horizontalRuler1 = horizontalRuler1;
    this.horizontalScrollview = horizontalScrollview;
    this.mainSettingsNotification = mainSettingsNotification;
    this.multiLineBubbleTable1 = multiLineBubbleTable1;
    this.overviewlayout = overviewlayout;
    this.scrollLayout = scrollLayout;
    this.scrollview = scrollview;
    this.stubBeta = stubBeta;
    this.stubDebug = stubDebug;
    this.stubServer = stubServer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IntervalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IntervalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed even when attaching. The parent only supplies layout params to the root, and
    // the add happens below, so bind gets the inflated root rather than the parent that inflate
    // returns when it attaches.
    View root = inflater.inflate(R.layout.interval, parent, false);
    // If attachToParent is true and parent is null, addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IntervalBinding bind(@NonNull View rootView) {
    // Holds the id tried last, so after a break it names the view that was not found.
    int id;
    // Each failed lookup breaks to the error path after the block, and the return inside the block
    // is the only way to succeed.
    missingId: {
      id = R.id.fragment_holder;
      // findChildViewById is generic, so its result is cast to the declared type, and a view with
      // this id but another class throws ClassCastException rather than giving null.
      FrameLayout fragmentHolder = ViewBindings.findChildViewById(rootView, id);
      if (fragmentHolder == null) {
        break missingId;
      }

      id = R.id.header1;
      NewHeader header1 = ViewBindings.findChildViewById(rootView, id);
      if (header1 == null) {
        break missingId;
      }

      id = R.id.horizontalRuler1;
      HorizontalRuler horizontalRuler1 = ViewBindings.findChildViewById(rootView, id);
      if (horizontalRuler1 == null) {
        break missingId;
      }

      id = R.id.horizontal_scrollview;
      HorizontalScrollView horizontalScrollview = ViewBindings.findChildViewById(rootView, id);
      if (horizontalScrollview == null) {
        break missingId;
      }

      id = R.id.main_settings_notification;
      SettingsNotification mainSettingsNotification = ViewBindings.findChildViewById(rootView, id);
      if (mainSettingsNotification == null) {
        break missingId;
      }

      id = R.id.multiLineBubbleTable1;
      MultiLineBubbleTable multiLineBubbleTable1 = ViewBindings.findChildViewById(rootView, id);
      if (multiLineBubbleTable1 == null) {
        break missingId;
      }

      // The root itself serves as overviewlayout without a lookup, so its id is not checked, and a
      // root that is not a RelativeLayout fails here with ClassCastException.
      RelativeLayout overviewlayout = (RelativeLayout) rootView;

      id = R.id.scroll_layout;
      LinearLayout scrollLayout = ViewBindings.findChildViewById(rootView, id);
      if (scrollLayout == null) {
        break missingId;
      }

      id = R.id.scrollview;
      ScrollView scrollview = ViewBindings.findChildViewById(rootView, id);
      if (scrollview == null) {
        break missingId;
      }

      id = R.id.stub_beta;
      ViewStub stubBeta = ViewBindings.findChildViewById(rootView, id);
      if (stubBeta == null) {
        break missingId;
      }

      id = R.id.stub_debug;
      ViewStub stubDebug = ViewBindings.findChildViewById(rootView, id);
      if (stubDebug == null) {
        break missingId;
      }

      id = R.id.stub_server;
      ViewStub stubServer = ViewBindings.findChildViewById(rootView, id);
      if (stubServer == null) {
        break missingId;
      }

      return new IntervalBinding((RelativeLayout) rootView, fragmentHolder, header1, horizontalRuler1,
          horizontalScrollview, mainSettingsNotification, multiLineBubbleTable1, overviewlayout,
          scrollLayout, scrollview, stubBeta, stubDebug, stubServer);
    }
    // Example: if fragment_holder is found but header1 is not, id still equals R.id.header1 and
    // the message ends with its full resource name, of the form package:id/header1. Only the first
    // absent view in check order is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
