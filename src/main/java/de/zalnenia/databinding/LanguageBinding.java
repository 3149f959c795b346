/*
 * Binds the language layout: a RelativeLayout screen with a header, a pager, a progress bar, a
 * checkbox and its label, a fragment container and three view stubs. Inflation passes the new root
 * to bind, which resolves each required child in a fixed order. bind stops at the first absent
 * child and throws an exception naming that id. A successful bind yields one immutable holder
 * whose getRoot() and languagelayout refer to the same RelativeLayout.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;
import de.zalnenia.frontend.custumviews.NewHeader;
import de.zalnenia.frontend.custumviews.SlowViewPager;

public final class LanguageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FragmentContainerView debugOverlay;

  @NonNull
  public final NewHeader header1;

  @NonNull
  public final RelativeLayout languagelayout;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final SlowViewPager pager;

  @NonNull
  public final CheckBox showLanguageBtn;

  @NonNull
  public final TextView showLanguageOption;

  /**
   * Refers to the placeholder ViewStub itself. Calling its inflate() swaps it out of the hierarchy
   * for the inflated content, after which this field points at a detached stub.
   */
  @NonNull
  public final ViewStub stubBeta;

  @NonNull
  public final ViewStub stubDebug;

  @NonNull
  public final ViewStub stubServer;

  private LanguageBinding(@NonNull RelativeLayout rootView,
      @NonNull FragmentContainerView debugOverlay, @NonNull NewHeader header1,
      @NonNull RelativeLayout languagelayout, @NonNull ProgressBar loading,
      @NonNull SlowViewPager pager, @NonNull CheckBox showLanguageBtn,
      @NonNull TextView showLanguageOption, @NonNull ViewStub stubBeta, @NonNull ViewStub stubDebug,
      @NonNull ViewStub stubServer) {
    this.rootView = rootView;
    this.debugOverlay = debugOverlay;
    this.header1 = header1;
    this.languagelayout = languagelayout;
    this.loading = loading;
    this.pager = pager;
    this.showLanguageBtn = showLanguageBtn;
    this.showLanguageOption = showLanguageOption;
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
  public static LanguageBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload with no parent and no attach, so the caller must add getRoot() to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LanguageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attaching is done explicitly below, so bind receives the layout root. With attachToRoot
    // true, inflate would return the parent instead.
    View root = inflater.inflate(R.layout.language, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LanguageBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id still set to the id just searched, so
    // the code after it can report exactly which view the layout lacked.
    missingId: {
      id = R.id.debug_overlay;
      FragmentContainerView debugOverlay = ViewBindings.findChildViewById(rootView, id);
      if (debugOverlay == null) {
        break missingId;
      }

      id = R.id.header1;
      NewHeader header1 = ViewBindings.findChildViewById(rootView, id);
      if (header1 == null) {
        break missingId;
      }

      // The root doubles as languagelayout. A root of any other view type throws
      // ClassCastException here, before the remaining lookups run.
      RelativeLayout languagelayout = (RelativeLayout) rootView;

      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.pager;
      SlowViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.showLanguageBtn;
      CheckBox showLanguageBtn = ViewBindings.findChildViewById(rootView, id);
      if (showLanguageBtn == null) {
        break missingId;
      }

      id = R.id.showLanguageOption;
      TextView showLanguageOption = ViewBindings.findChildViewById(rootView, id);
      if (showLanguageOption == null) {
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

      return new LanguageBinding((RelativeLayout) rootView, debugOverlay, header1, languagelayout, loading, pager, showLanguageBtn, showLanguageOption, stubBeta, stubDebug, stubServer);
    }
    // The exception is thrown instead of returning a partial binding, so every field of a
    // LanguageBinding instance is non-null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
