package de.zalnenia.frontend;

import android.content.Context;
import android.view.View;

import de.zalnenia.frontend.dialogs.StyledYesNoDialog;

import java.util.Locale;

/**
 * Custom click listener that prompts the user with a confirmation dialog before executing the click
 * action.
 * <br><br>
 * If the user confirms the action, the {@link #onClickConfirmed(View)} method will be invoked;
 * otherwise, the {@link #onClickRejected(View)} method will be called.
 */
public abstract class ConfirmationRequiredClickListener extends ErgoOnClickListener {

  private final String title;
  private final String msg;

  /**
   * Constructs a new ConfirmationRequiredClickListener.
   *
   * @param context The context used to retrieve confirmation dialog text.
   * @param titleResId The resource ID of the title string for the dialog.
   * @param msgResId The resource ID of the message string for the dialog.
   */
  public ConfirmationRequiredClickListener(
      Context context, int titleResId, int msgResId) {
    // Title and message are resolved once at construction, so later locale or resource changes do
    // not reach this dialog.
    this.title = context.getString(titleResId);
    // The base is built through its no-arg constructor, so name is set here from the
    // already-loaded title. For example, "Delete All" becomes "delete_all" in click logs.
    this.name = sanitizeName(title);
    this.msg = context.getString(msgResId);
  }

  /**
   * Sanitizes a given name by replacing whitespace with underscores
   * and converting it to lowercase.
   */
  private String sanitizeName(String input) {
    // Locale.ROOT keeps lowercasing independent of device language. Each whitespace character
    // becomes its own underscore, so "a  b" becomes "a__b".
    return input == null ? null : input.toLowerCase(Locale.ROOT).replaceAll("\\s", "_");
  }

  /**
   * {@inheritDoc}
   * <p>
   * Note: This method cannot be overridden. Use {@link #onClickConfirmed(View)}
   * to implement the confirmation-enhanced logic instead.
   */
  @Override
  public final void onClickEvent(View v) {

    // Build the yes/no Dialog and add listeners
    StyledYesNoDialog dialog = new StyledYesNoDialog(v.getContext(), title, msg);
    // This runs after the base class has already logged the click. Only the dialog's buttons
    // decide which callback follows.
    dialog.setOkClickListener(this::onClickConfirmed);
    dialog.setCancelClickListener(this::onClickRejected);

    // Show the dialog
    if (!dialog.isShowing()) {
      dialog.show();
    }
  }

  /**
   * This method is called when the user confirms the action in the dialog.
   *
   * @param v The view that was clicked
   */
  public abstract void onClickConfirmed(View v);

  /**
   * This method is called when the user rejects the action in the dialog.
   * <p>
   * When overriding this method, there is no need to call super as the base method is definitely
   * empty. Only override this method if there actually is logic to be executed.
   *
   * @param v The view that was clicked
   */
  public void onClickRejected(final View v) {
  }
}
