/*
 * Drives the ICVT ratio for discrete resistance steps, using fixed ICVTRange values for the rowing
 * and strength ranges. The effective ratio is the base plus the offset, clamped to the configured
 * tolerance limits. Every change of base or offset stores the setting and issues a ByICVT command.
 * Offsets of magnitude 0.5 or more are reported together with the age of the calibration.
 */
package de.zalnenia.backend.hardware.resistance;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.config.HardwareConfig;
import de.zalnenia.backend.logging.Crashlytics;
import de.zalnenia.backend.logging.DiagnosticKeys;

import timber.log.Timber;

public class ICVTDiscreteController extends DiscreteController {
  public static final String TAG = "ICVTDiscreteCont...";

  public static float ICVT_RATIO_TOLERANCE_MIN;
  public static float ICVT_RATIO_TOLERANCE_RANGE;
  public static float ICVT_RATIO_TOLERANCE_MAX;

  public ICVTDiscreteController() {
    // These are static fields, so each construction overwrites the limits shared by all instances.
    ICVT_RATIO_TOLERANCE_MIN = HardwareConfig.sInstance.ICVT_RATIO_TOLERANCE_MIN;
    ICVT_RATIO_TOLERANCE_RANGE = HardwareConfig.sInstance.ICVT_RATIO_TOLERANCE_RANGE;
    ICVT_RATIO_TOLERANCE_MAX = HardwareConfig.sInstance.ICVT_RATIO_TOLERANCE_MAX;
  }

  @Override
  public Range initRowingResistanceRange() {
    return new ICVTRange(0.1f, 0.6f, 1, 10, 1.0f);
  }

  @Override
  public Range initStrengthResistanceRange() {
    return new ICVTRange(0.7f, 1.0f, 11, 15, 1.0f);
  }

  @Override
  public float getCurrentICVT() {
    // For example, a base of 0.9 with an offset of 0.3 and a tolerance maximum of 1.1 gives 1.2,
    // which is clamped to 1.1.
    return Math.min(Math.max(mBaseICVT + mICVTOffset, ICVT_RATIO_TOLERANCE_MIN), ICVT_RATIO_TOLERANCE_MAX);
  }

  @Override
  public void setBaseICVT(float ICVT) {
    mBaseICVT = ICVT;
    onICVTChanged();
  }

  @Override
  public void handleICVTOffset(float ICVTOffset) {
    // The offset replaces the previous offset rather than adding to it.
    mICVTOffset = ICVTOffset;
    Crashlytics.log("Offset : " + ICVTOffset);
    if (Math.abs(ICVTOffset) >= 0.5f) {
      DiagnosticKeys.setIcvtStep(mCurrentStep);
      try {
        long calibrationTimestamp = ErgoApplication.getHardware().getCalibrationTimestamp();
        // A timestamp of -1 skips the age check; a negative age and an age over 10 s each log a
        // separate exception, and ages from 0 to 10 s log nothing.
        if(calibrationTimestamp != -1L){
          long now = System.currentTimeMillis();
          long difference = now - calibrationTimestamp;
          if(difference < 0){
            Crashlytics.logException(new NumberFormatException("Offest is too large.But just calibrated"));
          } else if(difference > 10000){
            Crashlytics.logException(new ArithmeticException("Offest is too large "));
          }
        }
      } catch (Exception e){
        Timber.d(e, "Error when reporting");
      }

    }
    onICVTChanged();
  }

  @Override
  public void onICVTChanged() {
    Timber.d("Setting ICVT:" + mBaseICVT  + " + " + mICVTOffset + " = " + getCurrentICVT() + "; Resistance step:" + mCurrentStep);
    storeICVTSetting();
    mCurrentCommand = ICVTControllerCommand.byICVT(getCurrentICVT());
  }
}
