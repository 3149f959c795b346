package de.zalnenia.backend.hardware.config.device.eight;

public class HardwareConfig {

    /** Physics stuff */
    public static final float FLYWHEEL_MASS = 5.99F;

    /**
     * FORCE_J below is 5.99 * 0.16 * 0.16 / 2 ≈ 0.0767 kg*m^2.
     */
    public static final float FLYWHEEL_RADIUS = .16F;

    public static final int FLYWHEEL_TOOTH_COUNT = 15;

    public static final double FLYWHEEL_SPEED_STEP_FACTOR = 1.8;

    // Hysteresis:
    // Threshold for the minimum angular speed of the flywheel.
    public static final int FLYWHEEL_ANGULAR_SPEED_CUTOFF = 10;

    // Cooldown time for deceleration tracking in microseconds.
    public static final int FLYWHEEL_COOLDOWN_TIME = 200 * 1000;

    // Deceleration [rot./s^2] interval length.
    public static final float FLYWHEEL_DECELERATION_INTERVAL_RANGE = 14.0F;

    // Number of intervals measuring flywheel deceleration.
    public static final int FLYWHEEL_DECELERATION_NUM_INTERVALS = 10;

    /**
     * With 10 intervals of 14 the measurable maximum below is 0 + 14 * 10 = 140.
     */
    public static final float FLYWHEEL_DECELERATION_LOW_PASS = 0;

    // Max deceleration which can be measured
    public static final float FLYWHEEL_DECELERATION_HIGH_PASS
            = FLYWHEEL_DECELERATION_LOW_PASS + FLYWHEEL_DECELERATION_INTERVAL_RANGE * FLYWHEEL_DECELERATION_NUM_INTERVALS;


    /** Constants for the force sensor related physics */

    public static final float GEAR_0_RADIUS = 0.0525F;
    public static final float GEAR_1_RADIUS = 0.10186F;
    public static final float GEAR_2_RADIUS = 0.04F;

    public static final float FORCE_STATIC_TRANSMISSION_FACTOR = 48.504765F;

    // Moment of inertia:
    // Expressed in Kg*m^2
    public static final float FORCE_J = (FLYWHEEL_MASS * FLYWHEEL_RADIUS * FLYWHEEL_RADIUS) / 2;

    // Hysteresis:
    // Threshold for the smallest force that can be measured
    public static final int FORCE_CUTOFF = 30;

    // Hysteresis:
    // Threshold for the smallest angular speed for IRE readings
    public static final int IRE_ANGULAR_SPEED_CUTOFF = 3;

    // Cooldown IRE:
    // Basic cooldown microseconds for IRE readings
    public static final int IRE_COMPONENT_COOLDOWN_TIME = 100 * 1000;

    /** Seat and handle movement conversion */

    public static final float STEPPER_ENCODER_GEAR_RADIUS = 0.01859F;
    /**
     * The microsteps-per-encoder-step literal below equals 6400 / 360 * 0.01859 / 0.035 ≈ 9.4425;
     * it does not follow changes to these constants.
     */
    public static final int STEPPER_ENCODER_STATE_CHANGES_PER_ROUND = 360;

    // Number of microsteps per encoder step
    public static final float STEPPER_MICROSTEPS_PER_ENCODER_STEP = 9.442539F;

    public static final float HANDLE_COUNTER_TO_MILLIMETER_DIVISOR = 2.0276F;

    public static final float SEAT_COUNTER_TO_MILLIMETER_DIVISOR = 1.0F;



    /** Stepper gear / ICVT conversion */


    // Include the relative tooth counts for stepper gear and ICVT gear here.
    public static final int ICVT_GEAR_TOOTH_COUNT = 36;

    public static final int STEPPER_GEAR_TO_ICVT_TOOTH_COUNT = 22;


    // Define how to convert ICVT counts to microsteps
    public static final float STEPPER_MICROSTEPS_PER_ROUND = HardwareConfig.STEPPER_MICROSTEPS * HardwareConfig.STEPPER_STEPS_PER_ROUND;

