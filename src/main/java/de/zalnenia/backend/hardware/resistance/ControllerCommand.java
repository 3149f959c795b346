package de.zalnenia.backend.hardware.resistance;

import de.zalnenia.backend.hardware.config.MotorDirection;

/**
 * Command issued by a resistance controller and executed by the hardware.
 */
public class ControllerCommand {

    /**
     * Command Mode of the execution
     */
    public enum Mode {
        /**
         * STEPPER: Command is interpreted as relative change in rotational position
         */
        ByDirection,

        /**
         * STEPPER: Command is interpreted as desired absolute resistance
         */
        ByICVT,

        /**
         * STEPPER: Command is interpreted as a iterative steps
         */
        ByMicroSteps,

        /**
         * DC MOTOR: command is interpreted as a discrete resistance level
         */
        ByDiscreteResistanceLevel
    }

    /**
     * Identifier for motor type
     */
    public enum MotorType {
        STEPPER,
        DC_MOTOR
    }

    private final MotorType mType;

    private final Mode mMode;

    private final MotorDirection mMotorDirection;
    private final float mICVT;
    private final int mMicroSteps;
    private final float mStepperRpm;

    /**
     * Command instance
     *
     * @param type            target motor type
     * @param mode            execution mode
     * @param motorDirection        target motor direction, only for stepper by step execution mode
     * @param icvt            target position, only for stepper absolute execution mode
     * @param microSteps            intervals count by which shall be moved, only for stepper interval execution mode
     * @param stepperRpm      RPM target
     */
    ControllerCommand(MotorType type, Mode mode,
                              MotorDirection motorDirection, float icvt, int microSteps, float stepperRpm) {
        mType = type;
        mMode = mode;

        mMotorDirection = motorDirection;
        mICVT = icvt;
        mMicroSteps = microSteps;
        mStepperRpm = stepperRpm;
    }

    /**
     * Compares only the fields relevant to the mode, with exact float equality. Motor type is
     * never compared. ByMicroSteps commands never compare equal, so Authority.step() sends each
     * one even if it is unchanged.
     */
    public boolean equals(ControllerCommand rhs) {
        if (mMode != rhs.mMode) {
            return false;
        }

        switch (mMode) {
            case ByICVT:
                return mICVT == rhs.mICVT && mStepperRpm == rhs.mStepperRpm;
            case ByDirection:
                return mMotorDirection == rhs.mMotorDirection && mStepperRpm == rhs.mStepperRpm;
            case ByDiscreteResistanceLevel:
                return mMicroSteps == rhs.mMicroSteps;
        }
        return false;
    }

    public float getICVT() {
        return mICVT;
    }

    public Mode getMode() {
        return mMode;
    }

    public MotorType getMotorType() {
        return mType;
    }

    public float getRpm() {
        return mStepperRpm;
    }

    public MotorDirection getStepperDirection() {
        return mMotorDirection;
    }

    public int getSteps() {
        return mMicroSteps;
    }

}
