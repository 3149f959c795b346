/*
 * Builds the FIT developer-data layer for rowing workouts: one developer id message,
 * field-description messages grouped by FIT message type, and helpers that attach per-stroke, lap,
 * session, user-profile, workout and build values as developer fields. Callers create the
 * DeveloperDataIdMesg first, then the description arrays, and pass both to the matching add*Fields
 * method. Each add*Fields method looks up a description by field definition number in the array it
 * is given and builds a DeveloperField bound to that id message. Numeric values are clamped to the
 * uint8 or uint16 range of their description before they are set. The class also fills session
 * averages from a JSON container and reads an integer developer field back by name.
 */
package de.zalnenia.backend.workout.augletics_fit;

import de.zalnenia.backend.server.SoftwareHandler;
import com.garmin.fit.DeveloperDataIdMesg;
import com.garmin.fit.DeveloperField;
import com.garmin.fit.FieldDescriptionMesg;
import com.garmin.fit.FitBaseType;
import com.garmin.fit.LapMesg;
import com.garmin.fit.Mesg;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.UserProfileMesg;
import com.garmin.fit.WorkoutMesg;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * FIT DeveloperFields for Ergo (Record, Lap, Session, UserProfile, Workout).
 * <p>
 * Includes session stroke data (average_stroke_rate, distance_per_stroke_cm, calories_per_hour)
 * and a map name field for rowing map data.
 * <p>
 * All fields use application_uuid = APP_UUID and DEV_IDX = 0.
 * <p>
 * FieldNumbers must be globally unique within this developer scope. If a number is reused for a different semantic
 * field, downstream parsers will mis-interpret the data.
 */
public final class ErgoDeveloperFields {

    /**
     * Holds static members and nested data classes only, so it is never instantiated.
     */
    private ErgoDeveloperFields() {
    }

    // Create or re-use APP_UUID.
    static final java.util.UUID APP_UUID = java.util.UUID.fromString("c0ffee57-1e19-4a74-8e19-a741e7c0ffee");
    // developer remains only 1 to scope mesgs accordingly
    public static final short DEV_IDX = 0;

    // --- Record: scores EASY/HARD 1..12 ---
    public static final short FD_EASY_CONSTANCY = 1;
    /**
     * Each constant is a field definition number; the description arrays and the add*Fields
     * methods share it, so a description and the value written for it are matched only through
     * this number.
     */
    public static final short FD_EASY_RHYTHM = 2;
    public static final short FD_EASY_RECOVERY = 3;
    public static final short FD_EASY_STROKELENGTH = 4;
    public static final short FD_EASY_MOVEMENT = 5;
    public static final short FD_HARD_CONSTANCY = 6;
    public static final short FD_HARD_RHYTHM = 7;
    public static final short FD_HARD_RECOVERY = 8;
    public static final short FD_HARD_STROKELENGTH = 9;
    public static final short FD_HARD_MOVEMENT = 10;
    public static final short FD_EASY_TOTAL = 11;
    public static final short FD_HARD_TOTAL = 12;

    // --- Record: timing, force, power 20..27 ---
    public static final short FD_STROKE_INDEX = 20;
    public static final short FD_STROKE_DUR_MS = 21;
    public static final short FD_DRIVE_DUR_MS = 22;
    public static final short FD_RECOV_DUR_MS = 23;
    public static final short FD_STROKE_LEN_CM = 24;
    public static final short FD_DIST_PER_STROKE_CM = 25;
    public static final short FD_MAX_FORCE_dN = 26;
    public static final short FD_STROKE_AVG_POWER = 27;

    // --- Session: scores AVG 101..110, total 111..112, total max 113..114 ---
    public static final short FD_AVG_EASY_CONSTANCY = 101;
    /**
     * Session averages reuse the record layout offset by 100, so a record score number n pairs
     * with session average n + 100 (for example 1 and 101).
     */
    public static final short FD_AVG_EASY_RHYTHM = 102;
    public static final short FD_AVG_EASY_RECOVERY = 103;
    public static final short FD_AVG_EASY_STROKELENGTH = 104;
    public static final short FD_AVG_EASY_MOVEMENT = 105;
    public static final short FD_AVG_HARD_CONSTANCY = 106;
    public static final short FD_AVG_HARD_RHYTHM = 107;
    public static final short FD_AVG_HARD_RECOVERY = 108;
    public static final short FD_AVG_HARD_STROKELENGTH = 109;
    public static final short FD_AVG_HARD_MOVEMENT = 110;
    public static final short FD_AVG_EASY_TOTAL = 111;
    public static final short FD_AVG_HARD_TOTAL = 112;
    public static final short FD_EASY_TOTAL_MAX = 113;
    public static final short FD_HARD_TOTAL_MAX = 114;

    // --- Session: timing AVG 120..123 ---
    public static final short FD_AVG_STROKE_DUR_MS = 120;
    public static final short FD_AVG_DRIVE_DUR_MS = 121;
    public static final short FD_AVG_RECOV_DUR_MS = 122;
    public static final short FD_COUNT_STROKES = 123;

    // --- Session: stroke data 125..127, pauses 128..129 ---
    public static final short FD_STROKE_AVG_RATE = 125;
    public static final short FD_SESSION_DIST_PER_STROKE_CM = 126;
    public static final short FD_SESSION_CALORIES_PER_HOUR = 127;
    public static final short FD_SESSION_TOTAL_PAUSED_DISTANCE = 128;
    public static final short FD_SESSION_TOTAL_PAUSED_DURATION = 129;

    // --- Lap: scores AVG 130..141, total max 142..143 ---
    public static final short LAP_AVG_EASY_CONSTANCY = 130;
    public static final short LAP_AVG_EASY_RHYTHM = 131;
    public static final short LAP_AVG_EASY_RECOVERY = 132;
    public static final short LAP_AVG_EASY_STROKELENGTH = 133;
    public static final short LAP_AVG_EASY_MOVEMENT = 134;
    public static final short LAP_AVG_HARD_CONSTANCY = 135;
    public static final short LAP_AVG_HARD_RHYTHM = 136;
    public static final short LAP_AVG_HARD_RECOVERY = 137;
    public static final short LAP_AVG_HARD_STROKELENGTH = 138;
    public static final short LAP_AVG_HARD_MOVEMENT = 139;
    public static final short LAP_AVG_EASY_TOTAL = 140;
    public static final short LAP_AVG_HARD_TOTAL = 141;
    public static final short LAP_EASY_TOTAL_MAX = 142;
    public static final short LAP_HARD_TOTAL_MAX = 143;

    // --- Info ---
    public static final short INFO_USER_ID = 144;

