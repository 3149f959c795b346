package de.zalnenia.frontend;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import de.zalnenia.backend.logging.EventLogger;
import de.zalnenia.backend.tools.LogCatcher;
import de.zalnenia.utils.ExtensionsKt;

import timber.log.Timber;

/**
 * A custom click listener that implements a debounce mechanism to prevent
 * multiple rapid clicks and potentially crashing the app.
 * <p>
 * This listener logs each click event into a centralized logging system
 * for debugging and tracking. A debounce interval of 200 milliseconds ({@link #MIN_CLICK_INTERVAL})
 * is enforced to avoid handling multiple rapid clicks in quick succession.
 * <p>
 * To use this listener, the {@link #onClickEvent(View)} method must be implemented.
 */
public abstract class ErgoOnClickDebounceListener implements View.OnClickListener {

  /**
   * This starts at 0 and is compared with time since boot, so the first click passes. State is per
   * instance: one listener shared by several views debounces them together.
   */
  private long lastClickTime = 0; // Timestamp of the last click event
  private static final long MIN_CLICK_INTERVAL = 200; // Minimum interval between clicks in ms

  protected String name;

  /**
   * Constructs an {@code ErgoOnClickDebounceListener} without an explicit name.
   * <p>
   * When this constructor is used, the button's name defaults to "unnamed_click".
   */
  public ErgoOnClickDebounceListener() {
    this.name = "unnamed_click";
  }

  /**
   * Constructs an {@code ErgoOnClickDebounceListener} with a specified button name.
   * <p>
   * If the given name is {@code null} or empty, the name defaults to "unnamed_click".
   *
   * @param name The name of the button to be used in logging.
   */
  public ErgoOnClickDebounceListener(String name) {
    if (name == null || name.isEmpty()) {
      this.name = "unnamed_click";
    } else {
      this.name = name;
    }
  }

  /**
   * Handles the click event with a debounce mechanism.
   * <p>
   * If a click occurs within the {@link #MIN_CLICK_INTERVAL} (200ms) of a previous click,
   * the event is ignored to prevent potential crashes caused by multiple rapid clicks.
   */
  @Override
  public void onClick(View view) {

    // A null view skips both debouncing and logging, but is still dispatched, with any exception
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

    boolean debounced = false;
    try {
      // Get the current time when the views gets clicked
      long currentClickTime = SystemClock.elapsedRealtime();

      // If the time difference exceeds our threshold, register the click
      if (currentClickTime - lastClickTime >= MIN_CLICK_INTERVAL) {
        // The timestamp is stored before logging, so a failure while logging still counts for
        // debouncing.
        lastClickTime = currentClickTime;

        String hex = Integer.toHexString(view.getId());
        Context context = view.getContext();
        String callingContext = context.getClass().getSimpleName();
        String clickExecutionString = String.format("[%s] Clicked: %s", callingContext, name);
        LogCatcher.dropBreadCrump(clickExecutionString);
        LogCatcher.dropBreadCrump(LogCatcher.BreadCrump.CLICK, name, hex, view.getId());
        Bundle fl = ExtensionsKt.createLogsForFirebaseAnalytics(hex, name, "click_listener");
        fl.putString("screen_context", callingContext);
        EventLogger.logCustomEvent(context, ExtensionsKt.cleanString(name), fl);
        Timber.d("Interaction: User clicked '%s' in ", clickExecutionString);
      } else {
        // Only this branch sets the flag. An exception during logging leaves it false, so the
        // handler still runs.
        debounced = true;
        Timber.w("Click debounced: too soon after the previous click.");
      }
    } catch (Exception e) {
      Timber.e(e, "Failed to drop breadcrump");
    } finally {
      // Dispatch sits in finally so logging failures never block the click. Handler exceptions are
      // logged, not rethrown.
      if (!debounced) {
        try {
          onClickEvent(view);
        } catch (Exception e) {
          Timber.e(e, "Error dispatching event for clicklistener %s",
              name != null ? name : "unnamed");
        }
      }
    }
  }

  /**
   * The actual click event handler that should be implemented in subclasses.
   * This method will be called when a click occurs, provided it is outside the {@link #MIN_CLICK_INTERVAL}.
   *
   * @param view The view that was clicked.
   */
  public abstract void onClickEvent(View view);
}
