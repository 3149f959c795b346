/*
 * Wraps the progress_bar_banner layout in an immutable object that exposes its banner and holder
 * layouts, header text, icon and SeekBar slider. inflate builds the tree and hands its root to
 * bind. bind resolves five ids in a fixed order and throws a NullPointerException that names the
 * first absent view. The root must be a RelativeLayout and is also exposed as dialogBackground.
 * ProgressBarBannerSeatSensorBinding looks up the same five ids.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class ProgressBarBannerBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same object as dialogBackground.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout bannerBackground;

  /**
   * Filled with the root view itself rather than by an id lookup, so it always refers to the whole
   * banner tree.
   */
  @NonNull
  public final RelativeLayout dialogBackground;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final RelativeLayout progressBarHolder;

  @NonNull
  public final SeekBar slider;

  private ProgressBarBannerBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout bannerBackground, @NonNull RelativeLayout dialogBackground,
      @NonNull TextView headerText, @NonNull ImageView iconView,
      @NonNull RelativeLayout progressBarHolder, @NonNull SeekBar slider) {
    this.rootView = rootView;
    this.bannerBackground = bannerBackground;
    this.dialogBackground = dialogBackground;
    this.headerText = headerText;
    this.iconView = iconView;
    this.progressBarHolder = progressBarHolder;
    this.slider = slider;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressBarBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates detached and adds the root when attachToParent is true, in which case parent must be
   * non-null. The root is attached before bind, so it stays attached even if bind throws.
   */
  @NonNull
  public static ProgressBarBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.progress_bar_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view tree with these ids, not only one built by inflate. A view of the wrong class
   * under an id throws a ClassCastException on assignment.
   */
  @NonNull
  public static ProgressBarBannerBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    missingId: {
      id = R.id.banner_background;
      RelativeLayout bannerBackground = ViewBindings.findChildViewById(rootView, id);
      if (bannerBackground == null) {
        break missingId;
      }

      // The root is cast after the banner_background lookup. A root that is not a RelativeLayout
      // throws a ClassCastException here only when banner_background was found.
      RelativeLayout dialogBackground = (RelativeLayout) rootView;

      id = R.id.header_text;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.icon_view;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.progress_bar_holder;
      RelativeLayout progressBarHolder = ViewBindings.findChildViewById(rootView, id);
      if (progressBarHolder == null) {
        break missingId;
      }

      id = R.id.slider;
      SeekBar slider = ViewBindings.findChildViewById(rootView, id);
      if (slider == null) {
        break missingId;
      }

      return new ProgressBarBannerBinding((RelativeLayout) rootView, bannerBackground,
          dialogBackground, headerText, iconView, progressBarHolder, slider);
    }
    // For example, with banner_background, header_text and icon_view present but
    // progress_bar_holder missing, id holds R.id.progress_bar_holder, and the message shows that
    // full resource name. slider is then never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