    // --- Pre Defined Workout Id - Workout --
    public static final short PRE_DEFINED_WORKOUT_ID = 202;

    // --- Map Name - Workout --
    public static final short ROWING_MAP_NAME = 203;

    // --- UserprofileMessage (200er Bereich) ---
    public static final short USER_PROFILE_USER_ID = 200;
    /**
     * String fields for UserProfileMesg, described by createUserProfileFieldDescriptions and
     * written by addUserProfileFields.
     */
    public static final short USER_PROFILE_TIMEZONE = 201;

    /**
     * Input for addWorkoutDataFields; a null or empty string field means that developer field is
     * left out of the workout message.
     */
    public static final class WorkoutInformationData {
        public String preDefinedWorkoutId;
        public String rowingMapType;

        public WorkoutInformationData(String preDefinedWorkoutId, String rowingMapType) {
            this.preDefinedWorkoutId = preDefinedWorkoutId;
            this.rowingMapType = rowingMapType;
        }
        /**
         * Leaves preDefinedWorkoutId null, so addWorkoutDataFields writes only the map name field.
         */
        public WorkoutInformationData(String rowingMapType) {
            this.rowingMapType = rowingMapType;
        }
    }


    /**
     * Input for addUserProfileFields; either value may be null or empty and is then skipped.
     */
    public static final class UserProfileData {
        public String userId;
        public String timeZone;

        public UserProfileData(String userId, String timeZone) {
            this.userId   = userId;
            this.timeZone = timeZone;
        }
    }

    // --- App/Build Traceability Fields (210er Bereich) ---

    // --- Build-Zuordnung in Session ---
    public static final short BUILD_BRANCH_ID = 210;
    /**
     * Build numbers 210..215 are described only by createBuildTraceabilityFieldDescriptions, which
     * is the array addBuildTraceabilityFields expects.
     */
    public static final short BUILD_GIT_USER = 211;
    public static final short BUILD_TYPE_FIELD = 212;
    public static final short FW_VERSION_NORMALIZED = 213;
    public static final short FW_VERSION_RAW = 214;
    public static final short HW_GENERATION = 215;

    /**
     * Immutable input for addBuildTraceabilityFields; the strings are skipped when null or empty
     * and the normalized firmware version is skipped unless it is positive.
     */
    public static final class BuildTraceabilityData {
        public final String branchId;
        public final String gitUser;
        public final String buildType;
        public final int firmwareVersionNormalized;
        public final String firmwareVersionRaw;
        public final String hwGeneration;

        public BuildTraceabilityData(
                String branchId,
                String gitUser,
                String buildType,
                int firmwareVersionNormalized,
                String firmwareVersionRaw,
                String hwGeneration
        ) {
            this.branchId = branchId;
            this.gitUser = gitUser;
            this.buildType = buildType;
            this.firmwareVersionNormalized = firmwareVersionNormalized;
            this.firmwareVersionRaw = firmwareVersionRaw;
            this.hwGeneration = hwGeneration;
        }
    }

    /**
     * Serialises the UUID big-endian, the ByteBuffer default: the 8 most significant bytes come
     * first, then the 8 least significant ones, giving the bytes in the order they appear in the
     * textual form. For instance, most significant bits 0x0102030405060708 put 01..08 into bytes
     * 0..7.
     */
    static byte[] uuidToBytes(UUID u) {
        ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
        bb.putLong(u.getMostSignificantBits());
        bb.putLong(u.getLeastSignificantBits());
        return bb.array();
    }

    /**
     * Must be written once at the start of the file, before the first FieldDescriptions.
     */
    public static DeveloperDataIdMesg createDeveloperDataIdMesg() {
        DeveloperDataIdMesg m = new DeveloperDataIdMesg();
        byte[] uuidBytes = uuidToBytes(APP_UUID);
        // The application id is a 16-element byte array in the message, so each UUID byte is set
        // at its own index.
        for (int i = 0; i < uuidBytes.length; i++) {
            m.setApplicationId(i, uuidBytes[i]);
        }
        // Every description built here sets the same index, which is what ties them to this id
        // message when the file is decoded.
        m.setDeveloperDataIndex(DEV_IDX);
        // The application version is whatever number
        // SoftwareHandler.parsePublicVersionNameAsNumber returns for the running build.
        m.setApplicationVersion(SoftwareHandler.parsePublicVersionNameAsNumber());
        Timber.d("Added DeveloperDataIdMesg.");
        return m;
    }

    /**
     * Returns 20 uint8/uint16 descriptions with addCoaching true and 8 without. The score
     * descriptions come first, but order does not matter for lookup because findDeveloperField
     * scans by number. If addCoaching is false and a RecordData later carries a score,
     * addRecordFields throws, because that number is missing from the array.
     */
    public static FieldDescriptionMesg[] createRecordFieldDescriptions(boolean addCoaching) {
        List<FieldDescriptionMesg> list = new ArrayList<>();

        if (addCoaching) {
            list.addAll(Arrays.asList(
                    // --- Record: scores EASY/HARD (Single, 0..100) ---
                    newUint8FieldDescription(FD_EASY_CONSTANCY, "coach_easy_constancy", "score"),
                    newUint8FieldDescription(FD_EASY_RHYTHM, "coach_easy_rhythm", "score"),
                    newUint8FieldDescription(FD_EASY_RECOVERY, "coach_easy_recovery", "score"),
                    newUint8FieldDescription(FD_EASY_STROKELENGTH, "coach_easy_strokeLength", "score"),
                    newUint8FieldDescription(FD_EASY_MOVEMENT, "coach_easy_movement", "score"),
                    newUint8FieldDescription(FD_HARD_CONSTANCY, "coach_hard_constancy", "score"),
                    newUint8FieldDescription(FD_HARD_RHYTHM, "coach_hard_rhythm", "score"),
                    newUint8FieldDescription(FD_HARD_RECOVERY, "coach_hard_recovery", "score"),
                    newUint8FieldDescription(FD_HARD_STROKELENGTH, "coach_hard_strokeLength", "score"),
                    newUint8FieldDescription(FD_HARD_MOVEMENT, "coach_hard_movement", "score"),
                    newUint8FieldDescription(FD_EASY_TOTAL, "coach_easy_total", "score"),
                    newUint8FieldDescription(FD_HARD_TOTAL, "coach_hard_total", "score")
            ));
        }

        // Timing, geometry, force and power descriptions are always present, whatever addCoaching
        // is.
        list.addAll(Arrays.asList(
                // --- Record: timing ---
                newUint16FieldDescription(FD_STROKE_INDEX, "stroke_index", "count"),
                newUint16FieldDescription(FD_STROKE_DUR_MS, "stroke_duration_ms", "ms"),
                newUint16FieldDescription(FD_DRIVE_DUR_MS, "drive_duration_ms", "ms"),
                newUint16FieldDescription(FD_RECOV_DUR_MS, "recovery_duration_ms", "ms"),
                newUint16FieldDescription(FD_STROKE_LEN_CM, "stroke_length_cm", "cm"),
                newUint16FieldDescription(FD_DIST_PER_STROKE_CM, "distance_per_stroke_cm", "cm"),
                // --- Record: optional force ---
                newUint16FieldDescription(FD_MAX_FORCE_dN, "max_force_dN", "0.1N"),
                newUint16FieldDescription(FD_STROKE_AVG_POWER, "stroke_avg_power", "W")
        ));

        // A zero-length array argument makes toArray allocate a correctly sized
        // FieldDescriptionMesg array.
        return list.toArray(new FieldDescriptionMesg[0]);
    }

