/*
 * Data-free signal that the set of available heart rate devices changed.
 */
package de.zalnenia.backend.hardware.heartrate.events;

public final class HrAvailableDevicesChangedEvent {
}
