package de.zalnenia.displayManagement;

/**
 * One implementation per display type. DisplayHandles picks the first whose isApplicable returns
 * true, so a condition that overlaps an earlier handle in its list is never reached.
 */
public interface DisplayHandle {
    /** Stable ID for this handle. */
    String id();

    /** Return true if this handle applies to current environment. */
    boolean isApplicable();

    /** Execute any required root/shell steps (no-op on AUG10). */
    void applyFix() throws Exception;

    /**
     * Whether the UI should render a "Fix" button for this display handle.
     *
     * <p>Notes:</p>
     * <ul>
     *   <li><strong>AUG10_DisplayHandle:</strong> return {@code false} (no user-facing fix action).</li>
     *   <li><strong>AUG15_DisplayHandle:</strong> return {@code true} (exposes the LCD parameter fix).</li>
     *   <li><strong>Generic_DisplayHandle (fallback or other devices):</strong> return {@code false}
     *       unless this device actually requires a user-triggered fix.</li>
     * </ul>
     *
     * @return {@code true} if a "Fix" button should be shown in the UI for this handle; otherwise {@code false}.
     */
    boolean shouldShowFixButton();
}
