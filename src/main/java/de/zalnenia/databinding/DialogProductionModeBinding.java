/*
 * Binds the dialog_production_mode layout to eleven typed child references plus the root view.
 * inflate creates the view tree from that resource and passes it to bind, and bind can also be
 * called directly on a tree built elsewhere. bind checks the ids one by one in a fixed order and
 * stops at the first one it cannot find, so no binding exists with a null field. The fields view
 * and view2 are typed only as View, so only View methods can be used on them without a cast.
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

public final class DialogProductionModeBinding implements ViewBinding {
  /**
   * Private and returned by getRoot; it holds the view given to bind, cast to ConstraintLayout
   * after every child lookup has succeeded.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found by id among the root's children, whereas rootView is the view given to bind; the two
   * fields are filled by different steps.
   */
  @NonNull
  public final ConstraintLayout background;

  @NonNull
  public final ConstraintLayout clCancel;

  @NonNull
  public final ConstraintLayout clFactoryMode;

  @NonNull
  public final ConstraintLayout clShippingMode;

  @NonNull
  public final TextView heading;

  @NonNull
  public final ImageView ivFactoryMode;

  @NonNull
  public final ImageView ivcancel;

  @NonNull
  public final TextView saveToGallery;

  @NonNull
  public final ImageView shippingMode;

  /**
   * Typed as plain View, so any widget class with this id is accepted and no ClassCastException
   * can happen at its assignment in bind.
   */
  @NonNull
  public final View view;

  @NonNull
  public final View view2;

  private DialogProductionModeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout background, @NonNull ConstraintLayout clCancel,
      @NonNull ConstraintLayout clFactoryMode, @NonNull ConstraintLayout clShippingMode,
      @NonNull TextView heading, @NonNull ImageView ivFactoryMode, @NonNull ImageView ivcancel,
      @NonNull TextView saveToGallery, @NonNull ImageView shippingMode, @NonNull View view,
      @NonNull View view2) {
    this.rootView = rootView;
    this.background = background;
    this.clCancel = clCancel;
    this.clFactoryMode = clFactoryMode;
    this.clShippingMode = clShippingMode;
    this.heading = heading;
    this.ivFactoryMode = ivFactoryMode;
    this.ivcancel = ivcancel;
    this.saveToGallery = saveToGallery;
    this.shippingMode = shippingMode;
    this.view = view;
    this.view2 = view2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogProductionModeBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater makes no parent LayoutParams for the root and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogProductionModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only shapes the root's LayoutParams; attaching follows by hand, and attachToParent
    // true with a null parent throws a NullPointerException at addView.
    View root = inflater.inflate(R.layout.dialog_production_mode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogProductionModeBinding bind(@NonNull View rootView) {
    @NonNull ConstraintLayout background;
    @NonNull ConstraintLayout clCancel;
    @NonNull ConstraintLayout clFactoryMode;
    @NonNull ConstraintLayout clShippingMode;
    @NonNull TextView heading;
    @NonNull ImageView ivFactoryMode;
    @NonNull ImageView ivcancel;
    @NonNull TextView saveToGallery;
    @NonNull ImageView shippingMode;
    @NonNull View view;
    @NonNull View view2;

    // Tracks the id being looked up so the code after the block can name it; e.g. a layout without
    // ivcancel exits after six successful lookups with id still set to R.id.ivcancel.
    int id;
    missingId: {
      id = R.id.background;
      // The result type is inferred from the assignment, so a view with this id that is not a
      // ConstraintLayout throws ClassCastException here instead of being reported as missing.
      background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.cl_cancel;
      clCancel = ViewBindings.findChildViewById(rootView, id);
      if (clCancel == null) {
        break missingId;
      }

      id = R.id.cl_factory_mode;
      clFactoryMode = ViewBindings.findChildViewById(rootView, id);
      if (clFactoryMode == null) {
        break missingId;
      }

      id = R.id.cl_shipping_mode;
      clShippingMode = ViewBindings.findChildViewById(rootView, id);
      if (clShippingMode == null) {
        break missingId;
      }

      id = R.id.heading;
      heading = ViewBindings.findChildViewById(rootView, id);
      if (heading == null) {
        break missingId;
      }

      id = R.id.ivFactoryMode;
      ivFactoryMode = ViewBindings.findChildViewById(rootView, id);
      if (ivFactoryMode == null) {
        break missingId;
      }

      id = R.id.ivcancel;
      ivcancel = ViewBindings.findChildViewById(rootView, id);
      if (ivcancel == null) {
        break missingId;
      }

      id = R.id.save_to_gallery;
      saveToGallery = ViewBindings.findChildViewById(rootView, id);
      if (saveToGallery == null) {
        break missingId;
      }

      id = R.id.shipping_mode;
      shippingMode = ViewBindings.findChildViewById(rootView, id);
      if (shippingMode == null) {
        break missingId;
      }

      id = R.id.view;
      view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      id = R.id.view2;
      view2 = ViewBindings.findChildViewById(rootView, id);
      if (view2 == null) {
        break missingId;
      }

      // Reached only after all eleven lookups succeed; the root cast comes last, so a
      // non-ConstraintLayout root fails with ClassCastException only once every child has been
      // found.
      return new DialogProductionModeBinding((ConstraintLayout) rootView, background, clCancel,
          clFactoryMode, clShippingMode, heading, ivFactoryMode, ivcancel, saveToGallery,
          shippingMode, view, view2);
    }
    // getResourceName turns the id left by the failed lookup into its full package:type/entry
    // name, which ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
