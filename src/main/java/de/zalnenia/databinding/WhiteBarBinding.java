/*
 * Gives typed access to the white bar row: an image, a large and a small text, a notification
 * count, a hint layout and a support checkbox. inflate builds white_bar, either detached or
 * attached to a parent. bind resolves six child ids in order and throws on the first missing one,
 * naming it by resource name. The RelativeLayout root is returned by getRoot and is also stored as
 * whiteBarLayout.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class WhiteBarBinding implements ViewBinding {
  /**
   * Root of the bar. It must be a RelativeLayout, because bind casts it to one.
   */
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
  public final RelativeLayout rlHintLayout;

  @NonNull
  public final CheckBox supportCheckbox;

  /**
   * Same instance as rootView. bind takes it by casting the root, not by a child lookup.
   */
  @NonNull
  public final RelativeLayout whiteBarLayout;

  private WhiteBarBinding(@NonNull RelativeLayout rootView, @NonNull ImageView barImage,
      @NonNull TextView inBarText, @NonNull TextView inBarTextSmall,
      @NonNull TextView notificationNumber, @NonNull RelativeLayout rlHintLayout,
      @NonNull CheckBox supportCheckbox, @NonNull RelativeLayout whiteBarLayout) {
    this.rootView = rootView;
    this.barImage = barImage;
    this.inBarText = inBarText;
    this.inBarTextSmall = inBarTextSmall;
    this.notificationNumber = notificationNumber;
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
  public static WhiteBarBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the bar with no parent and without attaching it anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WhiteBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the parent only supplies layout params. Attaching is left to the
    // flag check that follows.
    View root = inflater.inflate(R.layout.white_bar, parent, false);
    if (attachToParent) {
      // With attachToParent set to true, the parent must not be null, because addView is called on
      // it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WhiteBarBinding bind(@NonNull View rootView) {
    int id;
    // A break from this block jumps to the error path with id still holding the id of the failed
    // lookup.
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

      id = R.id.rl_hint_layout;
      RelativeLayout rlHintLayout = ViewBindings.findChildViewById(rootView, id);
      if (rlHintLayout == null) {
        break missingId;
      }

      id = R.id.support_checkbox;
      // The lookup is typed as CheckBox. A view with this id of another class throws
      // ClassCastException instead of returning null.
      CheckBox supportCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (supportCheckbox == null) {
        break missingId;
      }

      // This cast follows all six lookups. A missing child is therefore reported before a root of
      // the wrong type throws ClassCastException.
      RelativeLayout whiteBarLayout = (RelativeLayout) rootView;

      return new WhiteBarBinding((RelativeLayout) rootView, barImage, inBarText, inBarTextSmall,
          notificationNumber, rlHintLayout, supportCheckbox, whiteBarLayout);
    }
    // Example: if notification_number is absent, bind stops at the fourth check. The message ends
    // with the resource name of R.id.notification_number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
