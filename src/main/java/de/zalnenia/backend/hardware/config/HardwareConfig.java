package de.zalnenia.backend.hardware.config;

import de.zalnenia.backend.hardware.config.device.DeviceModel;

import timber.log.Timber;

/**
 * Hardware config for usage in backend & workout classes.
 * Default config is set to the current hardware; loadConfigFor overwrites the values
 * for the given device model and stores the result in sInstance.
 */
public class HardwareConfig {
    /**
     * Null until a loadConfigFor call finishes without throwing; a failed load leaves the previous
     * instance in place.
     */
    public static HardwareConfig sInstance = null;
    public String FIRMWARE_VERSION = "arduinosketches/Firmware.version";
    public String FIRMWARE = "arduinosketches/Firmware.hex";
    /**
     * loadConfigFor overwrites this; EIGHT_ELEVEN and EIGHT_PRO_2019 keep their own model here
     * though they share EIGHT values.
     */
    public DeviceModel activeConfig = DeviceModel.EIGHT;
    // -- flywheel config --//
    public int FLYWHEEL_TOOTH_COUNT = 15;
    public int FLYWHEEL_COOLDOWN_TIME = 200000; // In EMLOOP_SPEED: Time between each
    public double FLYWHEEL_SPEED_STEP_FACTOR;
    public int FLYWHEEL_ANGULAR_SPEED_CUTOFF = 10; // In EMLOOP_SPEED : cutoff (in angular speed)
    public float FLYWHEEL_RADIUS = 0.16f;
    public float FLYWHEEL_MASS = 5.99f;
    // -- icvt Conversion for speed -- //
    public int ICVT_TO_LINEAR_CONST = 179;
    public int ICVT_TO_LINEAR_FACTOR = 424000;
    public int ICVT_TO_LINEAR_SUB = 34103;
    public int ICVT_TO_LINEAR_DIV = 212;
    // -- counters in millimeters
    public float HANDLE_COUNTER_TO_MILLIMETER_DIVISOR = 2.0276f;
    public float SEAT_COUNTER_TO_MILLIMETER_DIVISOR = 1.0f;
    // -- encoder config -- //
    public int STEPPER_ENCODER_STATE_CHANGES_PER_ROUND = 360; // amount of states in the encoder disc
    public float STEPPER_ENCODER_GEAR_RADIUS = 0.01859f;     // Radius of the encoder gear
    // -- Stepper config -- //
    public int STEPPER_STEPS_PER_ROUND = 200;       // Amount of steps with zero microsteps
    public int STEPPER_MICROSTEPS = 32;            // Amount of microsteps in 2^i
    public float STEPPER_MICROSTEPS_PER_ROUND;
    public float STEPPER_NUM_MICRO_STEPS_STEPPING_THRESHOLD;
    public int STEPPER_GEAR_TO_ICVT_TOOTH_COUNT;
    // -- precalculated entities, required for accurate positioning of stepper
    public float STEPPER_GEAR_TO_ENCODER_RADIUS;
    public float STEPPER_MICROSTEPS_PER_ENCODER_STEP;
    // -- fancy stepping -- //
    public int STEPPER_RPM_MIN;               // Values for fancy but realistic stepping of icvt
    public int STEPPER_RPM_MAX;
    public int STEPPER_DEFAULT_RPM;
    // -- Force calculation config -- //
    public float GEAR_0_RADIUS; // Gear1.Gear2... In meters
    public float GEAR_1_RADIUS;    // highest: iCVT gear
    public float GEAR_2_RADIUS;
    public float FORCE_J;
    public float FORCE_STATIC_TRANSMISSION_FACTOR;
    public int FORCE_CUTOFF;
    /**
     * Interval we calculate the iCVT -> realitiy ratio (lower = more responsive)
     */
    public int IRE_COMPONENT_COOLDOWN_TIME; // Constant for every version.
    public int ICVT_GEAR_TOOTH_COUNT;

