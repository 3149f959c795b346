/*
 * Binds the edittext_dialog layout, a RelativeLayout holding a Button and an EditText, to typed
 * fields. inflate expands the layout and passes its root to bind. bind looks up both children and
 * hands them, with the root, to the private constructor. getRoot returns the root as a
 * RelativeLayout.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class EdittextDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnReferSubmit;

  @NonNull
  public final EditText edReferUserInput;

  private EdittextDialogBinding(@NonNull RelativeLayout rootView, @NonNull Button btnReferSubmit,
      @NonNull EditText edReferUserInput) {
    this.rootView = rootView;
    this.btnReferSubmit = btnReferSubmit;
    this.edReferUserInput = edReferUserInput;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EdittextDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EdittextDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the dialog's own root. parent only supplies layout
    // params here.
    View root = inflater.inflate(R.layout.edittext_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EdittextDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The Button is checked first, then the EditText, so with both missing the exception names
      // btn_refer_submit.
      Button btnReferSubmit = ViewBindings.findChildViewById(rootView, R.id.btn_refer_submit);
      if (btnReferSubmit == null) {
        id = R.id.btn_refer_submit;
        break missingId;
      }

      EditText edReferUserInput = ViewBindings.findChildViewById(rootView, R.id.ed_refer_user_input);
      if (edReferUserInput == null) {
        id = R.id.ed_refer_user_input;
        break missingId;
      }

      // The root is cast only after both lookups succeed, so a wrongly typed root with both
      // children present throws ClassCastException here.
      return new EdittextDialogBinding((RelativeLayout) rootView, btnReferSubmit, edReferUserInput);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
