package de.zalnenia.backend.hardware.heartrate.hr;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Body sensor location values of a heart rate sensor.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface BodySensorLocation {
}
