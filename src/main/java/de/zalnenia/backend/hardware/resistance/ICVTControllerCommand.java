/*
 * Holds an immutable stepper command in one of three modes: a direction, a target ICVT ratio, or a
 * microstep count. Each factory fills only the fields of its mode, leaving the others at 0 or
 * Halt. The overloads without an rpm use STEPPER_DEFAULT_RPM.
 */
package de.zalnenia.backend.hardware.resistance;

import de.zalnenia.backend.hardware.config.HardwareConfig;
import de.zalnenia.backend.hardware.config.MotorDirection;

public class ICVTControllerCommand extends ControllerCommand {

    private final float mICVT;
    private final int mMicroSteps;
    private final Mode mMode;
    private final MotorDirection mMotorDirection;
    private final float mStepperRpm;
  /**
   * Copied from HardwareConfig when the class loads and on every construction.
   */
  private static int  STEPPER_DEFAULT_RPM = HardwareConfig.sInstance.STEPPER_DEFAULT_RPM;

  private ICVTControllerCommand(Mode mode, MotorDirection direction, float ICVT, int microSteps, float stepperRpm) {
    // Passes the same values to the base class and keeps its own copies, which the getters below
    // return.
    super(MotorType.STEPPER,mode,direction,ICVT,microSteps,stepperRpm);
      STEPPER_DEFAULT_RPM = HardwareConfig.sInstance.STEPPER_DEFAULT_RPM;
      mMode = mode;
      mMotorDirection = direction;
      mICVT = ICVT;
      mMicroSteps = microSteps;
      mStepperRpm = stepperRpm;
    }

    /**
     * Always uses Mode.ByDirection, with the ratio and microstep count set to 0.
     */
    public static ICVTControllerCommand byStepperDirection(MotorDirection direction, float stepperRpm) {
      return new ICVTControllerCommand(Mode.ByDirection, direction, 0, 0, stepperRpm);
    }

    public static ICVTControllerCommand byStepperDirection(MotorDirection direction) {
      return byStepperDirection(direction, STEPPER_DEFAULT_RPM);
    }

    public static ICVTControllerCommand byICVT(float ICVT) {
      return byICVT(ICVT, STEPPER_DEFAULT_RPM);
    }

    public static ICVTControllerCommand byICVT(float ICVT, float stepperRpm) {
    // The direction is fixed to Halt, because in this mode the target is the ratio, not a
    // direction.
    return new ICVTControllerCommand(Mode.ByICVT, MotorDirection.Halt, ICVT, 0, stepperRpm);
  }

    public static ICVTControllerCommand byMicroSteps (int steps){
      return byMicroSteps(steps, STEPPER_DEFAULT_RPM);
    }

  public static ICVTControllerCommand byMicroSteps (int steps, float stepperRpm){
    return new ICVTControllerCommand(Mode.ByMicroSteps, MotorDirection.Halt, 0, steps, stepperRpm);
    }

    /**
     * Commands in different modes are never equal; ByDirection compares direction and rpm, ByICVT
     * compares ratio and rpm exactly, and any other mode, ByMicroSteps included, returns false.
     */
    public boolean equals(ICVTControllerCommand other) {
      if (this.mMode != other.mMode) {
        return false;
      }

      switch (mMode) {
        case ByDirection:
          return mMotorDirection == other.mMotorDirection &&
                 mStepperRpm == other.mStepperRpm;

        case ByICVT:
          return mICVT == other.mICVT &&
                 mStepperRpm == other.mStepperRpm;

        default:
          return false;
      }
    }

  @Override
  public float getICVT() {
    return mICVT;
  }

  @Override
  public Mode getMode() {
    return mMode;
  }

  @Override
  public float getRpm() {
    return mStepperRpm;
  }

  @Override
  public MotorDirection getStepperDirection() {
    return mMotorDirection;
  }

  @Override
  public int getSteps() {
    return mMicroSteps;
  }



}
