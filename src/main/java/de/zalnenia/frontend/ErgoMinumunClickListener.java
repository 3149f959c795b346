package de.zalnenia.frontend;

import android.view.View;

/**
 * A custom click listener that triggers a special event only after a certain number
 * of clicks within a specified time interval.
 * <p>
 * This listener is especially useful for hidden features or developer menus that should
 * only be accessible through a deliberate multi-click gesture. For example, a user
 * must click a button 7 times within 2000 milliseconds (default values) to activate
 * the feature.
 * <p>
 * If the required number of clicks is not met within the allowed time window, the click
 * counter resets.
 * <p>
 * Subclasses must implement {@link #onMinimunClickCountFullfilled(View)} to define the
 * behavior when the required clicks are reached.
 */
public abstract class ErgoMinumunClickListener extends ErgoOnClickListener {

  /**
   * The default maximum time (in ms) from the first click of a sequence within which
   * all required clicks must happen (2000ms).
   */
  public static final long DEFAULT_REQUIRED_TIME_INTERVAL = 2000;

  /**
   * The default number of consecutive clicks required to trigger the action (7).
   */
  public static final int DEFAULT_REQUIRED_CLICK_COUNT = 7;

  /**
   * The total number of clicks required within the allowed time interval to trigger the action.
   */
  private final int requiredClickCount;

  /**
   * The maximum time (in ms) from the first click of a sequence within which
   * all required clicks must happen.
   */
  private final long requiredTimeInterval_ms;

  /**
   * The current number of consecutive valid clicks detected.
   */
  private int clickCount = 0;

  /**
   * The system time (in milliseconds) of the first click in the current sequence.
   */
  private long startTime = 0;

  /**
   * Constructs a new {@code ErgoMinumunClickListener}.
   *
   * @param name The name of the button
   * @param requiredClickCount The number of clicks required to trigger the action.
   * @param requiredTimeInterval_ms The maximum time in milliseconds from the first click
   * of a sequence within which all required clicks must happen.
   */
  public ErgoMinumunClickListener(String name, int requiredClickCount, long requiredTimeInterval_ms) {
    // The name goes to ErgoOnClickListener, which logs every single click before this class counts
    // it.
    super(name);
    this.requiredClickCount = requiredClickCount;
    this.requiredTimeInterval_ms = requiredTimeInterval_ms;
  }

  /**
   * Constructs an {@code ErgoMinumunClickListener} that defaults to
   * {@link #DEFAULT_REQUIRED_CLICK_COUNT} clicks and {@link #DEFAULT_REQUIRED_TIME_INTERVAL}
   * time interval.
   *
   * @param name The name of the button.
   */
  public ErgoMinumunClickListener(String name) {
    this(name, DEFAULT_REQUIRED_CLICK_COUNT, DEFAULT_REQUIRED_TIME_INTERVAL);
  }

  /**
   * This method checks the time elapsed since the first click of the sequence. If the time
   * exceeds the threshold, it resets the click count and starts a new sequence.
   */
  @Override
  public void onClickEvent(View view) {

    // Initialize start time if it's the first click in the sequence
    if (clickCount == 0) {
      // The first click of a sequence sets the start time, so its elapsed time is 0 and it always
      // counts.
      startTime = System.currentTimeMillis();
    }

    // Calculate elapsed time since the start of the sequence
    long stopTime = System.currentTimeMillis();
    // This uses the wall clock. If the system time moves backwards, elapsed time goes negative and
    // the click still counts.
    long elapsedTime = stopTime - startTime;

    // Apply a threshold to ensure clicks are registered in quick succession
    if (elapsedTime <= requiredTimeInterval_ms) {
      // With the defaults, clicks at 0, 300, 600 … 1800 ms give 7 counted clicks inside 2000 ms,
      // and the seventh one fires.
      clickCount++;

      // If the required number of clicks is reached, execute the action and reset count
      if (clickCount == requiredClickCount) {
        onMinimunClickCountFullfilled(view);
        // The reset happens after the callback, so the next click begins a fresh sequence.
        clickCount = 0;
      }

      // Else start new minimum click listener sequence
    } else {
      // A late click is not discarded. It becomes the first click of a new sequence, so the count
      // restarts at 1, not 0.
      clickCount = 1;
      startTime = stopTime;
    }
  }

  /**
   * This method is called when the minimum number of required clicks has been reached.
   *
   * @param view The view that was clicked
   */
  public abstract void onMinimunClickCountFullfilled(View view);
}
