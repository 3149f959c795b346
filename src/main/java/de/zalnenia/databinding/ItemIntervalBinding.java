/*
 * Wraps the item_interval layout, a RelativeLayout row with a delete button, an image, and
 * resistance, type and value texts. inflate builds the tree and calls bind, which requires all
 * five ids under the root and throws for the first one absent.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class ItemIntervalBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as ImageButton, and the lookup casts to that class, so a plain ImageView with id
   * delete_btn fails with ClassCastException.
   */
  @NonNull
  public final ImageButton deleteBtn;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView resistance;

  @NonNull
  public final TextView type;

  @NonNull
  public final TextView value;

  private ItemIntervalBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton deleteBtn,
      @NonNull ImageView imageView, @NonNull TextView resistance, @NonNull TextView type,
      @NonNull TextView value) {
    this.rootView = rootView;
    this.deleteBtn = deleteBtn;
    this.imageView = imageView;
    this.resistance = resistance;
    this.type = type;
    this.value = value;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemIntervalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemIntervalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_interval, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemIntervalBinding bind(@NonNull View rootView) {
    int id;
    // Only the return inside this block leaves bind normally, and every break falls through to the
    // throw below.
    missingId: {
      id = R.id.delete_btn;
      ImageButton deleteBtn = ViewBindings.findChildViewById(rootView, id);
      if (deleteBtn == null) {
        break missingId;
      }

      // ItemIntervalFinishedBinding also uses R.id.imageView. The lookup searches only under this
      // root, so it finds only this layout's view.
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.resistance;
      TextView resistance = ViewBindings.findChildViewById(rootView, id);
      if (resistance == null) {
        break missingId;
      }

      id = R.id.type;
      TextView type = ViewBindings.findChildViewById(rootView, id);
      if (type == null) {
        break missingId;
      }

      id = R.id.value;
      TextView value = ViewBindings.findChildViewById(rootView, id);
      if (value == null) {
        break missingId;
      }

      return new ItemIntervalBinding((RelativeLayout) rootView, deleteBtn, imageView, resistance,
          type, value);
    }
    // Example: a row that holds delete_btn, imageView and resistance but lacks type breaks with id
    // R.id.type, so the message ends in id/type.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