    public float ICVT_RATIO_TOLERANCE;
    public int IRE_ANGULAR_SPEED_CUTOFF;
    public float ICVT_RATIO_TOLERANCE_MIN;
    public float ICVT_RATIO_TOLERANCE_MAX;
    public float ICVT_RATIO_TOLERANCE_RANGE;
    /**
     * The percentage of range that is traveled upon rowing if speed == 0
     */
    public float ICVT_RANGE_PERCENTAGE;
    public float ICVT_RANGE_IN_MICROSTEPS;
    public float ICVT_RANGE_IN_STEPPER_ENCODER_STEPS;
    public int PROFILER_UPDATE_INTERVAL;
    /*
     * Global application variables for resistance/speed
     */
    public float FLYWHEEL_DECELERATION_LOW_PASS;  // Min point, below this threshold alpha equals zero(max)
    public float FLYWHEEL_DECELERATION_HIGH_PASS; // Max point, above this threshold alpha equals one(min)
    public int FLYWHEEL_DECELERATION_NUM_INTERVALS;
    public float FLYWHEEL_DECELERATION_INTERVAL_RANGE;

    /**
     * Field initializers run before this body, so FLYWHEEL_MASS and FLYWHEEL_RADIUS already hold
     * 5.99 and 0.16 when FORCE_J is derived below.
     */
    public HardwareConfig() {
        // -- encoder config -- //
        STEPPER_ENCODER_STATE_CHANGES_PER_ROUND = 360; // amount of states in the encoder disc
        STEPPER_ENCODER_GEAR_RADIUS = 0.01859f;     // Radius of the encoder gear
        // -- Stepper config -- //
        STEPPER_STEPS_PER_ROUND = 200;       // Amount of steps with zero microsteps
        STEPPER_MICROSTEPS = 32;            // Amount of microsteps in 2^i
        // 200 * 32 = 6400 microsteps per stepper turn.
        STEPPER_MICROSTEPS_PER_ROUND = STEPPER_STEPS_PER_ROUND * STEPPER_MICROSTEPS;
        STEPPER_NUM_MICRO_STEPS_STEPPING_THRESHOLD = 1.0f * STEPPER_MICROSTEPS;
        STEPPER_GEAR_TO_ICVT_TOOTH_COUNT = 22;
        // -- precalculated entities, required for accurate positioning of stepper
        STEPPER_GEAR_TO_ENCODER_RADIUS = 0.035f;
        // (0.01859 * 6400) / (360 * 0.035) = 118.976 / 12.6 ≈ 9.4425 microsteps per encoder state
        // change, stored as 9.442539f in loadConfigFor.
        STEPPER_MICROSTEPS_PER_ENCODER_STEP = (STEPPER_ENCODER_GEAR_RADIUS * STEPPER_MICROSTEPS_PER_ROUND) / (STEPPER_ENCODER_STATE_CHANGES_PER_ROUND * STEPPER_GEAR_TO_ENCODER_RADIUS);
        // -- fancy stepping -- //
        STEPPER_RPM_MIN = 3;               // Values for fancy but realistic stepping of icvt
        STEPPER_RPM_MAX = 80;
        STEPPER_DEFAULT_RPM = 10;
        // -- Force calculation config -- //
        GEAR_0_RADIUS = 0.0525f;
        GEAR_1_RADIUS = 0.10186f;
        GEAR_2_RADIUS = 0.04f;
        FORCE_CUTOFF = 30;
        // 0.5 * 5.99 * 0.16 * 0.16 ≈ 0.076672, the solid-disc inertia ½ m r², mirrored as
        // 0.076671995f in loadConfigFor.
        FORCE_J = 0.5f * FLYWHEEL_MASS * FLYWHEEL_RADIUS * FLYWHEEL_RADIUS;
        // 0.10186 / (0.0525 * 0.04) = 0.10186 / 0.0021 ≈ 48.5048.
        FORCE_STATIC_TRANSMISSION_FACTOR = GEAR_1_RADIUS / (GEAR_0_RADIUS * GEAR_2_RADIUS);
        /**
         * Interval we calculate the iCVT -> realitiy ratio (lower = more responsive)
         */
        IRE_COMPONENT_COOLDOWN_TIME = 100000; // Constant for every version.
        ICVT_GEAR_TOOTH_COUNT = 36;

        ICVT_RATIO_TOLERANCE = 0.05f;
        // Reads the static ratio bounds as they stand at construction; the declared 0.5 and 1.9
        // give 0.55, 1.85 and a range of 1.3, but after loadConfigFor the last loaded model's
        // bounds apply.
        ICVT_RATIO_TOLERANCE_MIN = ICVT_RATIO_MIN + ICVT_RATIO_TOLERANCE;
        ICVT_RATIO_TOLERANCE_MAX = ICVT_RATIO_MAX - ICVT_RATIO_TOLERANCE;
        ICVT_RATIO_TOLERANCE_RANGE = ICVT_RATIO_TOLERANCE_MAX - ICVT_RATIO_TOLERANCE_MIN;

        ICVT_RANGE_PERCENTAGE = 0.33f;
        // The float percentage is leftmost, so 36 / 22 is not truncated as integer division: 0.33
        // * 36 / 22 * 6400 = 3456 microsteps.
        ICVT_RANGE_IN_MICROSTEPS = ICVT_RANGE_PERCENTAGE * ICVT_GEAR_TOOTH_COUNT / STEPPER_GEAR_TO_ICVT_TOOTH_COUNT * STEPPER_MICROSTEPS_PER_ROUND;
        // 3456 / 9.4425 ≈ 366 encoder steps.
        ICVT_RANGE_IN_STEPPER_ENCODER_STEPS = ICVT_RANGE_IN_MICROSTEPS / STEPPER_MICROSTEPS_PER_ENCODER_STEP;
        IRE_ANGULAR_SPEED_CUTOFF = 3;
        PROFILER_UPDATE_INTERVAL = 300000;

        // ---- DECELARTION ---- //

        /**
         * Global application variables for resistance/speed
         */
        FLYWHEEL_DECELERATION_LOW_PASS = 0.0f;  // Min point, below this threshold alpha equals zero(max)
        FLYWHEEL_DECELERATION_HIGH_PASS = 140.0f; // Max point, above this threshold alpha equals one(min)
        FLYWHEEL_DECELERATION_NUM_INTERVALS = 10;
        // (140 - 0) / 10 = 14 per interval.
        FLYWHEEL_DECELERATION_INTERVAL_RANGE = (FLYWHEEL_DECELERATION_HIGH_PASS - FLYWHEEL_DECELERATION_LOW_PASS) / FLYWHEEL_DECELERATION_NUM_INTERVALS;
        // -- flywheel config --//

        FLYWHEEL_SPEED_STEP_FACTOR = 1.8;
    }

