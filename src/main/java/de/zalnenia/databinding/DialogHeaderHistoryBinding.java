/*
 * Binds the dialog_header_history layout, a ConstraintLayout header with a title and three image
 * buttons, to typed final fields. Both inflate overloads pass the freshly inflated tree to bind,
 * which checks four child ids and reuses the root itself as headerLayout, so getRoot and
 * headerLayout return the same view. The first missing id ends binding with a NullPointerException
 * that names it.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class DialogHeaderHistoryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton closeBtn;

  /**
   * Identical to rootView; bind never looks it up by id and takes it straight from the root.
   */
  @NonNull
  public final ConstraintLayout headerLayout;

  @NonNull
  public final ImageButton rightBtnImg;

  @NonNull
  public final ImageButton sendFitImg;

  @NonNull
  public final TextView title;

  private DialogHeaderHistoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton closeBtn, @NonNull ConstraintLayout headerLayout,
      @NonNull ImageButton rightBtnImg, @NonNull ImageButton sendFitImg, @NonNull TextView title) {
    this.rootView = rootView;
    this.closeBtn = closeBtn;
    this.headerLayout = headerLayout;
    this.rightBtnImg = rightBtnImg;
    this.sendFitImg = sendFitImg;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogHeaderHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent gives the root no parent LayoutParams, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogHeaderHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent, since addView is called on it directly.
    View root = inflater.inflate(R.layout.dialog_header_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogHeaderHistoryBinding bind(@NonNull View rootView) {
    @NonNull ImageButton closeBtn;
    ConstraintLayout headerLayout;
    @NonNull ImageButton rightBtnImg;
    @NonNull ImageButton sendFitImg;
    @NonNull TextView title;

    int id;
    missingId: {
      id = R.id.closeBtn;
      closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      // The root view itself is the header layout
      headerLayout = (ConstraintLayout) rootView;

      // Order decides the error: a missing closeBtn is reported as a NullPointerException, but if
      // closeBtn is present and the root is not a ConstraintLayout, the cast above throws
      // ClassCastException before rightBtn_img, sendFit_img or title are checked.
      id = R.id.rightBtn_img;
      rightBtnImg = ViewBindings.findChildViewById(rootView, id);
      if (rightBtnImg == null) {
        break missingId;
      }

      id = R.id.sendFit_img;
      sendFitImg = ViewBindings.findChildViewById(rootView, id);
      if (sendFitImg == null) {
        break missingId;
      }

      id = R.id.title;
      title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The one cast root is passed twice, as rootView and as headerLayout.
      return new DialogHeaderHistoryBinding(headerLayout, closeBtn, headerLayout,
          rightBtnImg, sendFitImg, title);
    }
    // Turns the id left by the failed lookup into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
