/*
 * Inflates the single_choice_banner layout and keeps typed references to its RelativeLayout root,
 * an icon, a text and a RadioGroup. bind takes the root as dialogBackground, then finds the other
 * three views by id. It builds the binding only when all three are found, and otherwise throws a
 * NullPointerException naming the first missing id. dialogBackground and getRoot return the same
 * view.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class SingleChoiceBannerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout dialogBackground;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final TextView inBarText;

  @NonNull
  public final RadioGroup optionsHolder;

  private SingleChoiceBannerBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout dialogBackground, @NonNull ImageView iconView,
      @NonNull TextView inBarText, @NonNull RadioGroup optionsHolder) {
    this.rootView = rootView;
    this.dialogBackground = dialogBackground;
    this.iconView = iconView;
    this.inBarText = inBarText;
    this.optionsHolder = optionsHolder;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SingleChoiceBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SingleChoiceBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater returns the layout root because attachToRoot is false. Only a true
    // attachToParent adds it to parent, which then must not be null.
    View root = inflater.inflate(R.layout.single_choice_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SingleChoiceBannerBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      // The root is cast before any lookup, so a root that is not a RelativeLayout throws a
      // ClassCastException before any id is checked. id is not yet assigned here, which is fine
      // because no break comes before the first lookup.
      RelativeLayout dialogBackground = (RelativeLayout) rootView;

      // Lookups go icon_view, in_bar_text, options_holder; the first one that returns null decides
      // the id in the message.
      id = R.id.icon_view;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.in_bar_text;
      TextView inBarText = ViewBindings.findChildViewById(rootView, id);
      if (inBarText == null) {
        break missingId;
      }

      id = R.id.options_holder;
      RadioGroup optionsHolder = ViewBindings.findChildViewById(rootView, id);
      if (optionsHolder == null) {
        break missingId;
      }

      return new SingleChoiceBannerBinding((RelativeLayout) rootView, dialogBackground, iconView,
          inBarText, optionsHolder);
    }
    // Maps the failing id to a name like package:id/options_holder for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