    /**
     * Returns 37 descriptions with addCoaching true (12 averages, 4 timing, 2 maxima, 5 stroke and
     * pause, 14 lap) and 9 without. The lap block rides along here, so a file that writes lap
     * developer fields must register the session descriptions with coaching enabled.
     */
    public static FieldDescriptionMesg[] createSessionFieldDescriptions(boolean addCoaching) {
        List<FieldDescriptionMesg> list = new ArrayList<>();

        if (addCoaching) {
            list.addAll(Arrays.asList(
                    // --- Session: scores AVG 101..112 ---
                    newUint8FieldDescription(FD_AVG_EASY_CONSTANCY, "avg_coach_easy_constancy", "score"),
                    newUint8FieldDescription(FD_AVG_EASY_RHYTHM, "avg_coach_easy_rhythm", "score"),
                    newUint8FieldDescription(FD_AVG_EASY_RECOVERY, "avg_coach_easy_recovery", "score"),
                    newUint8FieldDescription(FD_AVG_EASY_STROKELENGTH, "avg_coach_easy_strokeLength", "score"),
                    newUint8FieldDescription(FD_AVG_EASY_MOVEMENT, "avg_coach_easy_movement", "score"),
                    newUint8FieldDescription(FD_AVG_HARD_CONSTANCY, "avg_coach_hard_constancy", "score"),
                    newUint8FieldDescription(FD_AVG_HARD_RHYTHM, "avg_coach_hard_rhythm", "score"),
                    newUint8FieldDescription(FD_AVG_HARD_RECOVERY, "avg_coach_hard_recovery", "score"),
                    newUint8FieldDescription(FD_AVG_HARD_STROKELENGTH, "avg_coach_hard_strokeLength", "score"),
                    newUint8FieldDescription(FD_AVG_HARD_MOVEMENT, "avg_coach_hard_movement", "score"),
                    newUint8FieldDescription(FD_AVG_EASY_TOTAL, "avg_coach_easy_total", "score"),
                    newUint8FieldDescription(FD_AVG_HARD_TOTAL, "avg_coach_hard_total", "score")
            ));
        }

        list.addAll(Arrays.asList(
                // --- Session: timing AVG 120..123 ---
                newUint16FieldDescription(FD_AVG_STROKE_DUR_MS, "avg_stroke_duration_ms", "ms"),
                newUint16FieldDescription(FD_AVG_DRIVE_DUR_MS, "avg_drive_duration_ms", "ms"),
                newUint16FieldDescription(FD_AVG_RECOV_DUR_MS, "avg_recovery_duration_ms", "ms"),
                newUint16FieldDescription(FD_COUNT_STROKES, "count_strokes", "count")
        ));

        // The two session maxima are appended after the timing block; they only need to be
        // present, not in number order.
        if (addCoaching) {
            list.addAll(Arrays.asList(
                    // --- Session: total max ---
                    newUint8FieldDescription(FD_EASY_TOTAL_MAX, "coach_easy_total_max", "score"),
                    newUint8FieldDescription(FD_HARD_TOTAL_MAX, "coach_hard_total_max", "score")
            ));
        }

        // Stroke rate uses uint8 to match setU8 in addSessionFields, and calories are in tenths of
        // a kcal per hour to match the ×10 scaling in SessionLapAgg.caloriesPerHour.
        list.addAll(Arrays.asList(
                // --- Session: stroke data ---
                newUint8FieldDescription(FD_STROKE_AVG_RATE, "average_stroke_rate", "rpm"),
                newUint16FieldDescription(FD_SESSION_DIST_PER_STROKE_CM, "distance_per_stroke_cm", "cm"),
                newUint16FieldDescription(FD_SESSION_CALORIES_PER_HOUR, "calories_per_hour", "0.1kcal/h"),

                // --- PAUSING ---
                newUint16FieldDescription(FD_SESSION_TOTAL_PAUSED_DISTANCE, "total_paused_distance", "m"),
                newUint16FieldDescription(FD_SESSION_TOTAL_PAUSED_DURATION, "total_paused_duration", "s")
        ));

        // Lap averages and maxima 130..143, looked up by addLapFields from this same array.
        if (addCoaching) {
            list.addAll(Arrays.asList(
                    // --- Lap: AVG scores + totals 130..143 ---
                    // --- Lap: scores AVG (Single, 0..100) ---
                    newUint8FieldDescription(LAP_AVG_EASY_CONSTANCY, "lap_avg_coach_easy_constancy", "score"),
                    newUint8FieldDescription(LAP_AVG_EASY_RHYTHM, "lap_avg_coach_easy_rhythm", "score"),
                    newUint8FieldDescription(LAP_AVG_EASY_RECOVERY, "lap_avg_coach_easy_recovery", "score"),
                    newUint8FieldDescription(LAP_AVG_EASY_STROKELENGTH, "lap_avg_coach_easy_strokeLength", "score"),
                    newUint8FieldDescription(LAP_AVG_EASY_MOVEMENT, "lap_avg_coach_easy_movement", "score"),
                    newUint8FieldDescription(LAP_AVG_HARD_CONSTANCY, "lap_avg_coach_hard_constancy", "score"),
                    newUint8FieldDescription(LAP_AVG_HARD_RHYTHM, "lap_avg_coach_hard_rhythm", "score"),
                    newUint8FieldDescription(LAP_AVG_HARD_RECOVERY, "lap_avg_coach_hard_recovery", "score"),
                    newUint8FieldDescription(LAP_AVG_HARD_STROKELENGTH, "lap_avg_coach_hard_strokeLength", "score"),
                    newUint8FieldDescription(LAP_AVG_HARD_MOVEMENT, "lap_avg_coach_hard_movement", "score"),
                    newUint8FieldDescription(LAP_AVG_EASY_TOTAL, "lap_avg_coach_easy_total", "score"),
                    newUint8FieldDescription(LAP_AVG_HARD_TOTAL, "lap_avg_coach_hard_total", "score"),
                    newUint8FieldDescription(LAP_EASY_TOTAL_MAX, "lap_coach_easy_total_max", "score"),
                    newUint8FieldDescription(LAP_HARD_TOTAL_MAX, "lap_coach_hard_total_max", "score")
            ));
        }

        return list.toArray(new FieldDescriptionMesg[0]);
    }

