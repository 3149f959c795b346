/*
 * Fallback display handle that matches only devices that are neither AUG10 nor AUG15; it applies
 * no fix and hides the Fix button.
 */
package de.zalnenia.displayManagement;

import de.zalnenia.ErgoApplication;

public class Generic_DisplayHandle implements DisplayHandle {
    @Override
    public String id() {
        return "GENERIC";
    }

    /**
     * True only when both model checks are false, so the resolver still finds a handle when
     * neither specific one applies.
     */
    @Override
    public boolean isApplicable() {
        // Fallback path
        return !ErgoApplication.isAUG10() && !ErgoApplication.isAUG15();
    }

    @Override
    public void applyFix() throws Exception {
        // no-op for fallback devices
    }

    @Override
    public boolean shouldShowFixButton() {
        // Generic/fallback devices: no user-triggered fix.
        return false;
    }
}