    public static final float STEPPER_GEAR_TO_ENCODER_RADIUS = .035F;

    /**
     * ICVT_RANGE_IN_MICROSTEPS is 0.4 * 36 / 22 * 6400 ≈ 4189.09, and dividing it by 9.442539
     * gives the encoder-step value ≈ 443.64. Both are literals and must be edited by hand.
     */
    public static final float ICVT_RANGE_PERCENTAGE = .4F;



    /// Get total number of microsteps, so that we can do
    /// handy conversion from icvt counter to microsteps
    public static final float ICVT_RANGE_IN_MICROSTEPS = 4189.0913F;

    public static final float ICVT_RANGE_IN_STEPPER_ENCODER_STEPS = 443.64035F;

    public static final float ICVT_RATIO_MIN = .5F;

    public static final float ICVT_RATIO_RANGE = 1.3F;

    // Linear to icvt conversion constants
    public static final int ICVT_TO_LINEAR_SUB = 34103;
    public static final int ICVT_TO_LINEAR_FACTOR = 424000;
    public static final int ICVT_TO_LINEAR_DIV = 212;
    public static final int ICVT_TO_LINEAR_CONST = 179;


    public static final float ICVT_RATIO_TOLERANCE_RANGE = 1.2F;
    /**
     * 0.5 + 1.3 = 1.8.
     */
    public static final float ICVT_RATIO_MAX = ICVT_RATIO_MIN + ICVT_RATIO_RANGE;
    public static final float ICVT_RATIO_TOLERANCE_MIN = 0.55F;
    /**
     * Pulls the top in by half the gap between range and tolerance range: 1.8 - (1.3 - 1.2) / 2 =
     * 1.75. The fixed 0.55 above matches the same margin at the bottom.
     */
    public static final float ICVT_RATIO_TOLERANCE_MAX = ICVT_RATIO_MAX - (ICVT_RATIO_RANGE - ICVT_RATIO_TOLERANCE_RANGE) / 2;
    public static final float ICVT_RATIO_TOLERANCE = 0.05F;

    /** Stepper performance, default behaviour */

    // Default speed in RPM for Stepper Driver functionality
    public static final int STEPPER_DEFAULT_RPM = 10;

    /**
     * STEPPER_MICROSTEPS_PER_ROUND above is 32 * 200 = 6400. The forward reference works because
     * both are compile-time constants.
     */
    public static final int STEPPER_MICROSTEPS = 32;

    // Marks the transition from microstepping to full
    // steps.
    public static final float STEPPER_NUM_MICRO_STEPS_STEPPING_THRESHOLD = 32.0F;

    public static final int STEPPER_STEPS_PER_ROUND = 200;

    // NOTE: Range of acceptable rpm values for
    // the stepper motor
    public static final int STEPPER_RPM_MIN = 3;
    /**
     * STEPPER_DEFAULT_RPM of 10 lies inside 3..80.
     */
    public static final int STEPPER_RPM_MAX = 80;

    /** Frequencies defined as sampling intervals in microseconds */

    public static final int SAMPLE_FREQ_LVL_1_INTERVAL = 6000;

    /**
     * 6000 above is about 167 Hz; this level is 10 Hz, the next two 5 Hz and 2 Hz.
     */
    public static final int SAMPLE_FREQ_LVL_2_INTERVAL = 100000;

    public static final int SAMPLE_FREQ_LVL_3_INTERVAL = 200000;

    public static final int SAMPLE_FREQ_LVL_4_INTERVAL = 500000;

    /**
     * Shifting right by 4 divides by 16, e.g. 6000 >> 4 = 375.
     */
    public static final int HIGH_FREQ_SAMPLE_MICROS_RSHIFT =4;

    public static final int PROFILER_UPDATE_INTERVAL = 300 * 1000;

    // Name of the current Firmware binary to be flashed
    public static String FIRMWARE = "arduinosketches/Firmware.hex";

    // Name of the current Firmware version to be flashed
    public static String FIRMWARE_VERSION = "arduinosketches/Firmware.version";

}