    /**
     * Two string descriptions with no units, for the user id and the time zone.
     */
    public static FieldDescriptionMesg[] createUserProfileFieldDescriptions() {
        return new FieldDescriptionMesg[]{
                uString(USER_PROFILE_USER_ID,    "user_id"),
                uString(USER_PROFILE_TIMEZONE, "time_zone")
        };
    }

    /**
     * Adds up to two string developer fields to m; each one is added to the message first and its
     * value set afterwards. A null field or an empty string is skipped. If descs lacks a needed
     * number, findDeveloperField throws IllegalStateException out of this method.
     */
    public static void addUserProfileFields(UserProfileMesg m,
                                            DeveloperDataIdMesg devId,
                                            FieldDescriptionMesg[] descs,
                                            UserProfileData data) {
        // Returns early when there is nothing to write; empty strings pass this check but are
        // still skipped by the isEmpty tests below.
        if (data == null || (data.userId == null && data.timeZone == null)) return;

        if (data.userId != null && !data.userId.isEmpty()) {
            DeveloperField f = findDeveloperField(devId, descs, ErgoDeveloperFields.USER_PROFILE_USER_ID);
            m.addDeveloperField(f);
            f.setValue(data.userId);
        }
        if (data.timeZone != null && !data.timeZone.isEmpty()) {
            DeveloperField f = findDeveloperField(devId, descs, ErgoDeveloperFields.USER_PROFILE_TIMEZONE);
            m.addDeveloperField(f);
            f.setValue(data.timeZone);
        }

    }
    /**
     * String descriptions for the workout message: a predefined training id and a map name.
     */
    public static FieldDescriptionMesg[] createWorkoutDataFieldDescriptions() {
        return new FieldDescriptionMesg[]{
                uString(PRE_DEFINED_WORKOUT_ID,    "pre_defined_training_id"),
                uString(ROWING_MAP_NAME, "mapName")
        };
    }

    /**
     * Five string descriptions and one uint16 firmware number for the session message.
     */
    public static FieldDescriptionMesg[] createBuildTraceabilityFieldDescriptions() {
        return new FieldDescriptionMesg[]{
                uString(BUILD_BRANCH_ID, "branch_id"),
                uString(BUILD_GIT_USER, "git_user"),
                uString(BUILD_TYPE_FIELD, "build_type"),
                newUint16FieldDescription(FW_VERSION_NORMALIZED, "firmware_version_normalized", "version"),
                uString(FW_VERSION_RAW, "firmware_version_raw"),
                uString(HW_GENERATION, "hw_generation")
        };
    }

    /**
     * Adds up to six build fields to sessionMesg, in declaration order. Any failure, including a
     * missing description, is caught and logged as a warning, so the method always returns
     * normally. Fields added before the failing one stay on the message.
     */
    public static void addBuildTraceabilityFields(
            SessionMesg sessionMesg,
            DeveloperDataIdMesg devId,
            FieldDescriptionMesg[] desc,
            BuildTraceabilityData data
    ) {
        if (sessionMesg == null || data == null) return;

        try {
            if (data.branchId != null && !data.branchId.isEmpty()) {
                DeveloperField f = ErgoDeveloperFields.findDeveloperField(devId, desc, ErgoDeveloperFields.BUILD_BRANCH_ID);
                sessionMesg.addDeveloperField(f);
                f.setValue(data.branchId);
            }
            if (data.gitUser != null && !data.gitUser.isEmpty()) {
                DeveloperField f = ErgoDeveloperFields.findDeveloperField(devId, desc, ErgoDeveloperFields.BUILD_GIT_USER);
                sessionMesg.addDeveloperField(f);
                f.setValue(data.gitUser);
            }
            if (data.buildType != null && !data.buildType.isEmpty()) {
                DeveloperField f = ErgoDeveloperFields.findDeveloperField(devId, desc, ErgoDeveloperFields.BUILD_TYPE_FIELD);
                sessionMesg.addDeveloperField(f);
                f.setValue(data.buildType);
            }
            // Only positive versions are written, so 0 works as "unknown".
            if (data.firmwareVersionNormalized > 0) {
                DeveloperField f = ErgoDeveloperFields.findDeveloperField(devId, desc, ErgoDeveloperFields.FW_VERSION_NORMALIZED);
                sessionMesg.addDeveloperField(f);
                f.setValue(data.firmwareVersionNormalized);
            }
            if (data.firmwareVersionRaw != null && !data.firmwareVersionRaw.isEmpty()) {
                DeveloperField f = ErgoDeveloperFields.findDeveloperField(devId, desc, ErgoDeveloperFields.FW_VERSION_RAW);
                sessionMesg.addDeveloperField(f);
                f.setValue(data.firmwareVersionRaw);
            }
            if (data.hwGeneration != null && !data.hwGeneration.isEmpty()) {
                DeveloperField f = ErgoDeveloperFields.findDeveloperField(devId, desc, ErgoDeveloperFields.HW_GENERATION);
                sessionMesg.addDeveloperField(f);
                f.setValue(data.hwGeneration);
            }
        } catch (Throwable t) {
            Timber.w(t, "addBuildTraceabilityFields failed");
        }
    }

    /**
     * Unlike the numeric builders, this one is public and sets no units; a string field carries
     * only a name, a type and the shared developer index.
     */
    public static FieldDescriptionMesg uString(short defNum, String name) {
        FieldDescriptionMesg fd = new FieldDescriptionMesg();
        fd.setDeveloperDataIndex(ErgoDeveloperFields.DEV_IDX);
        fd.setFieldDefinitionNumber(defNum);
        fd.setFitBaseTypeId(FitBaseType.STRING);
        fd.setFieldName(0, name);
        return fd;
    }

