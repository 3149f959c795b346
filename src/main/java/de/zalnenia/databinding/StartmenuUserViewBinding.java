/*
 * Wraps the startmenu_user_view layout in a holder with typed references to its root
 * RelativeLayout and 11 children: an avatar button, two LinearLayouts, two icons and six text
 * views. inflate creates the view tree and bind resolves the children in declaration order. bind
 * returns the holder only when all 11 are found, and otherwise throws naming the first missing id.
 * getRoot gives the tree to attach, and the public fields give direct access to the children.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class StartmenuUserViewBinding implements ViewBinding {
  /**
   * Unlike the other bindings here, no public field aliases the root.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton avatarBtn;

  @NonNull
  public final LinearLayout backgroundUserdata;

  @NonNull
  public final ImageView distanceIcon;

  @NonNull
  public final TextView hours;

  @NonNull
  public final TextView km;

  @NonNull
  public final TextView logoutText;

  @NonNull
  public final ImageView timeIcon;

  @NonNull
  public final LinearLayout userData;

  @NonNull
  public final TextView userDistance;

  @NonNull
  public final TextView userName;

  @NonNull
  public final TextView userTime;

  /**
   * Only stores references without any checks, so callers must go through bind, which guarantees
   * every argument is non-null.
   */
  private StartmenuUserViewBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton avatarBtn, @NonNull LinearLayout backgroundUserdata,
      @NonNull ImageView distanceIcon, @NonNull TextView hours, @NonNull TextView km,
      @NonNull TextView logoutText, @NonNull ImageView timeIcon, @NonNull LinearLayout userData,
      @NonNull TextView userDistance, @NonNull TextView userName, @NonNull TextView userTime) {
    this.rootView = rootView;
    this.avatarBtn = avatarBtn;
    this.backgroundUserdata = backgroundUserdata;
    this.distanceIcon = distanceIcon;
    this.hours = hours;
    this.km = km;
    this.logoutText = logoutText;
    this.timeIcon = timeIcon;
    this.userData = userData;
    this.userDistance = userDistance;
    this.userName = userName;
    this.userTime = userTime;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StartmenuUserViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the caller must add getRoot to a container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StartmenuUserViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build layout parameters. Attaching is done separately so that
    // bind always gets the layout root, never the parent.
    View root = inflater.inflate(R.layout.startmenu_user_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StartmenuUserViewBinding bind(@NonNull View rootView) {
    // Records the id of the current lookup so the throw below can report which child was missing.
    int id;
    // Lookups run from avatarBtn to userTime and stop at the first null. For example, if km is
    // missing, id is R.id.km, and logoutText and the later lookups never run.
    missingId: {
      id = R.id.avatarBtn;
      ImageButton avatarBtn = ViewBindings.findChildViewById(rootView, id);
      if (avatarBtn == null) {
        break missingId;
      }

      id = R.id.backgroundUserdata;
      LinearLayout backgroundUserdata = ViewBindings.findChildViewById(rootView, id);
      if (backgroundUserdata == null) {
        break missingId;
      }

      id = R.id.distanceIcon;
      ImageView distanceIcon = ViewBindings.findChildViewById(rootView, id);
      if (distanceIcon == null) {
        break missingId;
      }

      id = R.id.hours;
      TextView hours = ViewBindings.findChildViewById(rootView, id);
      if (hours == null) {
        break missingId;
      }

      id = R.id.km;
      TextView km = ViewBindings.findChildViewById(rootView, id);
      if (km == null) {
        break missingId;
      }

      id = R.id.logoutText;
      TextView logoutText = ViewBindings.findChildViewById(rootView, id);
      if (logoutText == null) {
        break missingId;
      }

      id = R.id.timeIcon;
      ImageView timeIcon = ViewBindings.findChildViewById(rootView, id);
      if (timeIcon == null) {
        break missingId;
      }

      id = R.id.userData;
      LinearLayout userData = ViewBindings.findChildViewById(rootView, id);
      if (userData == null) {
        break missingId;
      }

      id = R.id.userDistance;
      TextView userDistance = ViewBindings.findChildViewById(rootView, id);
      if (userDistance == null) {
        break missingId;
      }

      id = R.id.userName;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.userTime;
      TextView userTime = ViewBindings.findChildViewById(rootView, id);
      if (userTime == null) {
        break missingId;
      }

      // The root is cast only here, after all lookups. A root that is not a RelativeLayout
      // therefore fails with ClassCastException only when every child was found; otherwise the
      // missing-view exception wins.
      return new StartmenuUserViewBinding((RelativeLayout) rootView, avatarBtn, backgroundUserdata,
          distanceIcon, hours, km, logoutText, timeIcon, userData, userDistance, userName,
          userTime);
    }
    // Turns the numeric id into its package:type/entry name for the message, such as
    // de.zalnenia:id/km in the example above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
