/*
 * Event object carrying a single flag that reports whether the target resistance changed.
 */
package de.zalnenia.utils;

public class OnTargetResistanceChangedEvent {
    boolean onTargetResistanceChange;
    public OnTargetResistanceChangedEvent(boolean resisChanged){
        this.onTargetResistanceChange = resisChanged;
    }

    public boolean isResistanceChanged() {
        return onTargetResistanceChange;
    }
}
