/*
 * Holds typed references to a text dialog layout: a RelativeLayout root, a submit button and two
 * EditText fields. inflate inflates the layout without attaching, adds the root to the parent only
 * when attachToParent is true, and passes it to bind. bind looks the three children up in order,
 * returning a binding when all exist and otherwise throwing for the first one absent.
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

public final class ButterwothTextDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnReferSubmit;

  @NonNull
  public final EditText edReferUserInput;

  /**
   * A separate EditText found under its own id; bind does not relate it to edReferUserInput beyond
   * both being children of the same root.
   */
  @NonNull
  public final EditText edReferUserInputFloat;

  private ButterwothTextDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnReferSubmit, @NonNull EditText edReferUserInput,
      @NonNull EditText edReferUserInputFloat) {
    this.rootView = rootView;
    this.btnReferSubmit = btnReferSubmit;
    this.edReferUserInput = edReferUserInput;
    this.edReferUserInputFloat = edReferUserInputFloat;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ButterwothTextDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ButterwothTextDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A true attachToParent with a null parent reaches addView on null and throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.butterwoth_text_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ButterwothTextDialogBinding bind(@NonNull View rootView) {
    // Look up each required child view; the first missing one is reported by its id.
    int id;
    missingId: {
      Button btnReferSubmit = ViewBindings.findChildViewById(rootView, R.id.btn_refer_submit);
      if (btnReferSubmit == null) {
        id = R.id.btn_refer_submit;
        break missingId;
      }

      EditText edReferUserInput = ViewBindings.findChildViewById(rootView,
          R.id.ed_refer_user_input);
      if (edReferUserInput == null) {
        id = R.id.ed_refer_user_input;
        break missingId;
      }

      EditText edReferUserInputFloat = ViewBindings.findChildViewById(rootView,
          R.id.ed_refer_user_input_float);
      if (edReferUserInputFloat == null) {
        id = R.id.ed_refer_user_input_float;
        break missingId;
      }

      // The root is cast only here, after all three lookups succeed.
      return new ButterwothTextDialogBinding((RelativeLayout) rootView, btnReferSubmit,
          edReferUserInput, edReferUserInputFloat);
    }
    // A missing submit button is reported first even if the EditTexts are also absent, since its
    // lookup comes first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
