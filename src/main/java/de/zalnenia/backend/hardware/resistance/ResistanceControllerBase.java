/*
 * Shared state for resistance controllers: an active flag and at most one pending command.
 * Subclasses set mCurrentCommand, readers fetch it with getCurrentCommand, and clearCurrentCommand
 * empties it.
 */
package de.zalnenia.backend.hardware.resistance;

public class ResistanceControllerBase {

    public final static String TAG = "ICVTController";

    protected boolean mActive;
    
    /**
     * Null when no command is pending. A new assignment replaces any command not yet read.
     */
    protected ControllerCommand mCurrentCommand;

    public ResistanceControllerBase() {
    }

    public boolean isActive() {
        return mActive;
    }

    public void setActive(boolean isActive) {
        mActive = isActive;
    }

    /**
     * Empty hooks that subclasses may override.
     */
    public void onActiveStep() { }

    public void onControlAcquired() {}

    public void onControlReleased() {}

    public void clearCurrentCommand() {
        mCurrentCommand = null;
    }

    public ControllerCommand getCurrentCommand() {
        return mCurrentCommand;
    }
}
