/*
 * Wraps the overview_team_dialog_password layout: a RelativeLayout root, also exposed as
 * dialogBackground, with an ImageButton, a DialogHeader, an EditText and a TextView found beneath
 * it. Both inflate overloads delegate to bind, which is the sole caller of the private constructor
 * and throws with the missing view's resource name if any of the four lookups fails. Callers hold
 * the returned binding and read its public fields.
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
import de.zalnenia.frontend.custumviews.DialogHeader;

public final class OverviewTeamDialogPasswordBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton button2;

  @NonNull
  public final RelativeLayout dialogBackground;

  @NonNull
  public final DialogHeader dialogHeader1;

  @NonNull
  public final EditText editText1;

  @NonNull
  public final TextView passwordWrong;

  private OverviewTeamDialogPasswordBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton button2, @NonNull RelativeLayout dialogBackground,
      @NonNull DialogHeader dialogHeader1, @NonNull EditText editText1,
      @NonNull TextView passwordWrong) {
    this.rootView = rootView;
    this.button2 = button2;
    this.dialogBackground = dialogBackground;
    this.dialogHeader1 = dialogHeader1;
    this.editText1 = editText1;
    this.passwordWrong = passwordWrong;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OverviewTeamDialogPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation without a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OverviewTeamDialogPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached; with attachToParent true, the parent must be non-null for
    // addView.
    View root = inflater.inflate(R.layout.overview_team_dialog_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OverviewTeamDialogPasswordBinding bind(@NonNull View rootView) {
    // Holds the last id tried, so the throw names the first missing one.
    int id;
    missingId: {
      id = R.id.button2;
      ImageButton button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      // The root cast sits between lookups: if button2 is missing, the NullPointerException comes
      // first; otherwise a root that is not a RelativeLayout throws ClassCastException here,
      // before the remaining lookups.
      RelativeLayout dialogBackground = (RelativeLayout) rootView;

      id = R.id.dialogHeader1;
      DialogHeader dialogHeader1 = ViewBindings.findChildViewById(rootView, id);
      if (dialogHeader1 == null) {
        break missingId;
      }

      id = R.id.editText1;
      EditText editText1 = ViewBindings.findChildViewById(rootView, id);
      if (editText1 == null) {
        break missingId;
      }

      id = R.id.passwordWrong;
      TextView passwordWrong = ViewBindings.findChildViewById(rootView, id);
      if (passwordWrong == null) {
        break missingId;
      }

      // All four lookups succeeded; the root is passed twice, as rootView and as dialogBackground.
      return new OverviewTeamDialogPasswordBinding((RelativeLayout) rootView, button2,
          dialogBackground, dialogHeader1, editText1, passwordWrong);
    }
    // Converts the id to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
