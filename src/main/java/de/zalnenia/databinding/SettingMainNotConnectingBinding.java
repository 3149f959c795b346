/*
 * Binds the setting_main_not_connecting layout, a RelativeLayout root with a NewHeader and a
 * MultiBannerTable inside. bind verifies both children and exposes the root as fragmentcontent as
 * well as through getRoot. It throws, naming the first child it fails to find.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;
import de.zalnenia.frontend.custumviews.MultiBannerTable;
import de.zalnenia.frontend.custumviews.NewHeader;

public final class SettingMainNotConnectingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same view as rootView; bind fills it by casting the root.
   */
  @NonNull
  public final RelativeLayout fragmentcontent;

  @NonNull
  public final NewHeader header1;

  @NonNull
  public final MultiBannerTable multiBannerTable1;

  private SettingMainNotConnectingBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout fragmentcontent, @NonNull NewHeader header1,
      @NonNull MultiBannerTable multiBannerTable1) {
    this.rootView = rootView;
    this.fragmentcontent = fragmentcontent;
    this.header1 = header1;
    this.multiBannerTable1 = multiBannerTable1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingMainNotConnectingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingMainNotConnectingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is handled below, since attaching during inflate would return the parent rather
    // than this root.
    View root = inflater.inflate(R.layout.setting_main_not_connecting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingMainNotConnectingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // findChildViewById only searches the root's descendants, so the root is cast here. A root
      // of another type throws ClassCastException, not the missing-view exception.
      RelativeLayout fragmentcontent = (RelativeLayout) rootView;

      // If header1 is missing, the block is left with id at R.id.header1, and the MultiBannerTable
      // is never checked.
      id = R.id.header1;
      NewHeader header1 = ViewBindings.findChildViewById(rootView, id);
      if (header1 == null) {
        break missingId;
      }

      id = R.id.multiBannerTable1;
      MultiBannerTable multiBannerTable1 = ViewBindings.findChildViewById(rootView, id);
      if (multiBannerTable1 == null) {
        break missingId;
      }

      return new SettingMainNotConnectingBinding((RelativeLayout) rootView, fragmentcontent,
          header1, multiBannerTable1);
    }
    // Reached only by a break, with id naming the child that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
