/*
 * Unchecked exception for a device model with no configuration; the package-private constructor
 * supplies a fixed message.
 */
package de.zalnenia.backend.hardware.config;

public class IllegalHardwareConfigurationException extends RuntimeException {
    IllegalHardwareConfigurationException() {
        super("This hardware profile does not exist");
    }
    public IllegalHardwareConfigurationException(String msg) {
        super(msg);
    }
}
