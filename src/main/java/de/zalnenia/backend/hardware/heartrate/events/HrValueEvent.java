/*
 * Immutable single heart rate reading: beats per minute, the sample time in milliseconds and the
 * id of the source that produced it.
 */
package de.zalnenia.backend.hardware.heartrate.events;

public final class HrValueEvent {
    public final int bpm;
    public final long sampleTimestampMs;
    public final String sourceId;

    public HrValueEvent(final int bpm,
                        final long sampleTimestampMs,
                        final String sourceId) {
        this.bpm = bpm;
        this.sampleTimestampMs = sampleTimestampMs;
        this.sourceId = sourceId;
    }
}