    /**
     * Writes the predefined workout id and the map name as string fields on m when each is
     * non-null and non-empty. A description missing from desc makes findDeveloperField throw.
     */
    public static void addWorkoutDataFields(
            WorkoutMesg m,
            DeveloperDataIdMesg devId,
            FieldDescriptionMesg[] desc,
            WorkoutInformationData data) {
        // Returns early only when data is null or both strings are null; a pair of empty strings
        // gets past this and is dropped by the checks below.
        if (data == null || (data.preDefinedWorkoutId == null && data.rowingMapType == null)) {
            return;
        }

        if (data.preDefinedWorkoutId != null && !data.preDefinedWorkoutId.isEmpty()) {
            DeveloperField f = ErgoDeveloperFields.findDeveloperField(devId, desc, ErgoDeveloperFields.PRE_DEFINED_WORKOUT_ID);

            m.addDeveloperField(f);

            f.setValue(data.preDefinedWorkoutId);
        }
        if (data.rowingMapType != null && !data.rowingMapType.isEmpty()) {
            DeveloperField f = ErgoDeveloperFields.findDeveloperField(devId, desc, ErgoDeveloperFields.ROWING_MAP_NAME);

            m.addDeveloperField(f);

            f.setValue(data.rowingMapType);
        }
    }

    /**
     * Writes lap coaching averages, totals and maxima as uint8 fields on m. Nothing is written
     * when a is null or when the ten per-category averages and both maxima are all null; after
     * that, each null value is skipped on its own. desc must contain numbers 130..143 as built by
     * createSessionFieldDescriptions with addCoaching true.
     */
    public static void addLapFields(LapMesg m,
                                    DeveloperDataIdMesg devId,
                                    FieldDescriptionMesg[] desc,
                                    SessionLapAgg a) {
        if (a == null || allNull(
                a.avgEasyConstancy, a.avgEasyRhythm, a.avgEasyRecovery, a.avgEasyStrokeLength, a.avgEasyMovement,
                a.avgHardConstancy, a.avgHardRhythm, a.avgHardRecovery, a.avgHardStrokeLength, a.avgHardMovement,
                a.coachMax_easy, a.coachMax_hard)) return;

        // Helpers (lokal)
        final java.util.function.BiConsumer<Short, Integer> setU8 = (defNum, val) -> {
            // A null value means "not measured" and adds no field, so the lap message carries only
            // the values that exist.
            if (val == null) return;
            DeveloperField f = findDeveloperField(devId, desc, defNum);
            m.addDeveloperField(f);
            // Values are clamped into 0..255 before writing; for example 300 is written as 255 and
            // -4 as 0.
            f.setValue(clampU8(val));
        };
        final java.util.function.BiConsumer<Short, Integer> setU16 = (defNum, val) -> {
            if (val == null) return;
            DeveloperField f = findDeveloperField(devId, desc, defNum);
            m.addDeveloperField(f);
            f.setValue(clampU16(val));
        };

        // --- Lap: scores AVG + totals 130..143 ---
        setU8.accept(LAP_AVG_EASY_CONSTANCY,    a.avgEasyConstancy);
        setU8.accept(LAP_AVG_EASY_RHYTHM,       a.avgEasyRhythm);
        setU8.accept(LAP_AVG_EASY_RECOVERY,     a.avgEasyRecovery);
        setU8.accept(LAP_AVG_EASY_STROKELENGTH, a.avgEasyStrokeLength);
        setU8.accept(LAP_AVG_EASY_MOVEMENT,     a.avgEasyMovement);

        // The easy total and easy maximum go through the same path as the five category averages.
        setU8.accept(LAP_AVG_EASY_TOTAL,        a.avgEasyTotal);
        setU8.accept(LAP_EASY_TOTAL_MAX,        a.coachMax_easy);

        setU8.accept(LAP_AVG_HARD_CONSTANCY,    a.avgHardConstancy);
        setU8.accept(LAP_AVG_HARD_RHYTHM,       a.avgHardRhythm);
        setU8.accept(LAP_AVG_HARD_RECOVERY,     a.avgHardRecovery);
        setU8.accept(LAP_AVG_HARD_STROKELENGTH, a.avgHardStrokeLength);
        setU8.accept(LAP_AVG_HARD_MOVEMENT,     a.avgHardMovement);

        setU8.accept(LAP_AVG_HARD_TOTAL,        a.avgHardTotal);
        setU8.accept(LAP_HARD_TOTAL_MAX,        a.coachMax_hard);

    }

    /**
     * Writes session averages, timing, stroke data and pause totals from a onto ses, clamping each
     * value to its uint8 or uint16 range. The early check does not list the pause totals or the
     * two average totals, so those are written only when at least one listed value is also
     * present. desc must hold every number for a non-null value, otherwise findDeveloperField
     * throws.
     */
    public static void addSessionFields(SessionMesg ses, DeveloperDataIdMesg devId,
                                        FieldDescriptionMesg[] desc, SessionLapAgg a) {
        if (a == null || allNull(
                a.avgEasyConstancy, a.avgEasyRhythm, a.avgEasyRecovery, a.avgEasyStrokeLength, a.avgEasyMovement,
                a.avgHardConstancy, a.avgHardRhythm, a.avgHardRecovery, a.avgHardStrokeLength, a.avgHardMovement,
                a.avgStrokeDurMs, a.avgDriveDurMs, a.avgRecovDurMs, a.countStrokes,
                a.coachMax_easy, a.coachMax_hard, a.strokeAvgRate, a.strokePerMeter, a.caloriesPerHour)) return;

        // Helpers (lokal)
        final java.util.function.BiConsumer<Short, Integer> setU8 = (defNum, val) -> {
            // Skipping nulls lets a partially filled SessionLapAgg produce only the fields it has.
            if (val == null) return;
            DeveloperField f = findDeveloperField(devId, desc, defNum);
            ses.addDeveloperField(f);
            f.setValue(clampU8(val));
        };
        final java.util.function.BiConsumer<Short, Integer> setU16 = (defNum, val) -> {
            // uint16 path: values are clamped into 0..65535, so 70000 becomes 65535.
            if (val == null) return;
            DeveloperField f = findDeveloperField(devId, desc, defNum);
            ses.addDeveloperField(f);
            f.setValue(clampU16(val));
        };

        // --- Session: scores AVG 101..114 ---
        setU8.accept(FD_AVG_EASY_CONSTANCY,    a.avgEasyConstancy);
        // Coaching averages and maxima, each clamped to 0..255 by setU8.
        setU8.accept(FD_AVG_EASY_RHYTHM,       a.avgEasyRhythm);
        setU8.accept(FD_AVG_EASY_RECOVERY,     a.avgEasyRecovery);
        setU8.accept(FD_AVG_EASY_STROKELENGTH, a.avgEasyStrokeLength);
        setU8.accept(FD_AVG_EASY_MOVEMENT,     a.avgEasyMovement);

        setU8.accept(FD_AVG_EASY_TOTAL,        a.avgEasyTotal);
        setU8.accept(FD_EASY_TOTAL_MAX,        a.coachMax_easy);

        setU8.accept(FD_AVG_HARD_CONSTANCY,    a.avgHardConstancy);
        setU8.accept(FD_AVG_HARD_RHYTHM,       a.avgHardRhythm);
        setU8.accept(FD_AVG_HARD_RECOVERY,     a.avgHardRecovery);
        setU8.accept(FD_AVG_HARD_STROKELENGTH, a.avgHardStrokeLength);
        setU8.accept(FD_AVG_HARD_MOVEMENT,     a.avgHardMovement);

        setU8.accept(FD_AVG_HARD_TOTAL,        a.avgHardTotal);
        setU8.accept(FD_HARD_TOTAL_MAX,        a.coachMax_hard);

        // --- Session: timing AVG 120..123 ---
        setU16.accept(FD_AVG_STROKE_DUR_MS, a.avgStrokeDurMs);
        // Averaged durations and stroke count are uint16, so a duration above 65535 ms, about 65.5
        // s, is stored as 65535.
        setU16.accept(FD_AVG_DRIVE_DUR_MS,  a.avgDriveDurMs);
        setU16.accept(FD_AVG_RECOV_DUR_MS,  a.avgRecovDurMs);
        setU16.accept(FD_COUNT_STROKES,     a.countStrokes);

        // Stroke rate is a uint8 field, so anything above 255 is stored as 255.
        setU8.accept(FD_STROKE_AVG_RATE,       a.strokeAvgRate);
        // caloriesPerHour is already ×10 from SessionLapAgg.caloriesPerHour: 812.34 kcal/h becomes
        // 8123, and anything above 6553.5 kcal/h is clamped to 65535.
        setU16.accept(FD_SESSION_CALORIES_PER_HOUR, a.caloriesPerHour);

        // strokePerMeter was set ×100 by SessionLapAgg.strokeData, so an input of 9.876 is stored
        // here as 988 in the distance_per_stroke_cm field.
        setU16.accept(FD_SESSION_DIST_PER_STROKE_CM, a.strokePerMeter);

        // Totals
        setU16.accept(FD_SESSION_TOTAL_PAUSED_DISTANCE,    a.totalPausedDistance);
        // Pause totals are uint16 in metres and seconds, so durations beyond 65535 s are clamped.
        setU16.accept(FD_SESSION_TOTAL_PAUSED_DURATION,    a.totalPausedDuration);

    }