    /*
     *  Profiling variables
     */
    public static int SAMPLE_FREQ_LVL_1_INTERVAL = 6000;
    /**
     * Static, so shared by every instance; loadConfigFor rewrites them with the same values in
     * both model branches.
     */
    public static int SAMPLE_FREQ_LVL_2_INTERVAL = 100000;
    public static int SAMPLE_FREQ_LVL_3_INTERVAL = 200000;
    public static int SAMPLE_FREQ_LVL_4_INTERVAL = 500000;
    public static int HIGH_FREQ_SAMPLE_MICROS_RSHIFT = 4;

    /**
     * Builds a fresh config, overwrites it per model and stores it in sInstance only at the end.
     * The static ICVT_RATIO fields, however, change inside the switch, before that.
     */
    public static void loadConfigFor(DeviceModel deviceModel) throws IllegalHardwareConfigurationException {
        HardwareConfig config = new HardwareConfig();
        Timber.d("Loading config for %s", deviceModel);
        // The literals below mirror what the constructor derives; changing a base value such as a
        // tooth count or radius means recomputing the dependent literals by hand.
        switch (deviceModel) {
            // EIGHT_ELEVEN and EIGHT_PRO_2019 fall through to EIGHT and share all its hardware
            // values.
            case EIGHT_ELEVEN:
            case EIGHT_PRO_2019:
            case EIGHT:
                // -- flywheel config --//
                config.FLYWHEEL_TOOTH_COUNT = 15;
                config.FLYWHEEL_COOLDOWN_TIME = 200000; // In EMLOOP_SPEED: Time between each
                config.FLYWHEEL_ANGULAR_SPEED_CUTOFF = 10; // In EMLOOP_SPEED : cutoff (in angular speed)
                config.FLYWHEEL_RADIUS = 0.16f;
                config.FLYWHEEL_MASS = 5.99f;

                config.ICVT_TO_LINEAR_CONST = 179;
                config.ICVT_TO_LINEAR_FACTOR = 424000;
                config.ICVT_TO_LINEAR_SUB = 34103;
                config.ICVT_TO_LINEAR_DIV = 212;

                config.HANDLE_COUNTER_TO_MILLIMETER_DIVISOR = 2.0276f;
                config.SEAT_COUNTER_TO_MILLIMETER_DIVISOR = 1.0f;

                // -- encoder config -- //
                config.STEPPER_ENCODER_STATE_CHANGES_PER_ROUND = 360; // amount of states in the encoder disc
                config.STEPPER_ENCODER_GEAR_RADIUS = 0.01859f;     // Radius of the encoder gear
                // -- Stepper config -- //
                config.STEPPER_STEPS_PER_ROUND = 200;       // Amount of steps with zero microsteps
                config.STEPPER_MICROSTEPS = 32;            // Amount of microsteps in 2^i
                config.STEPPER_MICROSTEPS_PER_ROUND = 6400.0f;
                config.STEPPER_NUM_MICRO_STEPS_STEPPING_THRESHOLD = 32.0f;
                config.STEPPER_GEAR_TO_ICVT_TOOTH_COUNT = 22;
                // -- precalculated entities, required for accurate positioning of stepper
                config.STEPPER_GEAR_TO_ENCODER_RADIUS = 0.035f;
                config.STEPPER_MICROSTEPS_PER_ENCODER_STEP = 9.442539f;
                // -- fancy stepping -- //
                config.STEPPER_RPM_MIN = 3;               // Values for fancy but realistic stepping of icvt
                config.STEPPER_RPM_MAX = 80;
                config.STEPPER_DEFAULT_RPM = 10;
                // -- Force calculation config -- //
                config.GEAR_0_RADIUS = 0.0525f;
                config.GEAR_1_RADIUS = 0.10186f;
                config.GEAR_2_RADIUS = 0.04f;
                config.FORCE_CUTOFF = 30;
                config.FORCE_J = 0.076671995f;
                config.FORCE_STATIC_TRANSMISSION_FACTOR = 48.504765f;
                /**
                 * Interval we calculate the iCVT -> realitiy ratio (lower = more responsive)
                 */
                config.IRE_COMPONENT_COOLDOWN_TIME = 100000; // Constant for every version.
                config.ICVT_GEAR_TOOTH_COUNT = 36;

                // This writes the class-wide ratio bounds, not the instance, so they stay in
                // effect for every later construction and reader.
                ICVT_RATIO_MAX = 1.8f;
                ICVT_RATIO_MIN = 0.5f;
                config.ICVT_RATIO_TOLERANCE = 0.05f;

                // 0.5 + 0.05 = 0.55 and 1.8 - 0.05 = 1.75; ICVT_RATIO_RANGE is 1.8 - 0.5 = 1.3 and
                // the tolerance range is 1.75 - 0.55 = 1.2.
                config.ICVT_RATIO_TOLERANCE_MIN = 0.55f;
                config.ICVT_RATIO_TOLERANCE_MAX = 1.75f;
                ICVT_RATIO_RANGE = 1.3f;
                config.ICVT_RATIO_TOLERANCE_RANGE = 1.2f;
                config.ICVT_RANGE_PERCENTAGE = 0.40f;
                // 0.40 * 36 / 22 * 6400 ≈ 4189.09 microsteps, and 4189.09 / 9.442539 ≈ 443.64
                // encoder steps.
                config.ICVT_RANGE_IN_MICROSTEPS = 4189.0913f;
                config.ICVT_RANGE_IN_STEPPER_ENCODER_STEPS = 443.64035f;
                config.IRE_ANGULAR_SPEED_CUTOFF = 3;
                config.PROFILER_UPDATE_INTERVAL = 300000;

                // ---- PROFILING ---- //
                HardwareConfig.HIGH_FREQ_SAMPLE_MICROS_RSHIFT = 4;
                HardwareConfig.SAMPLE_FREQ_LVL_1_INTERVAL = 6000;
                HardwareConfig.SAMPLE_FREQ_LVL_2_INTERVAL = 100000;
                HardwareConfig.SAMPLE_FREQ_LVL_3_INTERVAL = 200000;
                HardwareConfig.SAMPLE_FREQ_LVL_4_INTERVAL = 500000;
                // ---- DECELARTION ---- //

                config.FLYWHEEL_DECELERATION_LOW_PASS = 0.0f;  // Min point, below this threshold alpha equals zero(max)
                config.FLYWHEEL_DECELERATION_HIGH_PASS = 140.0f; // Max point, above this threshold alpha equals one(min)
                config.FLYWHEEL_DECELERATION_NUM_INTERVALS = 10;
                config.FLYWHEEL_DECELERATION_INTERVAL_RANGE = 14.0f;
                // -- flywheel config --//
                config.FIRMWARE = de.zalnenia.backend.hardware.config.device.eight.HardwareConfig.FIRMWARE;
                config.FIRMWARE_VERSION = de.zalnenia.backend.hardware.config.device.eight.HardwareConfig.FIRMWARE_VERSION;

                // EIGHT_PRO_2019 lands in the else branch here and is reassigned after the switch.
                if (deviceModel == DeviceModel.EIGHT_ELEVEN) {
                    config.activeConfig = DeviceModel.EIGHT_ELEVEN;
                } else {
                    config.activeConfig = DeviceModel.EIGHT;
                }
                config.FLYWHEEL_SPEED_STEP_FACTOR = 1.8;

                break;
            // This model differs from EIGHT in flywheel tooth count, counter divisors, ratio
            // maximum, range percentage, speed step factor and firmware.
            case EIGHT_PRO:
                // -- flywheel config --//
                config.FLYWHEEL_TOOTH_COUNT = 24;
                config.FLYWHEEL_COOLDOWN_TIME = 200000; // In EMLOOP_SPEED: Time between each
                config.FLYWHEEL_ANGULAR_SPEED_CUTOFF = 10; // In EMLOOP_SPEED : cutoff (in angular speed)
                config.FLYWHEEL_RADIUS = 0.16f;
                config.FLYWHEEL_MASS = 5.99f;

                config.ICVT_TO_LINEAR_CONST = 179;
                config.ICVT_TO_LINEAR_FACTOR = 424000;
                config.ICVT_TO_LINEAR_SUB = 34103;
                config.ICVT_TO_LINEAR_DIV = 212;

                config.HANDLE_COUNTER_TO_MILLIMETER_DIVISOR = 1.46f;
                config.SEAT_COUNTER_TO_MILLIMETER_DIVISOR = 5.448f;

                // -- encoder config -- //
                config.STEPPER_ENCODER_STATE_CHANGES_PER_ROUND = 360; // amount of states in the encoder disc
                config.STEPPER_ENCODER_GEAR_RADIUS = 0.01859f;     // Radius of the encoder gear
                // -- Stepper config -- //
                config.STEPPER_STEPS_PER_ROUND = 200;       // Amount of steps with zero microsteps
                config.STEPPER_MICROSTEPS = 32;            // Amount of microsteps in 2^i
                config.STEPPER_MICROSTEPS_PER_ROUND = 6400.0f;
                config.STEPPER_NUM_MICRO_STEPS_STEPPING_THRESHOLD = 32.0f;
                config.STEPPER_GEAR_TO_ICVT_TOOTH_COUNT = 22;
                // -- precalculated entities, required for accurate positioning of stepper
                config.STEPPER_GEAR_TO_ENCODER_RADIUS = 0.035f;
                config.STEPPER_MICROSTEPS_PER_ENCODER_STEP = 9.442539f;
                // -- fancy stepping -- //
                config.STEPPER_RPM_MIN = 3;               // Values for fancy but realistic stepping of icvt
                config.STEPPER_RPM_MAX = 80;
                config.STEPPER_DEFAULT_RPM = 10;
                // -- Force calculation config -- //
                config.GEAR_0_RADIUS = 0.0525f;
                config.GEAR_1_RADIUS = 0.10186f;
                config.GEAR_2_RADIUS = 0.04f;
                config.FORCE_CUTOFF = 30;
                config.FORCE_J = 0.076671995f;
                config.FORCE_STATIC_TRANSMISSION_FACTOR = 48.504765f;
                /**
                 * Interval we calculate the iCVT -> realitiy ratio (lower = more responsive)
                 */
                config.IRE_COMPONENT_COOLDOWN_TIME = 100000; // Constant for every version.
                config.ICVT_GEAR_TOOTH_COUNT = 36;

                ICVT_RATIO_MAX = 1.9f;
                ICVT_RATIO_MIN = 0.5f;

                config.ICVT_RATIO_TOLERANCE = 0.05f;

                // 1.9 - 0.05 = 1.85; ICVT_RATIO_RANGE is 1.9 - 0.5 = 1.4 and the tolerance range
                // is 1.85 - 0.55 = 1.3.
                config.ICVT_RATIO_TOLERANCE_MIN = 0.55f;
                config.ICVT_RATIO_TOLERANCE_MAX = 1.85f;
                ICVT_RATIO_RANGE = 1.4f;
                config.ICVT_RATIO_TOLERANCE_RANGE = 1.3f;
                config.ICVT_RANGE_PERCENTAGE = 0.33f;
                // 0.33 * 36 / 22 * 6400 = 3456 microsteps, and 3456 / 9.442539 ≈ 366.0 encoder
                // steps.
                config.ICVT_RANGE_IN_MICROSTEPS = 3456.0002f;
                config.ICVT_RANGE_IN_STEPPER_ENCODER_STEPS = 366.00327f;
                config.IRE_ANGULAR_SPEED_CUTOFF = 3;
                config.PROFILER_UPDATE_INTERVAL = 300000;

                // ---- PROFILING ---- //
                HardwareConfig.HIGH_FREQ_SAMPLE_MICROS_RSHIFT = 4;
                HardwareConfig.SAMPLE_FREQ_LVL_1_INTERVAL = 6000;
                HardwareConfig.SAMPLE_FREQ_LVL_2_INTERVAL = 100000;
                HardwareConfig.SAMPLE_FREQ_LVL_3_INTERVAL = 200000;
                HardwareConfig.SAMPLE_FREQ_LVL_4_INTERVAL = 500000;
                // ---- DECELARTION ---- //

                config.FLYWHEEL_DECELERATION_LOW_PASS = 0.0f;  // Min point, below this threshold alpha equals zero(max)
                config.FLYWHEEL_DECELERATION_HIGH_PASS = 140.0f; // Max point, above this threshold alpha equals one(min)
                config.FLYWHEEL_DECELERATION_NUM_INTERVALS = 10;
                config.FLYWHEEL_DECELERATION_INTERVAL_RANGE = 14.0f;
                // -- flywheel config --//
                config.FIRMWARE = de.zalnenia.backend.hardware.config.device.eight_pro.HardwareConfig.FIRMWARE;
                config.FIRMWARE_VERSION = de.zalnenia.backend.hardware.config.device.eight_pro.HardwareConfig.FIRMWARE_VERSION;

                config.FLYWHEEL_SPEED_STEP_FACTOR = 1.0;

                config.activeConfig = DeviceModel.EIGHT_PRO;

                break;
            // Any other model throws before sInstance is assigned, so sInstance keeps its previous
            // value, possibly null.
            default:
                throw new IllegalHardwareConfigurationException();
        }
        // This runs after the EIGHT branch, so this model keeps every EIGHT hardware value but
        // takes its own activeConfig and firmware files.
        if (deviceModel == DeviceModel.EIGHT_PRO_2019) {
            Timber.w("Loading configuration for eight pro 2019 !");
            config.activeConfig = DeviceModel.EIGHT_PRO_2019;

            config.FIRMWARE_VERSION = "arduinosketches/FirmwarePRO2019.version";
            config.FIRMWARE = "arduinosketches/FirmwarePRO2019.hex";

        }
        // Assigned only after every field of this config is set.
        sInstance = config;
        Timber.d("Loaded config for %s", deviceModel);
    }

    /**
     * Static initializers run at class initialization, before any constructor, so a constructor
     * sees 0.5, 1.9 and 1.9 - 0.5 = 1.4 until loadConfigFor rewrites them.
     */
    public static float ICVT_RATIO_RANGE = 1.9f - 0.5f;
    public static float ICVT_RATIO_MAX = 1.9f;
    public static float ICVT_RATIO_MIN = 0.5f;

}
