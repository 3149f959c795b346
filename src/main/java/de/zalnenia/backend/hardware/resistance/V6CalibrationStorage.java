/*
 * Handles the calibration points reported by the firmware. A level-4 sample with the min-set flag
 * is parsed and, if nothing is stored yet, saved to preferences and the cloud. A sample without
 * the flag triggers a restore of the stored upper point to the motor. Each branch runs at most
 * once per process, guarded by its own static flag.
 */
package de.zalnenia.backend.hardware.resistance;

import com.google.firebase.database.FirebaseDatabase;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.HardwareSample;
import de.zalnenia.backend.persistence.CalibrationStorage;

import timber.log.Timber;

public class V6CalibrationStorage {

    private float calibrationLowerPoint;
    private float calibrationUpperPoint;
    private boolean calibrationSetOnFirmware;
    private boolean calibrationDataValid;

    
    /**
     * New instances start as valid, with calibrationSetOnFirmware false.
     */
    public V6CalibrationStorage(float calibrationLowerPoint, float calibrationUpperPoint) {
        this.calibrationLowerPoint = calibrationLowerPoint;
        this.calibrationUpperPoint = calibrationUpperPoint;
        this.calibrationDataValid = true;

    }

    @Override
    public String toString() {
        return "V6CS{" + 
                "low=" + calibrationLowerPoint +
                ", high=" + calibrationUpperPoint +
                ", fw=" + calibrationSetOnFirmware +
                ", valid=" + calibrationDataValid +
                '}';
    }

    /**
     * Set only after a branch has finished. A failed parse leaves the saving flag false, so later
     * samples retry.
     */
    private static boolean noMoreProcessingSaving = false;
    private static boolean noMoreProcessingRestoring = false; 
    
    public static void processSample(HardwareSample.FreqLvl4 sample) {
        if (sample.stepperEncoderMinSet) {
            if(noMoreProcessingSaving){
                return;
            }
            // Null when no hardware exists or the device is not the Eleven type.
            V6CalibrationStorage calibrationData = parseCalibrationData(sample.stepperEncoderMin);

            if(calibrationData == null) {
                // no hardware yet or not an Eleven type; try again with a later sample
                return;
            }
            // Data already in preferences is kept; the new sample is not saved.
            if(CalibrationStorage.hasV6CalibrationData()) {
                // pass as calibration data was already saved in shared preferences
            } else {
                // calibration data is new and has to be saved
                calibrationData.save();
            }
            noMoreProcessingSaving = true;
        } else {
            if(noMoreProcessingRestoring){
                return;
            }
            Timber.w("Firmware-Calibration -> Value is not set! ");
            if(CalibrationStorage.hasV6CalibrationData()) {
                Timber.w("Attempting to restore Calibration from prefs! ");
                restore();
            }
            noMoreProcessingRestoring = true;
        }
    }

    /**
     * Splits the packed int into two 14-bit fields, 0 to 16383 each, and ignores the other bits.
     */
    public  static V6CalibrationStorage parseCalibrationData(int calibrationData) {
        Timber.d("Parsing calibration data");
        if(ErgoApplication.getHardware() == null ) {
            return null;
        }
        // Example: 0x00050003 gives lower point 3 and upper point 5.
        if(ErgoApplication.isEightEleven()) {
            // Lower point is taken from the low half, upper point from the high half (14 bits each)
            return new V6CalibrationStorage(
                    (calibrationData & 0x00003FFF) * 1.0f,
                    ((calibrationData >> 16) & 0x00003FFF) * 1.0f);
        } else {
            Timber.w("Trying to parse calibration data of non Eleven Type");
        }
        return null;
    }

    private void save() {
        CalibrationStorage.save(this);

        // Save in the cloud under ergo - id / calibration
        if(ErgoApplication.getErgoID() != null) {
            // Stored under the ergo id, in child calibration; Firebase serialises the object
            // through its public getters.
            FirebaseDatabase.getInstance().getReference(ErgoApplication.getErgoID()).child("calibration").setValue(this);
        }
    }

    public static String debugableString() {
        V6CalibrationStorage data = CalibrationStorage.getV6CalibrationData();
        if(data == null) {
            // Returns the literal "false" when nothing is stored.
            return "false";
        }
        return data.toString();
    }

    public static void restore() {
        // Read before the hardware check, so a missing hardware returns silently, without the
        // error log.
        V6CalibrationStorage data = CalibrationStorage.getV6CalibrationData();
        if(ErgoApplication.getHardware() == null ) {
            return;
        }
        if(data == null) {
            Timber.e("No data present to restore the calibration data");
            return;
        }
        Timber.w("Restoring calibration data from storage to max %.2f! ", data.calibrationUpperPoint);
        // Only the upper point is sent, as its absolute value truncated to an int, so 812.7
        // becomes 812.
        ErgoApplication.getHardware().setMotorCalibrationByValue((int)Math.abs(data.calibrationUpperPoint));
    }
    
    // ------------------------------------------------------------------------
    // G E T T E R   /   S E T T E R
    // ------------------------------------------------------------------------

    public float getCalibrationLowerPoint() {
        return calibrationLowerPoint;
    }

    public float getCalibrationUpperPoint() {
        return calibrationUpperPoint;
    }

    public boolean isCalibrationDataValid() {
        return calibrationDataValid;
    }

    public boolean isCalibrationSetOnFirmware() {
        return calibrationSetOnFirmware;
    }

    public void setCalibrationDataValid(boolean calibrationDataValid) {
        this.calibrationDataValid = calibrationDataValid;
    }

    public void setCalibrationLowerPoint(float calibrationLowerPoint) {
        this.calibrationLowerPoint = calibrationLowerPoint;
    }

    public void setCalibrationSetOnFirmware(boolean calibrationSetOnFirmware) {
        this.calibrationSetOnFirmware = calibrationSetOnFirmware;
    }

    public void setCalibrationUpperPoint(float calibrationUpperPoint) {
        this.calibrationUpperPoint = calibrationUpperPoint;
    }
}
