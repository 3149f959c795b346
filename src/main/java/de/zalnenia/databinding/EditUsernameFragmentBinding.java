/*
 * Binds the edit_username_fragment layout: inflate expands it and passes the top view to bind,
 * which checks for a TextView, an EditText and an ImageButton under a RelativeLayout root and
 * builds the binding from them. dialogBackground and getRoot return the same root view. A missing
 * child id makes bind throw a NullPointerException carrying that id's resource name.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class EditUsernameFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Not looked up: bind assigns the root itself here.
   */
  @NonNull
  public final RelativeLayout dialogBackground;

  @NonNull
  public final TextView editInstructions;

  @NonNull
  public final EditText nameInput;

  @NonNull
  public final ImageButton renameButton;

  private EditUsernameFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout dialogBackground, @NonNull TextView editInstructions,
      @NonNull EditText nameInput, @NonNull ImageButton renameButton) {
    this.rootView = rootView;
    this.dialogBackground = dialogBackground;
    this.editInstructions = editInstructions;
    this.nameInput = nameInput;
    this.renameButton = renameButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditUsernameFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditUsernameFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the returned view is this layout's root and not parent.
    // When attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.edit_username_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditUsernameFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      RelativeLayout dialogBackground = (RelativeLayout) rootView;

      // Checked in the order edit_instructions, name_input, renameButton, and the first one absent
      // is the only one reported. A view found under one of these ids but of another type fails
      // with ClassCastException at the assignment.
      TextView editInstructions = ViewBindings.findChildViewById(rootView, R.id.edit_instructions);
      if (editInstructions == null) {
        id = R.id.edit_instructions;
        break missingId;
      }

      EditText nameInput = ViewBindings.findChildViewById(rootView, R.id.name_input);
      if (nameInput == null) {
        id = R.id.name_input;
        break missingId;
      }

      ImageButton renameButton = ViewBindings.findChildViewById(rootView, R.id.renameButton);
      if (renameButton == null) {
        id = R.id.renameButton;
        break missingId;
      }

      return new EditUsernameFragmentBinding((RelativeLayout) rootView, dialogBackground,
          editInstructions, nameInput, renameButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
