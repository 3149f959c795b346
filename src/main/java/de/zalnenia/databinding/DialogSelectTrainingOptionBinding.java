/*
 * Binds the training-option dialog layout to typed fields. inflate builds the view tree from its
 * layout resource and passes it to bind, which resolves nine required child views by id. bind
 * keeps them with the root in a holder of final fields. A tree lacking any of those ids, or whose
 * root is not a ConstraintLayout, yields no instance and throws instead.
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

public final class DialogSelectTrainingOptionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout background;

  @NonNull
  public final ConstraintLayout clEntertainment;

  @NonNull
  public final ConstraintLayout clRudern;

  @NonNull
  public final TextView heading;

  @NonNull
  public final ImageView ivFactoryMode;

  @NonNull
  public final TextView saveToGallery;

  @NonNull
  public final ImageView shippingMode;

  /**
   * Typed as plain View, so any widget carrying this id satisfies the lookup; only its presence is
   * checked, and the same holds for view2.
   */
  @NonNull
  public final View view;

  @NonNull
  public final View view2;

  /**
   * Private; reached only from bind once all nine lookups have returned non-null views.
   */
  private DialogSelectTrainingOptionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout background, @NonNull ConstraintLayout clEntertainment,
      @NonNull ConstraintLayout clRudern, @NonNull TextView heading,
      @NonNull ImageView ivFactoryMode, @NonNull TextView saveToGallery,
      @NonNull ImageView shippingMode, @NonNull View view, @NonNull View view2) {
    this.rootView = rootView;
    this.background = background;
    this.clEntertainment = clEntertainment;
    this.clRudern = clRudern;
    this.heading = heading;
    this.ivFactoryMode = ivFactoryMode;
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
  public static DialogSelectTrainingOptionBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment: the root gets no container layout params and the caller adds it
    // where needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSelectTrainingOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build layout params for the root. Attaching is done by the
    // explicit addView below, so attachToParent true with a null parent throws a
    // NullPointerException there.
    View root = inflater.inflate(R.layout.dialog_select_training_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSelectTrainingOptionBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    // The lookup order decides which id is reported. A layout missing both heading and view2 fails
    // on heading, since heading is looked up fourth and view2 ninth.
    missingId: {
      id = R.id.background;
      ConstraintLayout background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.cl_entertainment;
      ConstraintLayout clEntertainment = ViewBindings.findChildViewById(rootView, id);
      if (clEntertainment == null) {
        break missingId;
      }

      id = R.id.cl_rudern;
      ConstraintLayout clRudern = ViewBindings.findChildViewById(rootView, id);
      if (clRudern == null) {
        break missingId;
      }

      id = R.id.heading;
      TextView heading = ViewBindings.findChildViewById(rootView, id);
      if (heading == null) {
        break missingId;
      }

      id = R.id.ivFactoryMode;
      ImageView ivFactoryMode = ViewBindings.findChildViewById(rootView, id);
      if (ivFactoryMode == null) {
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

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      id = R.id.view2;
      View view2 = ViewBindings.findChildViewById(rootView, id);
      if (view2 == null) {
        break missingId;
      }

      // The cast to ConstraintLayout runs after every child id has been found, so a root of
      // another type shows up as a ClassCastException only at this point.
      return new DialogSelectTrainingOptionBinding((ConstraintLayout) rootView, background,
          clEntertainment, clRudern, heading, ivFactoryMode, saveToGallery, shippingMode, view,
          view2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
