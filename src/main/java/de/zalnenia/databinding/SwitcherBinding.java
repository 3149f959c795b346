/*
 * Binds the switcher layout: a LinearLayout root holding two RelativeLayouts and a left and a
 * right TextView. Either inflate overload hands the new tree to bind. bind resolves the four ids
 * in order, takes the root itself as switcherMainLayout and builds the instance only when every
 * lookup succeeds.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class SwitcherBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout switcherLayout1;

  @NonNull
  public final RelativeLayout switcherLayout2;

  /**
   * Not looked up by id: bind assigns the root, so this equals getRoot().
   */
  @NonNull
  public final LinearLayout switcherMainLayout;

  @NonNull
  public final TextView textLeft;

  @NonNull
  public final TextView textRight;

  /**
   * switcherLayout1 and switcherLayout2 share a type, as do textLeft and textRight, so the return
   * in bind must pass them in this order; swapping either pair compiles and crosses the views.
   */
  private SwitcherBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout switcherLayout1, @NonNull RelativeLayout switcherLayout2,
      @NonNull LinearLayout switcherMainLayout, @NonNull TextView textLeft,
      @NonNull TextView textRight) {
    this.rootView = rootView;
    this.switcherLayout1 = switcherLayout1;
    this.switcherLayout2 = switcherLayout2;
    this.switcherMainLayout = switcherMainLayout;
    this.textLeft = textLeft;
    this.textRight = textRight;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SwitcherBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SwitcherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.switcher, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SwitcherBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.switcherLayout1;
      RelativeLayout switcherLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (switcherLayout1 == null) {
        break missingId;
      }

      id = R.id.switcherLayout2;
      RelativeLayout switcherLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (switcherLayout2 == null) {
        break missingId;
      }

      // The cast sits between lookups, so a missing switcherLayout1 or switcherLayout2 is reported
      // first. With both present, a root that is not a LinearLayout throws ClassCastException here
      // before text_left is checked.
      LinearLayout switcherMainLayout = (LinearLayout) rootView;

      id = R.id.text_left;
      TextView textLeft = ViewBindings.findChildViewById(rootView, id);
      if (textLeft == null) {
        break missingId;
      }

      id = R.id.text_right;
      TextView textRight = ViewBindings.findChildViewById(rootView, id);
      if (textRight == null) {
        break missingId;
      }

      return new SwitcherBinding((LinearLayout) rootView, switcherLayout1, switcherLayout2,
          switcherMainLayout, textLeft, textRight);
    }
    // Only the first missing id reaches the message; with text_left and text_right both absent it
    // names text_left.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
