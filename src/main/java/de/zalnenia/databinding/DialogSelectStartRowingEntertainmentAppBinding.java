/*
 * Binds the app-selection dialog layout to typed fields. inflate builds the view tree from its
 * layout resource and passes it to bind, which resolves nineteen required child views by id: nine
 * ConstraintLayouts, eight ImageViews and two TextViews. bind stores them with the root in a
 * holder of final fields. The holder has no behaviour of its own. A tree missing any id, or whose
 * root is not a ConstraintLayout, never yields an instance.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class DialogSelectStartRowingEntertainmentAppBinding implements ViewBinding {
  /**
   * The view that bind received, cast to ConstraintLayout; reachable only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Field names follow the layout ids in lower camel case, so ivkinomap_emb becomes ivkinomapEmb.
   * Ids without underscores, such as ivamazon or ivFactoryMode, keep their spelling unchanged.
   */
  @NonNull
  public final ConstraintLayout background;

  @NonNull
  public final ConstraintLayout clAmazon;

  @NonNull
  public final ConstraintLayout clArd;

  @NonNull
  public final ConstraintLayout clChrome;

  @NonNull
  public final ConstraintLayout clDazn;

  @NonNull
  public final ConstraintLayout clKinomapEmb;

  @NonNull
  public final ConstraintLayout clNetflix;

  @NonNull
  public final ConstraintLayout clYoutube;

  @NonNull
  public final ConstraintLayout clZdf;

  @NonNull
  public final TextView heading;

  @NonNull
  public final ImageView ivFactoryMode;

  @NonNull
  public final ImageView ivamazon;

  @NonNull
  public final ImageView ivard;

  @NonNull
  public final ImageView ivcancel;

  @NonNull
  public final ImageView ivdazn;

  @NonNull
  public final ImageView ivkinomapEmb;

  @NonNull
  public final ImageView ivzdf;

  @NonNull
  public final TextView saveToGallery;

  @NonNull
  public final ImageView shippingMode;

  /**
   * Private; instances come only from bind after all nineteen lookups succeeded, so no field is
   * ever null.
   */
  private DialogSelectStartRowingEntertainmentAppBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout background, @NonNull ConstraintLayout clAmazon,
      @NonNull ConstraintLayout clArd, @NonNull ConstraintLayout clChrome,
      @NonNull ConstraintLayout clDazn, @NonNull ConstraintLayout clKinomapEmb,
      @NonNull ConstraintLayout clNetflix, @NonNull ConstraintLayout clYoutube,
      @NonNull ConstraintLayout clZdf, @NonNull TextView heading, @NonNull ImageView ivFactoryMode,
      @NonNull ImageView ivamazon, @NonNull ImageView ivard, @NonNull ImageView ivcancel,
      @NonNull ImageView ivdazn, @NonNull ImageView ivkinomapEmb, @NonNull ImageView ivzdf,
      @NonNull TextView saveToGallery, @NonNull ImageView shippingMode) {
    this.rootView = rootView;
    this.background = background;
    this.clAmazon = clAmazon;
    this.clArd = clArd;
    this.clChrome = clChrome;
    this.clDazn = clDazn;
    this.clKinomapEmb = clKinomapEmb;
    this.clNetflix = clNetflix;
    this.clYoutube = clYoutube;
    this.clZdf = clZdf;
    this.heading = heading;
    this.ivFactoryMode = ivFactoryMode;
    this.ivamazon = ivamazon;
    this.ivard = ivard;
    this.ivcancel = ivcancel;
    this.ivdazn = ivdazn;
    this.ivkinomapEmb = ivkinomapEmb;
    this.ivzdf = ivzdf;
    this.saveToGallery = saveToGallery;
    this.shippingMode = shippingMode;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSelectStartRowingEntertainmentAppBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment; the caller places the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSelectStartRowingEntertainmentAppBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params for the root. Attaching happens through the explicit
    // addView below, so passing attachToParent true with a null parent throws a
    // NullPointerException there.
    View root = inflater.inflate(R.layout.dialog_select_start_rowing_entertainment_app, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSelectStartRowingEntertainmentAppBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    // Each lookup result is cast to the declared type of its local. An id found on a view of
    // another type, say a TextView carrying cl_ard, therefore throws ClassCastException here
    // rather than the NullPointerException below.
    missingId: {
      id = R.id.background;
      ConstraintLayout background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.cl_amazon;
      ConstraintLayout clAmazon = ViewBindings.findChildViewById(rootView, id);
      if (clAmazon == null) {
        break missingId;
      }

      id = R.id.cl_ard;
      ConstraintLayout clArd = ViewBindings.findChildViewById(rootView, id);
      if (clArd == null) {
        break missingId;
      }

      id = R.id.cl_chrome;
      ConstraintLayout clChrome = ViewBindings.findChildViewById(rootView, id);
      if (clChrome == null) {
        break missingId;
      }

      id = R.id.cl_dazn;
      ConstraintLayout clDazn = ViewBindings.findChildViewById(rootView, id);
      if (clDazn == null) {
        break missingId;
      }

      id = R.id.cl_kinomap_emb;
      ConstraintLayout clKinomapEmb = ViewBindings.findChildViewById(rootView, id);
      if (clKinomapEmb == null) {
        break missingId;
      }

      id = R.id.cl_netflix;
      ConstraintLayout clNetflix = ViewBindings.findChildViewById(rootView, id);
      if (clNetflix == null) {
        break missingId;
      }

      id = R.id.cl_youtube;
      ConstraintLayout clYoutube = ViewBindings.findChildViewById(rootView, id);
      if (clYoutube == null) {
        break missingId;
      }

      id = R.id.cl_zdf;
      ConstraintLayout clZdf = ViewBindings.findChildViewById(rootView, id);
      if (clZdf == null) {
        break missingId;
      }

      id = R.id.heading;
      TextView heading = ViewBindings.findChildViewById(rootView, id);
      if (heading == null) {
        break missingId;
      }

      // Lookups follow this fixed order. If both ivard and ivzdf were missing, the exception would
      // name ivard, the earlier of the two, and the later lookups would not run.
      id = R.id.ivFactoryMode;
      ImageView ivFactoryMode = ViewBindings.findChildViewById(rootView, id);
      if (ivFactoryMode == null) {
        break missingId;
      }

      id = R.id.ivamazon;
      ImageView ivamazon = ViewBindings.findChildViewById(rootView, id);
      if (ivamazon == null) {
        break missingId;
      }

      id = R.id.ivard;
      ImageView ivard = ViewBindings.findChildViewById(rootView, id);
      if (ivard == null) {
        break missingId;
      }

      id = R.id.ivcancel;
      ImageView ivcancel = ViewBindings.findChildViewById(rootView, id);
      if (ivcancel == null) {
        break missingId;
      }

      id = R.id.ivdazn;
      ImageView ivdazn = ViewBindings.findChildViewById(rootView, id);
      if (ivdazn == null) {
        break missingId;
      }

      id = R.id.ivkinomap_emb;
      ImageView ivkinomapEmb = ViewBindings.findChildViewById(rootView, id);
      if (ivkinomapEmb == null) {
        break missingId;
      }

      id = R.id.ivzdf;
      ImageView ivzdf = ViewBindings.findChildViewById(rootView, id);
      if (ivzdf == null) {
        break missingId;
      }

      id = R.id.save_to_gallery;
      TextView saveToGallery = ViewBindings.findChildViewById(rootView, id);
      if (saveToGallery == null) {
        break missingId;
      }

      id = R.id.shipping_mode;
      ImageView shippingMode = ViewBindings.findChildViewById(rootView, id);
      if (shippingMode == null) {
        break missingId;
      }

      // The root cast runs last, so a root that is not a ConstraintLayout throws
      // ClassCastException only after all nineteen child lookups have passed.
      return new DialogSelectStartRowingEntertainmentAppBinding((ConstraintLayout) rootView,
          background, clAmazon, clArd, clChrome, clDazn, clKinomapEmb, clNetflix, clYoutube, clZdf,
          heading, ivFactoryMode, ivamazon, ivard, ivcancel, ivdazn, ivkinomapEmb, ivzdf,
          saveToGallery, shippingMode);
    }
    // getResourceName turns the integer id back into its package:type/entry name for the message.
    // The exception type is NullPointerException even though the cause is a layout without that
    // id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
