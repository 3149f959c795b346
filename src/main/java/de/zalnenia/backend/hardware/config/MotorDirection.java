/*
 * Lists the three motor movement states: down, up, or halted.
 */
package de.zalnenia.backend.hardware.config;

public enum MotorDirection{
        Down,
        Up,
        Halt
    }
