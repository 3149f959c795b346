package de.zalnenia.displayManagement;

import de.zalnenia.ErgoApplication;

/**
 * Selected by DisplayHandles only when ErgoApplication.isAUG10() holds and the AUG15 handle has
 * not matched first.
 */
public class AUG10_DisplayHandle implements DisplayHandle {
    @Override
    public String id() {
        return "AUG10";
    }

    @Override
    public boolean isApplicable() {
        return ErgoApplication.isAUG10();
    }

    /**
     * Nothing to run here, so the caller always gets a normal return.
     */
    @Override
    public void applyFix() throws Exception {
        // no fix required on AUG10
    }

    @Override
    public boolean shouldShowFixButton() {
        // AUG10 does not offer a direct "Fix" action
        return false;
    }
}