    /**
     * Writes one stroke's scores, timing, force and power onto rec. Nothing is written when d is
     * null or when every listed Integer and maxForceNewton are null. Each remaining value is
     * clamped to its description's range, and a value whose number is missing from desc makes
     * findDeveloperField throw.
     */
    public static void addRecordFields(RecordMesg rec,
                                       DeveloperDataIdMesg devId,
                                       FieldDescriptionMesg[] desc,
                                       RecordData d) {
        if (d == null) return;
        // Early exit: nichts zu schreiben
        if (allNull(
                d.easyConstancy, d.easyRhythm, d.easyRecovery, d.easyStrokeLength, d.easyMovement,
                d.hardConstancy, d.hardRhythm, d.hardRecovery, d.hardStrokeLength, d.hardMovement,
                d.strokeIndex, d.strokeDurMs, d.driveDurMs, d.recovDurMs, d.strokeLenCm, d.distPerStrokeCm, d.strokePower)
                && d.maxForceNewton == null) return;

        // Same uint8 helper as in the lap and session writers, bound to rec.
        final java.util.function.BiConsumer<Short, Integer> setU8 = (defNum, val) -> {
            if (val == null) return;
            DeveloperField f = findDeveloperField(devId, desc, defNum);
            rec.addDeveloperField(f);
            f.setValue(clampU8(val));
        };
        // uint16 helper for timing, geometry and power, bound to rec.
        final java.util.function.BiConsumer<Short, Integer> setU16 = (defNum, val) -> {
            if (val == null) return;
            DeveloperField f = findDeveloperField(devId, desc, defNum);
            rec.addDeveloperField(f);
            f.setValue(clampU16(val));
        };
        // Converts newtons to tenths of a newton before the uint16 clamp: 412.37 N becomes
        // round(4123.7) = 4124, negatives become 0, and anything above 6553.5 N becomes 65535.
        final java.util.function.BiConsumer<Short, Double> setF16_cW = (defNum, newton) -> {
            if (newton == null) return;
            int val = (int) Math.round(newton * 10.0);
            DeveloperField f = findDeveloperField(devId, desc, defNum);
            rec.addDeveloperField(f);
            f.setValue(clampU16(val));
        };

        // Scores EASY/HARD
        setU8.accept(FD_EASY_CONSTANCY,    d.easyConstancy);
        // Scores EASY/HARD go into uint8 fields 1..12, so each is clamped to 0..255.
        setU8.accept(FD_EASY_RHYTHM,       d.easyRhythm);
        setU8.accept(FD_EASY_RECOVERY,     d.easyRecovery);
        setU8.accept(FD_EASY_STROKELENGTH, d.easyStrokeLength);
        setU8.accept(FD_EASY_MOVEMENT,     d.easyMovement);
        setU8.accept(FD_EASY_TOTAL,        d.easyTotal);

        setU8.accept(FD_HARD_CONSTANCY,    d.hardConstancy);
        setU8.accept(FD_HARD_RHYTHM,       d.hardRhythm);
        setU8.accept(FD_HARD_RECOVERY,     d.hardRecovery);
        setU8.accept(FD_HARD_STROKELENGTH, d.hardStrokeLength);
        setU8.accept(FD_HARD_MOVEMENT,     d.hardMovement);
        setU8.accept(FD_HARD_TOTAL,        d.hardTotal);

        // Zeiten
        setU16.accept(FD_STROKE_INDEX,        d.strokeIndex);
        // Durations are in milliseconds and lengths in centimetres, matching the units set in
        // createRecordFieldDescriptions.
        setU16.accept(FD_STROKE_DUR_MS,       d.strokeDurMs);
        setU16.accept(FD_DRIVE_DUR_MS,        d.driveDurMs);
        setU16.accept(FD_RECOV_DUR_MS,        d.recovDurMs);
        setU16.accept(FD_STROKE_LEN_CM,       d.strokeLenCm);
        setU16.accept(FD_DIST_PER_STROKE_CM,  d.distPerStrokeCm);

        // Force
        setF16_cW.accept(FD_MAX_FORCE_dN,      d.maxForceNewton);

        // Power
        setU16.accept(FD_STROKE_AVG_POWER,     d.strokePower);
    }

