/*
 * Holds typed references to the boat info dialog layout: a RelativeLayout root that also serves as
 * boatOverviewLayout, an inner box layout, a close ImageButton, header and description texts, a
 * picture and a scrollable switcher whose inner LinearLayout is kept separately. inflate creates
 * the layout without attaching it, optionally adds it to the parent and passes the root to bind.
 * bind casts the root, then looks up seven children in order, returning a binding only when all
 * are found.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class BoatInfoDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The root itself, assigned in bind from the same cast as rootView.
   */
  @NonNull
  public final RelativeLayout boatOverviewLayout;

  @NonNull
  public final RelativeLayout boxlayout;

  @NonNull
  public final ImageButton closeBtn;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView header;

  @NonNull
  public final ImageView picture;

  /**
   * Found by its own id, independently of smallSwitcherLayout; bind does not check that it sits
   * inside that ScrollView.
   */
  @NonNull
  public final LinearLayout smallSwitcher;

  @NonNull
  public final ScrollView smallSwitcherLayout;

  private BoatInfoDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout boatOverviewLayout, @NonNull RelativeLayout boxlayout,
      @NonNull ImageButton closeBtn, @NonNull TextView descriptionText, @NonNull TextView header,
      @NonNull ImageView picture, @NonNull LinearLayout smallSwitcher,
      @NonNull ScrollView smallSwitcherLayout) {
    this.rootView = rootView;
    this.boatOverviewLayout = boatOverviewLayout;
    this.boxlayout = boxlayout;
    this.closeBtn = closeBtn;
    this.descriptionText = descriptionText;
    this.header = header;
    this.picture = picture;
    this.smallSwitcher = smallSwitcher;
    this.smallSwitcherLayout = smallSwitcherLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BoatInfoDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root's layout_ attributes are not turned into layout params;
    // the three-argument form with a parent keeps them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BoatInfoDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.boat_info_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BoatInfoDialogBinding bind(@NonNull View rootView) {
    // Look up each required child view; the first missing one is reported by its id.
    RelativeLayout boatOverviewLayout = (RelativeLayout) rootView;

    // Each lookup searches the root's descendants by id, so a view with a duplicated id resolves
    // to the first match found, not necessarily the intended one.
    int id;
    missingId: {
      RelativeLayout boxlayout = ViewBindings.findChildViewById(rootView, R.id.boxlayout);
      if (boxlayout == null) {
        id = R.id.boxlayout;
        break missingId;
      }

      ImageButton closeBtn = ViewBindings.findChildViewById(rootView, R.id.closeBtn);
      if (closeBtn == null) {
        id = R.id.closeBtn;
        break missingId;
      }

      TextView descriptionText = ViewBindings.findChildViewById(rootView, R.id.description_text);
      if (descriptionText == null) {
        id = R.id.description_text;
        break missingId;
      }

      TextView header = ViewBindings.findChildViewById(rootView, R.id.header);
      if (header == null) {
        id = R.id.header;
        break missingId;
      }

      ImageView picture = ViewBindings.findChildViewById(rootView, R.id.picture);
      if (picture == null) {
        id = R.id.picture;
        break missingId;
      }

      LinearLayout smallSwitcher = ViewBindings.findChildViewById(rootView, R.id.smallSwitcher);
      if (smallSwitcher == null) {
        id = R.id.smallSwitcher;
        break missingId;
      }

      ScrollView smallSwitcherLayout = ViewBindings.findChildViewById(rootView,
          R.id.smallSwitcherLayout);
      if (smallSwitcherLayout == null) {
        id = R.id.smallSwitcherLayout;
        break missingId;
      }

      // Both rootView and boatOverviewLayout receive the root, so the binding holds one view under
      // two names.
      return new BoatInfoDialogBinding((RelativeLayout) rootView, boatOverviewLayout, boxlayout,
          closeBtn, descriptionText, header, picture, smallSwitcher, smallSwitcherLayout);
    }
    // If boxlayout and header are both missing, only boxlayout is named, because the lookup order
    // decides which gap is reported first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
