/*
 * Turns the newheader layout into typed view fields so callers skip repeated id lookups. Either
 * inflate overload builds the view tree and hands its root to bind. bind looks up each required
 * child by id and throws before constructing anything if one is absent, so a returned binding has
 * every field set. bind can also be called directly on a tree inflated elsewhere, and the binding
 * should only be used with the tree it was bound to.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class NewheaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton closeBtn;

  @NonNull
  public final TextView headerClock;

  @NonNull
  public final RelativeLayout headerLayout;

  @NonNull
  public final Button leftBtn;

  /**
   * Inflating a ViewStub replaces it in the hierarchy, so afterwards this reference no longer
   * points at anything on screen.
   */
  @NonNull
  public final ViewStub stubHeaderButtonRight;

  @NonNull
  public final TextView title;

  private NewheaderBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton closeBtn,
      @NonNull TextView headerClock, @NonNull RelativeLayout headerLayout,
      @NonNull Button leftBtn, @NonNull ViewStub stubHeaderButtonRight,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.closeBtn = closeBtn;
    this.headerClock = headerClock;
    this.headerLayout = headerLayout;
    this.leftBtn = leftBtn;
    this.stubHeaderButtonRight = stubHeaderButtonRight;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewheaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewheaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root rather than the parent, while a
    // non-null parent still supplies layout params; the view is attached by hand afterwards so
    // bind receives the right root. parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.newheader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewheaderBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id still holding the id just searched, so
    // the message names the first missing view in check order; with closeBtn present and
    // header_clock absent, it names header_clock.
    missingId: {
      id = R.id.closeBtn;
      ImageButton closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.header_clock;
      TextView headerClock = ViewBindings.findChildViewById(rootView, id);
      if (headerClock == null) {
        break missingId;
      }

      // The root is cast only after the first two lookups, so a root that is not a RelativeLayout
      // raises ClassCastException only if closeBtn and header_clock were both found.
      RelativeLayout headerLayout = (RelativeLayout) rootView;

      id = R.id.leftBtn;
      Button leftBtn = ViewBindings.findChildViewById(rootView, id);
      if (leftBtn == null) {
        break missingId;
      }

      id = R.id.stub_header_button_right;
      ViewStub stubHeaderButtonRight = ViewBindings.findChildViewById(rootView, id);
      if (stubHeaderButtonRight == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new NewheaderBinding((RelativeLayout) rootView, closeBtn, headerClock, headerLayout,
          leftBtn, stubHeaderButtonRight, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
