/*
 * Factories for DC-motor commands. The private constructor fixes the motor type, and every factory
 * passes a stepper RPM of 0.
 */
package de.zalnenia.backend.hardware.resistance;

import de.zalnenia.backend.hardware.config.MotorDirection;
import de.zalnenia.backend.tools.Tools;

final class MagPosControllerCommand extends ControllerCommand {

    private MagPosControllerCommand(Mode mode, MotorDirection motorDirection, float ICVT, int microSteps, float stepperRPM) {
        super(MotorType.DC_MOTOR, mode, motorDirection, ICVT, microSteps, stepperRPM);
    }

    static MagPosControllerCommand byICVT(float value) {
        return new MagPosControllerCommand(Mode.ByICVT, MotorDirection.Halt, value, 0, 0);
    }

    /**
     * The sign picks the direction and the magnitude becomes the micro-step count. bySteps(-30)
     * gives Down with 30 steps, and 0 gives Down with 0 steps.
     */
    static MagPosControllerCommand bySteps(int stepSizeAndDir) {
        MagPosControllerCommand command;
        if (stepSizeAndDir > 0) {
            command = new MagPosControllerCommand(Mode.ByMicroSteps, MotorDirection.Up, 0.0f, Math.abs(stepSizeAndDir), 0);
        } else {
            command = new MagPosControllerCommand(Mode.ByMicroSteps, MotorDirection.Down, 0.0f, Math.abs(stepSizeAndDir), 0);
        }
        return command;
    }

    /**
     * Both set commands use ByDirection with Halt. Only the ICVT value differs: 1.0 here and 0.0
     * in setMin.
     */
    public static MagPosControllerCommand setMax() {
        return new MagPosControllerCommand(Mode.ByDirection, MotorDirection.Halt, 1.0f, 0, 0);
    }

    public static MagPosControllerCommand setMin() {
        return new MagPosControllerCommand(Mode.ByDirection, MotorDirection.Halt, 0.0f, 0, 0);
    }

    public static MagPosControllerCommand byResistanceLevel(int resistanceLevel) {
        // The level is passed through Tools.coerce with bounds 0 and 15 before it is placed in the
        // micro-step slot.
        return new MagPosControllerCommand(Mode.ByDiscreteResistanceLevel, MotorDirection.Halt, 1.0f, Tools.coerce(0, 15, resistanceLevel), 0);
    }
}