    /**
     * Builds a uint8 description under DEV_IDX; units are set only when non-null and non-empty,
     * and the name and units use array index 0.
     */
    private static FieldDescriptionMesg newUint8FieldDescription(short fieldDefNum, String name, String units) {
        FieldDescriptionMesg fd = new FieldDescriptionMesg();
        fd.setDeveloperDataIndex(DEV_IDX);
        fd.setFieldDefinitionNumber(fieldDefNum);
        fd.setFitBaseTypeId(FitBaseType.UINT8);
        fd.setFieldName(0, name);
        if (units != null && !units.isEmpty()) fd.setUnits(0, units);
        return fd;
    }

    /**
     * Same as the uint8 builder but with the UINT16 base type, which is what setU16 and setF16_cW
     * clamp to.
     */
    private static FieldDescriptionMesg newUint16FieldDescription(short fieldDefNum, String name, String units) {
        FieldDescriptionMesg fd = new FieldDescriptionMesg();
        fd.setDeveloperDataIndex(DEV_IDX);
        fd.setFieldDefinitionNumber(fieldDefNum);
        fd.setFitBaseTypeId(FitBaseType.UINT16);
        fd.setFieldName(0, name);
        if (units != null && !units.isEmpty()) fd.setUnits(0, units);
        return fd;
    }

    /**
     * Scans arr linearly and returns a new DeveloperField for the first description with defNum,
     * so if numbers are duplicated the first one wins. Each call builds a fresh field object, and
     * a missing number raises IllegalStateException naming the number.
     */
    private static DeveloperField findDeveloperField(DeveloperDataIdMesg devId, FieldDescriptionMesg[] arr, short defNum) {
        for (FieldDescriptionMesg fd : arr) {
            if (fd.getFieldDefinitionNumber() == defNum) {
                // Diese Variante benutzt den DeveloperDataIdMesg, den wir schon geschrieben haben
                return new DeveloperField(fd, devId);
            }
        }
        throw new IllegalStateException("FieldDescription not found for defNum=" + defNum);
    }

    /**
     * Reads back a developer field written above: the integer value of the field of that name in
     * a decoded message, or null when the message has no such field.
     */
    public static Integer getDeveloperIntField(Mesg mesg, String name) {
        // Matches by field name, not by number, and returns the first match; name must be non-null
        // because equals is called on it.
        for (DeveloperField field : mesg.getDeveloperFields()) {
            if (name.equals(field.getName()))
                return field.getIntegerValue();
        }
        return null;
    }

    // Clamp Helpers
    private static short clampU8(int v) {
        // Returns short because a Java byte is signed and cannot hold 128..255, while short holds
        // the whole uint8 range.
        if (v < 0) return 0;
        if (v > 255) return 255;
        return (short) v;
    }
    /**
     * Stays an int because 65535 is above Short.MAX_VALUE.
     */
    private static int clampU16(int v) {
        if (v < 0) return 0;
        if (v > 65535) return 65535;
        return v;
    }

    @SafeVarargs
    private static <T> boolean allNull(T... vals) {
        // With no arguments or a null array the answer is true, which makes callers treat the
        // input as having nothing to write.
        if (vals == null) return true;
        for (T v : vals) if (v != null) return false;
        return true;
    }

    /**
     * Mutable aggregate shared by addLapFields and addSessionFields; every field is a boxed
     * Integer so that null means "leave this developer field out". parseSessionAggFromJson fills
     * only the score averages and totals, and the rest is set by callers through the fields and
     * helpers.
     */
    public static final class SessionLapAgg {

        // Stroke Data
        public Integer strokeAvgRate;
        public Integer strokePerMeter;
        public Integer caloriesPerHour; // calories per hour (scaled by 10)

        // Stroke Duration AVG
        public Integer avgDriveDurMs;
        public Integer avgRecovDurMs;
        public Integer avgStrokeDurMs;

        // Stroke Count
        public Integer countStrokes;
        // --- Scores (AVG) ---
        public Integer avgEasyConstancy, avgEasyRhythm, avgEasyRecovery, avgEasyStrokeLength, avgEasyMovement;
        public Integer avgHardConstancy, avgHardRhythm, avgHardRecovery, avgHardStrokeLength, avgHardMovement;

        // --- Totals (avg + max) ---
        public Integer avgEasyTotal, avgHardTotal;
        public Integer coachMax_easy, coachMax_hard;

        // -- Total Pauses Distance, Duration
        public Integer totalPausedDistance;
        public Integer totalPausedDuration;

        // Fluent helpers
        public ErgoDeveloperFields.SessionLapAgg avgEasy(int c, int r, int rec, int s, int m) { this.avgEasyConstancy=c; this.avgEasyRhythm=r; this.avgEasyRecovery=rec; this.avgEasyStrokeLength=s; this.avgEasyMovement=m; return this; }
        public ErgoDeveloperFields.SessionLapAgg avgHard(int c, int r, int rec, int s, int m) { this.avgHardConstancy=c; this.avgHardRhythm=r; this.avgHardRecovery=rec; this.avgHardStrokeLength=s; this.avgHardMovement=m; return this; }
        public ErgoDeveloperFields.SessionLapAgg avgDurMs(int sMs, int dMs, int rMs) { this.avgStrokeDurMs=sMs; this.avgDriveDurMs=dMs; this.avgRecovDurMs=rMs; return this; }
        /**
         * Sets the stroke count that addSessionFields writes as a uint16.
         */
        public ErgoDeveloperFields.SessionLapAgg strokes(int n) { this.countStrokes=n; return this; }
        /**
         * Returns void, so unlike the methods above it cannot be chained.
         */
        public void coachMax(int easyMax, int hardMax) { this.coachMax_easy=easyMax; this.coachMax_hard=hardMax; }
        /**
         * Scales by 100 with rounding half up, for example 9.876 gives 988 and 0.004 gives 0.
         */
        public void strokeData(float avgStrokePerMeter) {
            this.strokePerMeter = Math.round(avgStrokePerMeter * 100);
        }

        /**
         * Keeps one decimal of kcal/h: 812.34 gives 8123, matching the "0.1kcal/h" unit of the
         * session description.
         */
        public void caloriesPerHour(float caloriesPerHour) {
            this.caloriesPerHour = Math.round(caloriesPerHour * 10); // scaled by 10
        }

        public Integer getAvgEasyTotal() {
            return avgEasyTotal;
        }

        public Integer getAvgHardTotal() {
            return avgHardTotal;
        }

        public Integer getTotalPausedDistance() {
            return totalPausedDistance;
        }

        public Integer getTotalPausedDuration() {
            return totalPausedDuration;
        }

