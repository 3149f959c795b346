/*
 * Binds the views of the white_bar_progress layout to typed fields: a bar image, two texts, a
 * notification number, a progress bar, a hint layout and a checkbox, all inside a RelativeLayout
 * root. The inflate overloads build the view tree and hand its root to bind. bind looks up each
 * required child by id and either builds the binding or throws, naming the view it could not find.
 * The constructor is private, so every instance comes from bind and every field refers to a view
 * that was present when binding happened.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class WhiteBarProgressBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView barImage;

  @NonNull
  public final TextView inBarText;

  @NonNull
  public final TextView inBarTextSmall;

  @NonNull
  public final TextView notificationNumber;

  @NonNull
  public final ProgressBar progressBar2;

  @NonNull
  public final RelativeLayout rlHintLayout;

  @NonNull
  public final CheckBox supportCheckbox;

  /**
   * Not found by lookup: bind sets it to the root view itself, so this field and getRoot() return
   * one object.
   */
  @NonNull
  public final RelativeLayout whiteBarLayout;

  private WhiteBarProgressBinding(@NonNull RelativeLayout rootView, @NonNull ImageView barImage,
      @NonNull TextView inBarText, @NonNull TextView inBarTextSmall,
      @NonNull TextView notificationNumber, @NonNull ProgressBar progressBar2,
      @NonNull RelativeLayout rlHintLayout, @NonNull CheckBox supportCheckbox,
      @NonNull RelativeLayout whiteBarLayout) {
    this.rootView = rootView;
    this.barImage = barImage;
    this.inBarText = inBarText;
    this.inBarTextSmall = inBarTextSmall;
    this.notificationNumber = notificationNumber;
    this.progressBar2 = progressBar2;
    this.rlHintLayout = rlHintLayout;
    this.supportCheckbox = supportCheckbox;
    this.whiteBarLayout = whiteBarLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WhiteBarProgressBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's XML layout parameters are not applied until a caller
    // adds getRoot() to some hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WhiteBarProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value the layout root rather than the parent, while the
    // parent still supplies layout params. Attaching is then done by hand, which needs a non-null
    // parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.white_bar_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WhiteBarProgressBinding bind(@NonNull View rootView) {
    // The first missing child view leaves the block and is reported by its id.
    int id;
    // Lookups run in a fixed order and stop at the first null. For example, a layout missing both
    // in_bar_text and support_checkbox is reported as missing in_bar_text, because the later
    // lookups never run.
    missingId: {
      id = R.id.bar_image;
      ImageView barImage = ViewBindings.findChildViewById(rootView, id);
      if (barImage == null) {
        break missingId;
      }

      id = R.id.in_bar_text;
      TextView inBarText = ViewBindings.findChildViewById(rootView, id);
      if (inBarText == null) {
        break missingId;
      }

      id = R.id.in_bar_text_small;
      TextView inBarTextSmall = ViewBindings.findChildViewById(rootView, id);
      if (inBarTextSmall == null) {
        break missingId;
      }

      id = R.id.notification_number;
      TextView notificationNumber = ViewBindings.findChildViewById(rootView, id);
      if (notificationNumber == null) {
        break missingId;
      }

      id = R.id.progressBar2;
      ProgressBar progressBar2 = ViewBindings.findChildViewById(rootView, id);
      if (progressBar2 == null) {
        break missingId;
      }

      id = R.id.rl_hint_layout;
      RelativeLayout rlHintLayout = ViewBindings.findChildViewById(rootView, id);
      if (rlHintLayout == null) {
        break missingId;
      }

      id = R.id.support_checkbox;
      CheckBox supportCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (supportCheckbox == null) {
        break missingId;
      }

      // The cast runs only after all seven child lookups succeed, so a root that is not a
      // RelativeLayout fails here with ClassCastException rather than the missing-view exception.
      RelativeLayout whiteBarLayout = (RelativeLayout) rootView;

      return new WhiteBarProgressBinding((RelativeLayout) rootView, barImage, inBarText,
          inBarTextSmall, notificationNumber, progressBar2, rlHintLayout, supportCheckbox,
          whiteBarLayout);
    }
    // Reached only by a break. getResourceName turns the numeric id into its full
    // "package:type/entry" name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
