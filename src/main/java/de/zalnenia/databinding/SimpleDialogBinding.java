/*
 * Inflates the simple_dialog layout and keeps typed references to its RelativeLayout root and
 * seven views: a close image, a content layout, a button, a highlight background, an image, and a
 * large and a small text. bind looks up six of these by id and builds the binding only when all
 * six are found. A missing one makes bind throw a NullPointerException naming the first id that
 * failed. dialogBackground is not looked up: it is the root itself, so it and getRoot refer to the
 * same view.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class SimpleDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView closeBtn;

  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final RelativeLayout dialogBackground;

  @NonNull
  public final Button dialogButton;

  @NonNull
  public final RelativeLayout dialogHighlightBackground;

  @NonNull
  public final ImageView simpleDialogImage;

  @NonNull
  public final TextView simpleDialogSmallText;

  @NonNull
  public final TextView simpleDialogText;

  private SimpleDialogBinding(@NonNull RelativeLayout rootView, @NonNull ImageView closeBtn,
      @NonNull RelativeLayout contentLayout, @NonNull RelativeLayout dialogBackground,
      @NonNull Button dialogButton, @NonNull RelativeLayout dialogHighlightBackground,
      @NonNull ImageView simpleDialogImage, @NonNull TextView simpleDialogSmallText,
      @NonNull TextView simpleDialogText) {
    this.rootView = rootView;
    this.closeBtn = closeBtn;
    this.contentLayout = contentLayout;
    this.dialogBackground = dialogBackground;
    this.dialogButton = dialogButton;
    this.dialogHighlightBackground = dialogHighlightBackground;
    this.simpleDialogImage = simpleDialogImage;
    this.simpleDialogSmallText = simpleDialogSmallText;
    this.simpleDialogText = simpleDialogText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SimpleDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SimpleDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout root. With attachToParent true and a
    // null parent, addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.simple_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SimpleDialogBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Six lookups run in field order and stop at the first null. For example, if content_layout is
    // absent, the message names content_layout and dialog_button onward are never checked.
    missingId: {
      id = R.id.closeBtn;
      ImageView closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.content_layout;
      RelativeLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      // findChildViewById only searches the root's children, so the root itself cannot be found by
      // id. It is cast directly instead, with no null check and no change to id.
      RelativeLayout dialogBackground = (RelativeLayout) rootView;

      id = R.id.dialog_button;
      Button dialogButton = ViewBindings.findChildViewById(rootView, id);
      if (dialogButton == null) {
        break missingId;
      }

      id = R.id.dialog_highlight_background;
      RelativeLayout dialogHighlightBackground = ViewBindings.findChildViewById(rootView, id);
      if (dialogHighlightBackground == null) {
        break missingId;
      }

      id = R.id.simple_dialog_image;
      ImageView simpleDialogImage = ViewBindings.findChildViewById(rootView, id);
      if (simpleDialogImage == null) {
        break missingId;
      }

      id = R.id.simple_dialog_small_text;
      TextView simpleDialogSmallText = ViewBindings.findChildViewById(rootView, id);
      if (simpleDialogSmallText == null) {
        break missingId;
      }

      id = R.id.simple_dialog_text;
      TextView simpleDialogText = ViewBindings.findChildViewById(rootView, id);
      if (simpleDialogText == null) {
        break missingId;
      }

      // The root is cast a second time here. dialogBackground holds the same object, so the first
      // and fourth arguments are one view.
      return new SimpleDialogBinding((RelativeLayout) rootView, closeBtn, contentLayout,
          dialogBackground, dialogButton, dialogHighlightBackground, simpleDialogImage,
          simpleDialogSmallText, simpleDialogText);
    }
    // id still holds the value set just before the failing lookup, which is the id named in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
