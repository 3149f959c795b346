/*
 * Immutable event pairing the heart rate source currently in use with an alternative connectable
 * item; both references are fixed at construction.
 */
package de.zalnenia.backend.hardware.heartrate.events;

import de.zalnenia.backend.hardware.heartrate.HrConnectableItem;
import de.zalnenia.backend.hardware.heartrate.HrSource;

public final class HrSourceConflictEvent {
    public final HrSource current;
    public final HrConnectableItem alternative;

    public HrSourceConflictEvent(final HrSource current,
                                 final HrConnectableItem alternative) {
        this.current = current;
        this.alternative = alternative;
    }
}
