package de.zalnenia.frontend;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import de.zalnenia.backend.logging.EventLogger;
import de.zalnenia.backend.tools.LogCatcher;
import de.zalnenia.utils.ExtensionsKt;

import timber.log.Timber;

/**
 * A custom click listener that integrates with {@link LogCatcher} to log
 * button interactions for debugging and crash reporting.
 * <p>
 * If a name is provided, it will be logged; otherwise, the view's resource
 * entry name or ID is used.
 * <p>
 * Subclasses implement {@link #onClickEvent(View)}; the logging is done in
 * {@link #onClick(View)} before the event is dispatched.
 */
public abstract class ErgoOnClickListener implements View.OnClickListener {

  /**
   * The name of the view, used for logging
   */
  protected String name;

  /**
   * Creates an empty {@code ErgoOnClickListener}.
   */
  public ErgoOnClickListener() {
    // With a null name, logs fall back to the view's resource entry name or ID.
    this.name = null;
  }

  /**
   * Creates a new {@code ErgoOnClickListener} with the give name
   *
   * @param name The name of the button for the log
   */
  public ErgoOnClickListener(String name) {
    this.name = name;
  }

  /**
   * Logs the click event, including the view's name or resource ID,
   * then delegates the event to {@link #onClickEvent(View)}.
   */
  @Override
  public void onClick(View view) {
    // A null view skips logging but still reaches onClickEvent, with any exception caught and
    // logged.
    if(view == null) {
      try {
        onClickEvent(null);
      } catch (Exception e) {
        Timber.e(e, "Error dispatching event for clicklistener %s",
            name != null ? name : "unnamed");
      }
      return;
    }

    try {
      Context context = view.getContext();
      // This is computed even when a name is set, because the analytics bundle always receives the
      // view's identifier.
      String viewName = getViewIdName(view);
      String callingContext = context.getClass().getSimpleName();

      // Prefer name if set, otherwise fallback to view's name
      String toDisplay = (name != null && !name.isEmpty()) ? name : viewName;

      // An empty name is treated like null, and the view's identifier is used instead.
      String clickExecutionString = String.format("Click: '%s' in '%s'", toDisplay, callingContext);
      LogCatcher.logClick(ExtensionsKt.cleanString(clickExecutionString));
      Bundle fl = ExtensionsKt.createLogsForFirebaseAnalytics(viewName, toDisplay, "click_listener");
      fl.putString("screen_class", callingContext);
      EventLogger.logCustomEvent(context, ExtensionsKt.cleanString(toDisplay), fl);
      Timber.d("Interactions: User clicked '%s' ", clickExecutionString);
    } catch (Exception e) {
      Timber.e(e, "Failed to drop breadcrump");
    } finally {
      // The handler runs in finally, so a failure in logging never stops the click action. Its own
      // exceptions are logged, not propagated.
      try {
        onClickEvent(view);
      } catch (Exception e) {
        Timber.e(e, "Error dispatching event for clicklistener %s",
            name != null ? name : "unnamed");
      }
    }
  }

  /**
   * Retrieves a readable identifier for the given view.
   * <p>
   * If the view has no assigned ID, this method returns "no_id". If an ID exists,
   * it attempts to return the resource entry name (e.g., "button_back").
   * If the resource name cannot be retrieved, it falls back to the numeric ID.
   *
   * @param view The view to retrieve an identifier from.
   * @return The readable identifier for the view.
   */
  private String getViewIdName(View view) {
    try {
      // A view without an ID gives "no_id". IDs with no matching resource entry, such as ones
      // generated at runtime, throw and fall back to the number.
      return view.getId() == View.NO_ID ? "no_id" : view.getResources().getResourceEntryName(view.getId());
    } catch (Resources.NotFoundException e) {
      return String.valueOf(view.getId());
    }
  }

  /**
   * Handles the click event after logging.
   * <p>
   * This method inside the click listener must be
   * implemented in subclasses to define the actual click behavior.
   *
   * @param view The clicked view
   */
  public abstract void onClickEvent(View view);
}
