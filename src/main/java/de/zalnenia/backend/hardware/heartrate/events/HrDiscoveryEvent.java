/*
 * Immutable flag telling listeners whether heart rate device discovery is running.
 */
package de.zalnenia.backend.hardware.heartrate.events;

public final class HrDiscoveryEvent {
    public final boolean discovering;

    public HrDiscoveryEvent(final boolean discovering) {
        this.discovering = discovering;
    }
}
