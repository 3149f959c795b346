/*
 * Binds the edit_workout_fragment layout to a RelativeLayout root plus six child views: a Button,
 * a TextView, two ImageButtons, an EditText and a CheckBox. inflate expands the layout and calls
 * bind, which looks up each child by id. bind either builds the binding or throws a
 * NullPointerException naming the first id it could not find. getRoot and dialogBackground both
 * refer to the root.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class EditWorkoutFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button deleteButton;

  /**
   * Alias of rootView, cast from the root in bind.
   */
  @NonNull
  public final RelativeLayout dialogBackground;

  @NonNull
  public final TextView editInstructions;

  @NonNull
  public final ImageButton exitButton;

  @NonNull
  public final EditText nameInput;

  @NonNull
  public final CheckBox pinCheckbox;

  @NonNull
  public final ImageButton renameButton;

  private EditWorkoutFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull Button deleteButton, @NonNull RelativeLayout dialogBackground,
      @NonNull TextView editInstructions, @NonNull ImageButton exitButton,
      @NonNull EditText nameInput, @NonNull CheckBox pinCheckbox,
      @NonNull ImageButton renameButton) {
    this.rootView = rootView;
    this.deleteButton = deleteButton;
    this.dialogBackground = dialogBackground;
    this.editInstructions = editInstructions;
    this.exitButton = exitButton;
    this.nameInput = nameInput;
    this.pinCheckbox = pinCheckbox;
    this.renameButton = renameButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditWorkoutFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so root-level layout_* attributes are not applied and the caller must
    // add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditWorkoutFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate's return value at this layout's root so that bind can cast it. Attaching
    // happens on the next line.
    View root = inflater.inflate(R.layout.edit_workout_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditWorkoutFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // deleteButton is looked up before the root is cast. If its id is missing, that id is
      // reported even when the root has the wrong type.
      Button deleteButton = ViewBindings.findChildViewById(rootView, R.id.deleteButton);
      if (deleteButton == null) {
        id = R.id.deleteButton;
        break missingId;
      }

      // Throws ClassCastException if the root is not a RelativeLayout.
      RelativeLayout dialogBackground = (RelativeLayout) rootView;

      TextView editInstructions = ViewBindings.findChildViewById(rootView, R.id.edit_instructions);
      if (editInstructions == null) {
        id = R.id.edit_instructions;
        break missingId;
      }

      ImageButton exitButton = ViewBindings.findChildViewById(rootView, R.id.exitButton);
      if (exitButton == null) {
        id = R.id.exitButton;
        break missingId;
      }

      EditText nameInput = ViewBindings.findChildViewById(rootView, R.id.name_input);
      if (nameInput == null) {
        id = R.id.name_input;
        break missingId;
      }

      CheckBox pinCheckbox = ViewBindings.findChildViewById(rootView, R.id.pin_checkbox);
      if (pinCheckbox == null) {
        id = R.id.pin_checkbox;
        break missingId;
      }

      ImageButton renameButton = ViewBindings.findChildViewById(rootView, R.id.renameButton);
      if (renameButton == null) {
        id = R.id.renameButton;
        break missingId;
      }

      return new EditWorkoutFragmentBinding((RelativeLayout) rootView, deleteButton,
          dialogBackground, editInstructions, exitButton, nameInput, pinCheckbox, renameButton);
    }
    // For example, if pin_checkbox and renameButton are both absent, only pin_checkbox reaches
    // this line, because its check comes first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
