package de.zalnenia.frontend;

import android.content.Context;
import android.view.View;

import de.zalnenia.frontend.dialogs.StyledYesNoDialog;

/**
 * A custom {@link View.OnLongClickListener} that shows a confirmation dialog before executing
 * the long click action.
 * <p>
 * When a long click is detected, a {@link StyledYesNoDialog} is displayed with a given title
 * and message. If the user confirms the action, {@link #onClickEvent(View)} is invoked.
 */
public abstract class ConfirmationRequiredLongClickListener implements View.OnLongClickListener {

  /**
   * This does not extend ErgoOnClickListener, so long clicks here get no click logging or
   * analytics.
   */
  private final String title;
  private final String msg;

  /**
   * Constructs a new ConfirmationRequiredLongClickListener with a title and message string resource.
   *
   * @param context The context used to retrieve the string resources.
   * @param titleResId The string resource ID for the title of the dialog.
   * @param msgResId The string resource ID for the message of the dialog.
   */
  public ConfirmationRequiredLongClickListener(
      Context context, int titleResId, int msgResId) {
    // Both strings are resolved once at construction, so later resource or locale changes do not
    // affect this dialog.
    this.title = context.getString(titleResId);
    this.msg = context.getString(msgResId);
  }

  /**
   * Called when a long click is detected on the view.
   * <p>
   * Displays a confirmation dialog. If the user confirms, {@link #onClickEvent(View)} is called.
   *
   * @param v The view that was clicked.
   * @return Always returns true to consume the long click event.
   */
  @Override
  public boolean onLongClick(final View v) {

    // Build the yes/no Dialog and add listeners
    StyledYesNoDialog dialog = new StyledYesNoDialog(v.getContext(), title, msg);
    // No cancel listener is set, so rejecting the dialog runs no subclass code.
    dialog.setOkClickListener(this::onClickEvent);

    // Show the dialog
    if (!dialog.isShowing()) {
      dialog.show();
    }
    // Returning true consumes the long press, so no ordinary click fires after it. This holds even
    // before the user answers the dialog.
    return true;
  }

  /**
   * The event that should occur when the user actually wants to execute the action.
   *
   * @param v The view that was clicked
   */
  public abstract void onClickEvent(View v);

}
