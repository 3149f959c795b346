/*
 * Enumerates the device models, with UNDEFINED for a model that is not known.
 */
package de.zalnenia.backend.hardware.config.device;

public enum DeviceModel {
    UNDEFINED,
    EIGHT,
    EIGHT_PRO,
    TESTING,
    EIGHT_PRO_2019,
    EIGHT_ELEVEN;
}
