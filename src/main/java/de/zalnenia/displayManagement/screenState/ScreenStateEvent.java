package de.zalnenia.displayManagement.screenState;

/**
 * ScreenStateEvent represents an immutable event indicating whether
 * the device screen is currently ON or OFF, along with metadata
 * about the source of the change and the timepoint when the event
 * was detected.
 *
 * <p>This event is dispatched via {@link org.greenrobot.eventbus.EventBus}
 * whenever the screen state changes. It allows other components of the
 * application to react to screen ON/OFF transitions.</p>
 *
 * <h3>Usage Example:</h3>
 * <pre>{@code
 * public class ScreenStageEventsHub {
 *     @Subscribe(threadMode = ThreadMode.MAIN)
 *     public void onScreenState(ScreenStateEvent e) {
 *         if (e.isOn()) {
 *             // Screen turned ON
 *         } else {
 *             // Screen turned OFF
 *         }
 *     }
 * }
 * }</pre>
 *
 * <h3>Debug flow:</h3>
 * <ul>
 *   <li>The state is reported to
 *       {@link de.zalnenia.displayManagement.screenState.ScreenStateMonitor}.</li>
 *   <li>Debounced and posted through EventBus.</li>
 *   <li>Any subscriber method annotated with {@code @Subscribe}
 *       will receive this event.</li>
 * </ul>
 */

public final class ScreenStateEvent {
    /**
     * All fields are final and only getters are exposed, so one event can be handed to every
     * subscriber unchanged.
     */
    private final boolean on;            // true = screen ON, false = screen OFF
    private final String source;         // Origin of the event
    private final long timestampMs;      // Timepoint when the event was detected

    /**
     * The monitor passes System.currentTimeMillis() as timestampMs. No field is validated, so
     * source may be null.
     */
    public ScreenStateEvent(boolean on, String source, long timestampMs) {
        this.on = on;
        this.source = source;
        this.timestampMs = timestampMs;
    }

    /**
     * Returns the origin of this event.
     *
     * @return origin string of the event
     */
    public String getSource() { return source; }

    /**
     * Returns the timepoint when the state change was detected.
     *
     * @return timestamp in milliseconds since epoch
     */
    public long getTimestampMs() { return timestampMs; }

    /**
     * Returns whether the screen is ON.
     *
     * @return {@code true} if the screen is ON, {@code false} if OFF
     */
    public boolean isOn() { return on; }
}
