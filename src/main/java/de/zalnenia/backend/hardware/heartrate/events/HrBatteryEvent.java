/*
 * Immutable battery percentage report, tagged with the id of the heart rate source it came from.
 */
package de.zalnenia.backend.hardware.heartrate.events;

public final class HrBatteryEvent {
    public final int percent;
    public final String sourceId;

    public HrBatteryEvent(final int percent,
                          final String sourceId) {
        this.percent = percent;
        this.sourceId = sourceId;
    }
}
