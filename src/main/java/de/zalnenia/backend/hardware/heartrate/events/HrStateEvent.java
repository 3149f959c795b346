/*
 * Immutable snapshot of the heart rate connection: its phase, the active source and an error, all
 * fixed in the constructor. Fields are public and final, so listeners read them directly.
 */
package de.zalnenia.backend.hardware.heartrate.events;

import de.zalnenia.backend.hardware.heartrate.HrError;
import de.zalnenia.backend.hardware.heartrate.HrPhase;
import de.zalnenia.backend.hardware.heartrate.HrSource;

public final class HrStateEvent {
    public final HrPhase phase;
    public final HrSource active;
    public final HrError error;

    public HrStateEvent(final HrPhase phase,
                        final HrSource active,
                        final HrError error) {
        this.phase = phase;
        this.active = active;
        this.error = error;
    }
}