        public void setAvgEasyTotal(Integer avgEasyTotal) {
            this.avgEasyTotal = avgEasyTotal;
        }

        public void setAvgHardTotal(Integer avgHardTotal) {
            this.avgHardTotal = avgHardTotal;
        }

        public void setTotalPausedDistance(Integer totalPausedDistance) {
            this.totalPausedDistance = totalPausedDistance;
        }

        public void setTotalPausedDuration(Integer totalPausedDuration) {
            this.totalPausedDuration = totalPausedDuration;
        }
    }

    /**
     * Per-stroke input for addRecordFields; null fields are not written, and maxForceNewton is the
     * only value held as Double before scaling.
     */
    public static final class RecordData {
        // --- scores EASY/HARD (0..100) ---
        public Integer easyConstancy, easyRhythm, easyRecovery, easyStrokeLength, easyMovement, easyTotal;
        public Integer hardConstancy, hardRhythm, hardRecovery, hardStrokeLength, hardMovement, hardTotal;

        // --- Stroke timing/geometry ---
        public Integer strokeIndex;
        public Integer strokeDurMs;
        public Integer driveDurMs;
        public Integer recovDurMs;
        public Integer strokeLenCm;
        public Integer distPerStrokeCm;

        // --- Force (Double, written as 0.1N) ---
        public Double maxForceNewton;

        // --- Power
        public Integer strokePower; // optional

        /**
         * Sets the five easy scores and derives easyTotal as their integer mean, truncated toward
         * zero.
         */
        public RecordData easyScores(int c, int r, int rec, int s, int m) {
            this.easyConstancy=c; this.easyRhythm=r; this.easyRecovery=rec; this.easyStrokeLength=s; this.easyMovement=m;
            // For example 80, 75, 90, 60 and 71 sum to 376, and 376 / 5 gives 75.
            this.easyTotal=(c+r+rec+s+m)/5; return this;
        }
        public RecordData hardScores(int c, int r, int rec, int s, int m) {
            this.hardConstancy=c; this.hardRhythm=r; this.hardRecovery=rec; this.hardStrokeLength=s; this.hardMovement=m;
            this.hardTotal=(c+r+rec+s+m)/5; return this;
        }

        /**
         * Sets the stroke index only; addRecordFields writes it as a uint16, so indices past 65535
         * are stored as 65535.
         */
        public RecordData index(int idx) { this.strokeIndex = idx; return this; }
    }

    /**
     * Liest Scores aus dem Container-JSON (averager/hardAverager.averageRatings)
     * und füllt die avg_* Felder.
     */
    public static SessionLapAgg parseSessionAggFromJson(String containerJson) {
        // Always returns a SessionLapAgg; if parsing fails, the values set before the
        // JSONException are kept and the rest stay null.
        SessionLapAgg a = new SessionLapAgg();

        try {
            JSONObject root = new JSONObject(containerJson);

            // optJSONObject yields null for a missing or non-object key, which just leaves the
            // easy averages null.
            JSONObject easyAvgObj = root.optJSONObject("averager");
            if (easyAvgObj != null) {
                JSONArray easy = easyAvgObj.optJSONArray("averageRatings"); // [Const, Rhythm, Recovery, StrokeLen, Move, Total]
                // At least five ratings are needed; with four or fewer the whole easy block stays
                // null rather than being partly filled.
                if (easy != null && easy.length() >= 5) {
                    // optInt yields 0 for a missing or non-numeric entry, and clamp0to100 keeps
                    // every stored score in 0..100.
                    a.avgEasyConstancy     = clamp0to100(easy.optInt(0));
                    a.avgEasyRhythm        = clamp0to100(easy.optInt(1));
                    a.avgEasyRecovery      = clamp0to100(easy.optInt(2));
                    a.avgEasyStrokeLength  = clamp0to100(easy.optInt(3));
                    a.avgEasyMovement      = clamp0to100(easy.optInt(4));
                    // The total is read from the last element, so an array of 7 takes index 6 and
                    // an array of exactly 5 leaves avgEasyTotal null.
                    if (easy.length() >= 6) {
                        // Use reported total if present
                        a.avgEasyTotal = clamp0to100(easy.optInt(easy.length() - 1));
                    }
                    Timber.d("SessionAgg-EASY Constancy: %d", a.avgEasyConstancy);
                    Timber.d("SessionAgg-EASY Rhythm: %d", a.avgEasyRhythm);
                    Timber.d("SessionAgg-EASY Recovery: %d", a.avgEasyRecovery);
                    Timber.d("SessionAgg-EASY StrokeLength: %d", a.avgEasyStrokeLength);
                    Timber.d("SessionAgg-EASY Movement: %d", a.avgEasyMovement);
                    Timber.d("SessionAgg-EASY Total: %d", a.avgEasyTotal);
                }
            }

            // Same layout as the easy block, read from the hardAverager object.
            JSONObject hardAvgObj = root.optJSONObject("hardAverager"); //NOTE: follow same struct as data saved
            if (hardAvgObj != null) {
                JSONArray hard = hardAvgObj.optJSONArray("averageRatings"); //NOTE: follow same struct as data saved
                // Fewer than five hard ratings leave every hard field null.
                if (hard != null && hard.length() >= 5) {
                    a.avgHardConstancy     = clamp0to100(hard.optInt(0));
                    a.avgHardRhythm        = clamp0to100(hard.optInt(1));
                    a.avgHardRecovery      = clamp0to100(hard.optInt(2));
                    a.avgHardStrokeLength  = clamp0to100(hard.optInt(3));
                    a.avgHardMovement      = clamp0to100(hard.optInt(4));
                    if (hard.length() >= 6) {
                        a.avgHardTotal = clamp0to100(hard.optInt(hard.length() - 1));
                    }
                    Timber.d("SessionAgg-HARD Constancy: %d", a.avgHardConstancy);
                    Timber.d("SessionAgg-HARD Rhythm: %d", a.avgHardRhythm);
                    Timber.d("SessionAgg-HARD Recovery: %d", a.avgHardRecovery);
                    Timber.d("SessionAgg-HARD StrokeLength: %d", a.avgHardStrokeLength);
                    Timber.d("SessionAgg-HARD Movement: %d", a.avgHardMovement);
                    Timber.d("SessionAgg-HARD Total: %d", a.avgHardTotal);
                }
            }
        } catch (JSONException e) {
            Timber.e(e, "Failed to parse SessionAgg from container JSON");
        }
        return a;
    }

    /**
     * Clamps into the score range 0..100: 130 becomes 100 and -5 becomes 0.
     */
    private static int clamp0to100(int v) {
        return Math.max(0, Math.min(100, v));
    }

}
