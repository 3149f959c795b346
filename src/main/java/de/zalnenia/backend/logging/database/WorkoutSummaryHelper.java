/*
 * Stores rowing workouts in the local tbl_summary table and turns a finished Workout into a FIT
 * activity file. createFitFileWorkout(Workout, String) walks the workout's intervals once to build
 * a FitWorkout made of FitInterval entries, plus a FirebaseWorkout, and sums totals into
 * ContentValues; it then inserts one row and passes the FitWorkout to the FIT writer. The writer
 * queues developer-field definitions, records, laps, session and activity messages and encodes
 * them into a temporary file, which is renamed and uploaded only after a clean close. The static
 * helpers each open their own short-lived WorkoutSummaryHelper on the application context, change
 * rows keyed by _id or by the remote id in w_dbid, close it in finally and announce changes
 * through notifyWorkoutsChanged. Instance methods share the inherited db handle, so openDB must
 * run before they query; createFitFileWorkout trims storage with applyBoundary and then closes
 * that handle itself.
 */
package de.zalnenia.backend.logging.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.hardware.FirmwareVersionNormalizer;
import de.zalnenia.backend.logging.BuildTypeHelper;
import de.zalnenia.backend.logging.Crashlytics;
import de.zalnenia.backend.logging.workout.CoachAverages;
import de.zalnenia.backend.persistence.LanguageStorage;
import de.zalnenia.backend.persistence.OverviewStorage;
import de.zalnenia.backend.server.SoftwareHandler;
import de.zalnenia.backend.tools.FITFileTools;
import de.zalnenia.backend.workout.CalculatorResult;
import de.zalnenia.backend.workout.DigitalCoach;
import de.zalnenia.backend.workout.FirebaseWorkout;
import de.zalnenia.backend.workout.Workout;
import de.zalnenia.backend.workout.WorkoutInterval;
import de.zalnenia.backend.workout.WorkoutIntervalConfig;
import de.zalnenia.backend.workout.WorkoutIntervalFinishData;
import de.zalnenia.backend.workout.WorkoutIntervalStatus;
import de.zalnenia.backend.workout.augletics_fit.ErgoDeveloperFields;
import de.zalnenia.backend.workout.augletics_fit.FitInterval;
import de.zalnenia.backend.workout.augletics_fit.FitWorkout;
import com.garmin.fit.ActivityClass;
import com.garmin.fit.ActivityMesg;
import com.garmin.fit.DateTime;
import com.garmin.fit.DeveloperDataIdMesg;
import com.garmin.fit.DeviceInfoMesg;
import com.garmin.fit.Event;
import com.garmin.fit.EventMesg;
import com.garmin.fit.EventType;
import com.garmin.fit.FieldDescriptionMesg;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.Fit;
import com.garmin.fit.FitRuntimeException;
import com.garmin.fit.Intensity;
import com.garmin.fit.Language;
import com.garmin.fit.LapMesg;
import com.garmin.fit.LapTrigger;
import de.zalnenia.backend.workout.fit.LoggableRecordMessage;
import com.garmin.fit.Mesg;
import de.zalnenia.backend.workout.fit.RecordMessageHelper;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.Sport;
import com.garmin.fit.SportMesg;
import com.garmin.fit.SubSport;
import com.garmin.fit.UserProfileMesg;
import com.garmin.fit.WorkoutMesg;
import de.zalnenia.model.CoachRatings;
import de.zalnenia.model.FitWorkoutData;
import de.zalnenia.model.RecordDataPoint;
import de.zalnenia.utils.FitFileExtensionsKt;
import de.zalnenia.utils.LocaleHelper;

import java.io.File;
import java.sql.SQLException;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.OptionalDouble;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * This class facilitates all CRUD operations relating to the Workout (Summary) and all directly connected data.
 * It extends the functionality of a {@link DatabaseHelper} and provides CRUD functions for saving and loading
 * other objects to and from a {@link SQLiteDatabase}.
 */
public class WorkoutSummaryHelper extends DatabaseHelper {
    /**
     * flag that determines whether the data is compressed or not
     */
    public static final int COMPRESSED_WORKOUT = 0b1;
    /**
     * Appended to the final FIT file name while encoding. publishFitTmpFile renames name plus
     * suffix to name, and deleteFitTmpFile removes name plus suffix, so both derive the temporary
     * path from the final file in the same way.
     */
    public static final String FIT_TMP_SUFFIX = ".tmp";
    public static final String TAG = "WorkoutSummaryHelper";
    /**
     * Tagged logger for FIT-related messages; the interval loop and the FIT writers log through
     * it, while the database helpers use plain Timber.
     */
    static final Timber.Tree FIT = Timber.tag("FIT_WORKOUT");
    /**
     * Maximum number of workouts to keep in local storage.
     */
    private static final int MAX_WORKOUTS_IN_STORAGE = 500;

    /**
     * Used as a threshold on the last cache sample's distance for intervals without finish data,
     * together with a sample time above 3000 ms, before such an interval's time is counted.
     */
    private static final float MIN_UPLOAD_DISTANCE = 10f; // minimum distance in meters

    public WorkoutSummaryHelper(Context context) {
        super(context);
    }

    /**
     * Posts a change on MyContentProvider.WORKOUT_URI through the application's ContentResolver so
     * that observers of workout data reload. It does nothing while the application instance is
     * unavailable, and it logs instead of throwing, so callers can use it after a write without
     * guarding it.
     */
    public static void notifyWorkoutsChanged() {
        try {
            final ErgoApplication app = ErgoApplication.getInstance();
            if (app != null) {
                app.getApplicationContext()
                        .getContentResolver()
                        .notifyChange(MyContentProvider.WORKOUT_URI, null);
            }
        } catch (Exception e) {
            Timber.w(e, "notifyWorkoutsChanged failed");
        }
    }

    /**
     * Stores the remote ID of a workout that has been uploaded.
     *
     * @param localStorageID     The local storage ID of the workout
     * @param serverAssignedId   The server-assigned workout ID
     */
    public static void markCompletedUpload(long localStorageID, String serverAssignedId) {
        // Without a server id there is nothing to record, and without the application instance
        // there is no context to open the database with, so both cases return quietly.
        if (serverAssignedId == null || ErgoApplication.getInstance() == null) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("w_dbid", serverAssignedId);

        // Uses its own helper instance instead of a shared connection; the finally block closes it
        // whether the update succeeds or throws.
        WorkoutSummaryHelper dbHelper = null;
        try {
            dbHelper = new WorkoutSummaryHelper(ErgoApplication.getInstance().getApplicationContext());
            dbHelper.openDB();

            // Matches only on the local _id; an unknown id updates zero rows, which is logged and
            // does not notify observers.
            int updatedRows = dbHelper.db.update("tbl_summary", values, "_id=?", new String[]{String.valueOf(localStorageID)});
            if (updatedRows == 0) {
                Timber.w("No rows affected when marking workout %d as uploaded.", localStorageID);
            } else {
                Timber.i("Workout %d successfully marked as uploaded with ID: %s", localStorageID, serverAssignedId);
                notifyWorkoutsChanged();
            }
        } catch (Exception e) {
            Timber.e(e, "Error updating upload status for workout %d", localStorageID);
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
    }

    /**
     * Saves Firebase workout metadata to local SQLite database.
     *
     * @param firebaseKey   The Firestore document key for this workout
     * @param userId        The user ID who owns this workout
     * @param distance      Distance in meters
     * @param duration      Duration in milliseconds
     * @param calories      Calories burned
     * @param beginTime     Workout start timestamp in milliseconds
     * @param description   Workout description/name
     * @param bestValueEasy Best easy coach rating (0 if unused)
     * @param bestValueHard Best hard coach rating (0 if unused)
     */
    public static void saveFirebaseWorkoutToLocalDB(String firebaseKey, String userId, float distance,
                                                    long duration, float calories, long beginTime, String description,
                                                    int bestValueEasy, int bestValueHard) {
        // Without the application instance there is no context for the database, so the import is
        // skipped apart from the warning.
        if (ErgoApplication.getInstance() == null) {
            Timber.w("Cannot save workout - ErgoApplication instance is null");
            return;
        }

        WorkoutSummaryHelper dbHelper = null;
        try {
            dbHelper = new WorkoutSummaryHelper(ErgoApplication.getInstance().getApplicationContext());
            dbHelper.openDB();

            // Check if workout already exists
            Cursor cursor = dbHelper.db.query(
                    "tbl_summary",
                    new String[]{"_id"},
                    "w_dbid=?",
                    new String[]{firebaseKey},
                    null, null, null);

            // A row that already carries this remote key counts as imported, so syncing the same
            // cloud document again adds no second row; any match is enough to skip.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.close();
                Timber.d("Workout %s already exists in local database - skipping", firebaseKey);
                return;
            }
            // Reached only when the lookup found nothing, so the cursor is closed before the
            // insert on either path.
            if (cursor != null) {
                cursor.close();
            }

            ContentValues values = new ContentValues();
            values.put("w_dbid", firebaseKey);
            // w_staging holds the owning user id; getOldestFirestoreBeginMs and
            // getNewestFirestoreBeginMs filter on it.
            values.put("w_staging", userId);
            values.put("w_distance", distance);
            values.put("duration", duration);
            values.put("calories", calories);
            values.put("begin", beginTime);
            values.put("workout_name", description != null ? description : "");
            // Average speed in metres per second from metres and milliseconds, e.g. 2000 m over
            // 480000 ms is 2000 / 480 = 4.17; a duration of 0 or less stores 0 instead of
            // dividing.
            values.put("speed", duration > 0 ? (distance / (duration / 1000f)) : 0);
            values.put("w_uploaded", 1); // Mark as uploaded since it's from Firebase

            // Add coach ratings only if values are present
            if (bestValueEasy > 0 || bestValueHard > 0) {
                // Only positive ratings become keys, so 0 means absent both in the JSON and in
                // hard_coach_max; with easy 0 and hard 85 the column holds {"bestValueHard":85}
                // and hard_coach_max is 85.
                try {
                    JSONObject ratings = new JSONObject();
                    if (bestValueEasy > 0) {
                        ratings.put("bestValueEasy", bestValueEasy);
                    }
                    if (bestValueHard > 0) {
                        ratings.put("bestValueHard", bestValueHard);
                        values.put("hard_coach_max", bestValueHard);
                    }
                    values.put("ratings", ratings.toString());
                } catch (JSONException e) {
                    Timber.e(e, "Error creating ratings JSON from Firestore data");
                }
            }

            // Insert into database
            long insertedId = dbHelper.db.insert("tbl_summary", null, values);
            // insert returns the new row id, or -1 on failure, so only a positive id counts as
            // success and triggers the change notification.
            if (insertedId > 0) {
                Timber.i("Successfully saved workout %s to local database with ID %d", firebaseKey, insertedId);

                // Notify observers that workout data has changed
                notifyWorkoutsChanged();
            } else {
                Timber.e("Failed to insert workout %s into local database", firebaseKey);
            }

        } catch (Exception e) {
            Timber.e(e, "Error saving workout %s to local database", firebaseKey);
        } finally {
            // Closing is wrapped on its own so that a failure there is logged without replacing
            // the outcome already reached.
            if (dbHelper != null) {
                try {
                    dbHelper.close();
                } catch (Exception e) {
                    Timber.e(e, "Error closing database");
                }
            }
        }
    }

    /**
     * Returns the oldest beginMs among local workouts with a remote ID for the given user,
     * or 0 if no such workout exists.
     */
    public static long getOldestFirestoreBeginMs(String staging) {
        // Zero stands for "no bound" here. It is returned for a missing application instance, a
        // null or empty user id, a missing cursor and any query error.
        if (ErgoApplication.getInstance() == null || staging == null || staging.isEmpty()) return 0L;
        WorkoutSummaryHelper dbHelper = null;
        try {
            dbHelper = new WorkoutSummaryHelper(ErgoApplication.getInstance().getApplicationContext());
            dbHelper.openDB();
            // Only rows owned by this user that carry a non-empty remote id are considered, so
            // rows without w_dbid never move the bound.
            Cursor cursor = dbHelper.db.query(
                    "tbl_summary",
                    new String[]{"MIN(begin)"},
                    "w_staging=? AND w_dbid IS NOT NULL AND w_dbid != ''",
                    new String[]{staging},
                    null, null, null);
            if (cursor != null) {
                try {
                    // An aggregate query always yields one row, so moveToFirst succeeds even when
                    // nothing matches; the cell then holds the SQL NULL of MIN over an empty set
                    // instead of a begin time.
                    if (cursor.moveToFirst()) return cursor.getLong(0);
                } finally {
                    cursor.close();
                }
            }
            return 0L;
        } catch (Exception e) {
            Timber.e(e, "Failed to query oldest Firestore beginMs for user %s", staging);
            return 0L;
        } finally {
            // Close errors are swallowed so that they cannot replace the value already being
            // returned.
            if (dbHelper != null) try { dbHelper.close(); } catch (Exception ignored) {}
        }
    }

    /**
     * Returns the newest beginMs among local workouts with a remote ID for the given user,
     * or 0 if no such workout exists.
     */
    public static long getNewestFirestoreBeginMs(String staging) {
        // Same guards and zero fallback as the oldest-bound lookup; only the aggregate differs.
        if (ErgoApplication.getInstance() == null || staging == null || staging.isEmpty()) return 0L;
        WorkoutSummaryHelper dbHelper = null;
        try {
            dbHelper = new WorkoutSummaryHelper(ErgoApplication.getInstance().getApplicationContext());
            dbHelper.openDB();
            // MAX(begin) over the rows of this user that carry a remote id
            Cursor cursor = dbHelper.db.query(
                    "tbl_summary",
                    new String[]{"MAX(begin)"},
                    "w_staging=? AND w_dbid IS NOT NULL AND w_dbid != ''",
                    new String[]{staging},
                    null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) return cursor.getLong(0);
                } finally {
                    cursor.close();
                }
            }
            return 0L;
        } catch (Exception e) {
            Timber.e(e, "Failed to query newest Firestore beginMs for user %s", staging);
            return 0L;
        } finally {
            if (dbHelper != null) try { dbHelper.close(); } catch (Exception ignored) {}
        }
    }

    /**
     * Updates an existing local workout entry with FIT-parsed data
     * (coach ratings, stroke data and record data).
     */
    public static void saveFitDataToLocalDB(String firebaseKey, FitWorkoutData fitData) {
        // Without the application instance the update is skipped, and a null FIT payload is
        // refused before any database work.
        if (ErgoApplication.getInstance() == null) {
            Timber.w("Cannot save FIT data - ErgoApplication instance is null");
            return;
        }
        if (fitData == null) {
            Timber.w("FIT data is null for workout %s", firebaseKey);
            return;
        }

        WorkoutSummaryHelper dbHelper = null;
        try {
            dbHelper = new WorkoutSummaryHelper(ErgoApplication.getInstance().getApplicationContext());
            dbHelper.openDB();

            // Check if workout exists
            Cursor cursor = dbHelper.db.query(
                    "tbl_summary",
                    new String[]{"_id", "ratings"},
                    "w_dbid=?",
                    new String[]{firebaseKey},
                    null, null, null);

            // This method only enriches a row that already exists under the remote key. It never
            // inserts, so the metadata import has to create the row first.
            if (cursor == null || cursor.getCount() == 0) {
                if (cursor != null) cursor.close();
                Timber.w("Workout %s not found in local database - cannot update with FIT data", firebaseKey);
                return;
            }

            // Only the first matching row is read and later updated, even if several rows share
            // the remote key.
            cursor.moveToFirst();
            long localId = cursor.getLong(0);
            String existingRatings = cursor.getString(1);
            cursor.close();

            // Extract existing best values
            int existingBestEasy = 0;
            int existingBestHard = 0;
            // Best values from the earlier import are carried over because the new ratings object
            // replaces the whole column; an unreadable JSON string leaves both at 0, so they are
            // then dropped.
            if (existingRatings != null && !existingRatings.isEmpty()) {
                try {
                    JSONObject ratingsJson = new JSONObject(existingRatings);
                    if (ratingsJson.has("bestValueEasy")) {
                        existingBestEasy = ratingsJson.optInt("bestValueEasy", 0);
                    }
                    if (ratingsJson.has("bestValueHard")) {
                        existingBestHard = ratingsJson.optInt("bestValueHard", 0);
                    }
                } catch (JSONException e) {
                    // Ignore parsing errors
                }
            }

            // Create ContentValues with FIT data
            ContentValues values = new ContentValues();

            // Add coach ratings from FIT data
            JSONObject ratingsJson = new JSONObject();

            try {
                // Only positive earlier values are written back, keeping the import's rule that 0
                // means absent.
                if (existingBestEasy > 0) {
                    ratingsJson.put("bestValueEasy", existingBestEasy);
                }
                if (existingBestHard > 0) {
                    ratingsJson.put("bestValueHard", existingBestHard);
                    values.put("hard_coach_max", existingBestHard);
                }

                // The easy-coach ratings are stored under "averager", once as named fields and
                // once as the positional averageRatings array.
                if (fitData.getEasyCoachRatings() != null) {
                    CoachRatings easyRatings = fitData.getEasyCoachRatings();
                    JSONObject averagerJson = new JSONObject();
                    averagerJson.put("rhythmRating", easyRatings.getRhythmRating());
                    averagerJson.put("constancyRating", easyRatings.getConstancyRating());
                    averagerJson.put("orderOfMovementRating", easyRatings.getOrderOfMovementRating());
                    averagerJson.put("strokeLengthRating", easyRatings.getStrokeLengthRating());
                    averagerJson.put("recoveryRating", easyRatings.getRecoveryRating());
                    averagerJson.put("averageRating", easyRatings.getAverageRating());

                    // The array order is constancy, rhythm, recovery, stroke length, order of
                    // movement, average, which differs from the order of the named keys above; any
                    // reader of averageRatings has to use this order.
                    JSONArray averageRatings = new JSONArray();
                    averageRatings.put(easyRatings.getConstancyRating());
                    averageRatings.put(easyRatings.getRhythmRating());
                    averageRatings.put(easyRatings.getRecoveryRating());
                    averageRatings.put(easyRatings.getStrokeLengthRating());
                    averageRatings.put(easyRatings.getOrderOfMovementRating());
                    averageRatings.put(easyRatings.getAverageRating());
                    averagerJson.put("averageRatings", averageRatings);

                    ratingsJson.put("averager", averagerJson);
                }

                // The hard-coach block mirrors the easy one under "hardAverager" and uses the same
                // array order.
                if (fitData.getHardCoachRatings() != null) {
                    CoachRatings hardRatings = fitData.getHardCoachRatings();
                    JSONObject hardAveragerJson = new JSONObject();
                    hardAveragerJson.put("rhythmRating", hardRatings.getRhythmRating());
                    hardAveragerJson.put("constancyRating", hardRatings.getConstancyRating());
                    hardAveragerJson.put("orderOfMovementRating", hardRatings.getOrderOfMovementRating());
                    hardAveragerJson.put("strokeLengthRating", hardRatings.getStrokeLengthRating());
                    hardAveragerJson.put("recoveryRating", hardRatings.getRecoveryRating());
                    hardAveragerJson.put("averageRating", hardRatings.getAverageRating());

                    JSONArray hardAverageRatings = new JSONArray();
                    hardAverageRatings.put(hardRatings.getConstancyRating());
                    hardAverageRatings.put(hardRatings.getRhythmRating());
                    hardAverageRatings.put(hardRatings.getRecoveryRating());
                    hardAverageRatings.put(hardRatings.getStrokeLengthRating());
                    hardAverageRatings.put(hardRatings.getOrderOfMovementRating());
                    hardAverageRatings.put(hardRatings.getAverageRating());
                    hardAveragerJson.put("averageRatings", hardAverageRatings);

                    ratingsJson.put("hardAverager", hardAveragerJson);
                }

                // Writing an empty object would replace the stored ratings with {}, so the column
                // is written only when at least one key was added; otherwise the existing ratings
                // stay as they are.
                if (ratingsJson.length() > 0) {
                    values.put("ratings", ratingsJson.toString());
                }
            } catch (JSONException e) {
                Timber.e(e, "Error creating ratings JSON from FIT data");
            }

            // Add stroke data
            if (fitData.getStrokeCount() > 0) {
                // Each stroke figure is written only when positive, so a FIT file that lacks a
                // value does not overwrite a stored figure with 0.
                values.put("strokecount", fitData.getStrokeCount());
            }
            if (fitData.getAvgStrokeRate() > 0) {
                values.put("strokerate", fitData.getAvgStrokeRate());
            }
            if (fitData.getMeterPerStroke() > 0) {
                values.put("metersPerStroke", fitData.getMeterPerStroke());
            }

            // Create and add summary JSON with record data
            if (!fitData.getRecordData().isEmpty()) {
                // Record points are serialized as {"records":[...]}, one object per point in list
                // order, and this replaces the whole summary column of the row.
                try {
                    JSONArray recordsArray = new JSONArray();
                    for (RecordDataPoint record : fitData.getRecordData()) {
                        JSONObject recordJson = new JSONObject();
                        recordJson.put("timestamp", record.getTimestamp());
                        recordJson.put("heartRate", record.getHeartRate());
                        recordJson.put("power", record.getPower());
                        recordJson.put("speed", record.getSpeed());
                        recordJson.put("cadence", record.getCadence());
                        recordJson.put("distance", record.getDistance());
                        recordsArray.put(recordJson);
                    }

                    JSONObject summaryJson = new JSONObject();
                    summaryJson.put("records", recordsArray);
                    values.put("summary", summaryJson.toString());

                    Timber.d("Saved %d record data points from FIT for workout %s",
                            fitData.getRecordData().size(), firebaseKey);
                } catch (JSONException e) {
                    Timber.e(e, "Error creating record data JSON from FIT");
                }
            }

            fitData.getMinHeartRate();

            values.put("fit_file_local_name", firebaseKey+".fit"); // file name is merely local reference

            // Update the existing row
            int updatedRows = dbHelper.db.update("tbl_summary", values, "_id=?", new String[]{String.valueOf(localId)});
            // update reports the number of changed rows; zero is logged as a failure and observers
            // are not notified.
            if (updatedRows > 0) {
                Timber.i("✓ Successfully updated workout %s with FIT data", firebaseKey);

                // Notify observers that workout data has changed
                notifyWorkoutsChanged();
            } else {
                Timber.w("Failed to update workout %s with FIT data", firebaseKey);
            }

        } catch (Exception e) {
            Timber.e(e, "Error saving FIT data for workout %s", firebaseKey);
        } finally {
            if (dbHelper != null) {
                try {
                    dbHelper.close();
                } catch (Exception e) {
                    Timber.e(e, "Error closing database");
                }
            }
        }
    }

    /**
     * Both Java null and the four-character text "null" count as unassigned; any other string,
     * including an empty one, counts as assigned.
     */
    public static boolean isAssignedToUser(String assignedTo) {
        if (assignedTo == null) return false;
        if ("null".equals(assignedTo)) return false;
        Timber.d("Assigned to %s", assignedTo);
        return true;
    }

    /**
     * Reads the ergo id as a base-36 number with the rightmost character weighted 1, the next 36,
     * then 1296 and so on. For example "1a" gives 1 * 36 + 10 = 46. A missing id yields 0.
     */
    public static long getErgoIDasSerial() {
        String text = ErgoApplication.getErgoID();
        if (text == null) return 0;
        // The sum is built in an int and widened to long only on return.
        int serial = 0;
        for (int i = text.length() - 1; i >= 0; i--) {
            int y;
            if (Character.isDigit(text.charAt(i))) y = Character.getNumericValue(text.charAt(i));
            else
                // letters are read as base-36 digits in lower case ('a' - 'W' = 10)
                y = text.charAt(i) - 'W';
            serial += y * (int) Math.pow(36, text.length() - 1 - i);
        }
        return serial;
    }

    /**
     * Rounds to the nearest whole second with halves going up, so 1499 ms gives 1 and 1500 ms
     * gives 2. FIT lap, session and paused times and the stored duration all pass through it.
     */
    public static long millisToSeconds(long timeInMillis) {
        return Math.round((double) timeInMillis / 1000);
    }

    /**
     * Maps ISO 639-1 language codes to FIT SDK Language enum.
     *
     * @param languageCode The ISO 639-1 language code (e.g., "en", "de", "zh")
     * @return The corresponding FIT SDK Language enum value
     */
    public static Language mapToFitLanguage(String languageCode) {
        // A null code gives English, the same result as any code not listed below.
        if (languageCode == null) {
            return Language.ENGLISH; // Default fallback
        }

        // Matching is case-insensitive, so "DE" and "de" both give German.
        switch (languageCode.toLowerCase()) {
            case "en":
                return Language.ENGLISH;
            case "de":
                return Language.GERMAN;
            case "fr":
                return Language.FRENCH;
            case "it":
                return Language.ITALIAN;
            case "nl":
                return Language.DUTCH;
            case "sv":
                return Language.SWEDISH;
            case "ru":
                return Language.RUSSIAN;
            case "zh":
                return Language.CHINESE;
            case "es":
                return Language.SPANISH;
            case "ja":
                return Language.JAPANESE;
            default:
                return Language.ENGLISH; // Safe fallback for any new languages
        }
    }

    /**
     * This method creates the entire packaged workout data object and writes the FIT file of the workout.
     * It creates as well a record in the LocalDatabase for further processing.
     * This is done by using the summary data, taken from the Java-level workout data from the app.
     *
     * @param mWorkout  the workout to process and put into a firebase workout summary object
     * @param pushKey the outer workoutID
     * @return a complete package, containing all information for summary, record and interval data,
     * or null if the workout distance is too short to be saved
     */
    public FirebaseWorkout createFitFileWorkout(Workout mWorkout, String pushKey) throws Exception {
        // Works in three passes. The interval loop builds one FitInterval per WorkoutInterval
        // while summing distance, time, calories, strokes, force and heart rate. The summary block
        // then derives averages and fills the ContentValues for tbl_summary. Finally the row is
        // inserted and the FIT file is written from the FitWorkout. Any exception is logged and
        // rethrown, and the finally block always trims storage and closes the database, including
        // after the early null return.
        try {
            Timber.tag("WorkoutSummary").d("processing workout data from Java objects");
            // Collects the tbl_summary columns; nothing is written until the single insert near
            // the end, so an early return leaves no row behind.
            ContentValues values = new ContentValues();

            long begin = mWorkout.getStartTimeStamp();

            final List<WorkoutInterval> intervals = mWorkout.getIntervals();
            final int setCount = intervals.size();
            final String workoutName = mWorkout.getWorkoutName();

            Timber.d("Workout name is %s and the description is %s", workoutName, mWorkout.workoutName);

            // creating FireBaseWorkout object
            final FirebaseWorkout firebaseWorkout = new FirebaseWorkout(mWorkout);

            // The creator id is copied into w_staging further down, which ties the stored row to
            // this user.
            firebaseWorkout.setCreator(ErgoApplication.getUserManager().getIfisUser());
            firebaseWorkout.setWorkoutName(mWorkout.workoutName);
            firebaseWorkout.setWorkoutPushKey(pushKey);

            String mapName = mWorkout.mapTrackName;
            boolean writeLatLng = mWorkout.isFitFileIncludesLatLng();
            FitWorkout fitWorkout = new FitWorkout();

            // Extract preDefinedTrainingId from the first interval's config
            if (!mWorkout.getIntervals().isEmpty()) {
                // Only the first interval's config is consulted, and any failure while reading it
                // just leaves the training id unset.
                try {
                    WorkoutInterval firstInterval = mWorkout.getIntervals().get(0);
                    if (firstInterval.getConfig() != null) {
                        String trainingId = firstInterval.getConfig().getPreDefinedTrainingId();
                        if (trainingId != null) {
                            fitWorkout.setPreDefinedTrainingId(trainingId);
                        }
                    }
                } catch (Exception e) {
                    // no training id available
                }
            }

            // Runs only when both the summary data and its digital coach exist; otherwise the
            // FitWorkout gets no coach state from the workout.
            if (mWorkout.getSummaryData() != null &&  mWorkout.getSummaryData().getDigitalCoach() != null){
                fitWorkout.from(mWorkout.getSummaryData().getDigitalCoach());
            }

            values.put("begin", begin);

            Timber.d("should write lat lng to workout? %s", writeLatLng);

            // The begin timestamp is the base for the computed end timestamp after the loop and
            // for the FIT start time.
            fitWorkout.setBeginTimestamp(begin);
            fitWorkout.setWorkoutID(pushKey);
            fitWorkout.setMapName(mapName);

            // accumulated values of the whole workout
            long totalTimeElapsed = 0;
            float distanceTotal = 0;
            float totalCalories = 0;
            float maxForce = 0;
            int strokeTotal = 0;
            // maxPower is taken over the time-series samples of all intervals, not from the
            // interval caches.
            double maxPower = 0;
            double strokeLengthTotal = 0;
            // counts the intervals that provided a time sample set
            int intervalsWithStrokeLength = 0;
            // the maximum hard coach adjustment that is reached
            int hardCoachBestValue = 0;
            // the maximum easy coach adjustment
            int easyCoachBestValue = 0;

            float minHeartrate   = Float.MAX_VALUE; // starte bewusst sehr hoch
            float maxHeartrate   = Float.MIN_VALUE; // starte bewusst sehr niedrig
            // Counts the aborted intervals seen so far; the value exactly 1 identifies the first
            // aborted interval when the skip rule inside the loop is checked.
            int numberIntervalsSkipped = 0;
            // The previous interval's FitInterval, used to chain start distances and to derive an
            // interval's own duration from the growth of the running total.
            FitInterval lastFitInterval = null;

            // Intervals are processed strictly in order, because the running totals, the previous
            // FitInterval and the workout's wall-clock end all depend on the ones before.
            for (int k = 0; k < intervals.size(); k++) {
                WorkoutInterval i = intervals.get(k);
                FitInterval fitInterval = new FitInterval();

                Timber.d("parsing a workout that has completed proper ? = %b", i.isCompletedProper());
                fitInterval.setInterval_state_completed(i.isCompletedProper());

                WorkoutIntervalConfig config = i.getConfig();
                // The type string drives the time accounting further down, separately from the
                // instanceof checks here that set targets and flags.
                String resolvedWorkoutType = config.getTypeAsString();
                boolean isStandardType = false;
                boolean isDurationBased = false;
                boolean isDistanceBased = false;
                boolean isPauseBased = false;

                // Any Standard interval marks the whole FitWorkout as standard, which later
                // selects event-based laps instead of one lap per interval.
                if (config instanceof WorkoutIntervalConfig.Standard) {
                    fitWorkout.setStandardType(true);
                    isStandardType = true;
                } else if (config instanceof WorkoutIntervalConfig.Duration) {
                    isDurationBased = true;
                    fitInterval.setDuration_Target(((WorkoutIntervalConfig.Duration) i.getConfig()).getDurationSeconds());
                } else if (config instanceof WorkoutIntervalConfig.Distance) {
                    isDistanceBased = true;
                    fitInterval.setDistance_Target(((WorkoutIntervalConfig.Distance) i.getConfig()).getDistance());
                } else if (config instanceof WorkoutIntervalConfig.Pause) {
                    isPauseBased = true;
                    fitInterval.setDuration_Target(((WorkoutIntervalConfig.Pause) i.getConfig()).getDurationSeconds());
                }

                // An interval that did not complete properly is flagged aborted and counted; with
                // intervals A completed, B aborted and C aborted, the counter reaches 1 at B and 2
                // at C, so C's data is left out of the totals.
                if (!i.isCompletedProper()) {
                    fitInterval.setInterval_state_aborted(true);
                    numberIntervalsSkipped++;
                }

                // Per-interval calories and strokes stay 0 when the interval's data is skipped;
                // they are copied into the FitInterval at the end of the iteration.
                float caloriesIntervalSum = 0;
                int strokesInterval = 0;

                // only the first aborted interval contributes its data to the workout totals
                if (!i.isCompletedProper() && numberIntervalsSkipped != 1) {
                    Timber.d("The data for this interval has been skipped ! ");
                } else {
                    try {
                        WorkoutIntervalFinishData finishData = i.getFinishData();
                        // The distance this interval contributed, kept so that a pause interval
                        // can take it out of the active total again below.
                        float distanceSoFar = 0;

                        try {
                            // Interval values are summed from the cache when the interval has a
                            // cache or finish data: the last sample's distance, calories through
                            // resolveIntervalCalories, the highest force and the stroke count.
                            if (i.getCache() != null || i.getFinishData() != null) {
                                distanceSoFar = i.getCache().getLastBSample() != null ? i.getCache().getLastBSample().distance : 0;
                                distanceTotal += distanceSoFar;
                                caloriesIntervalSum = resolveIntervalCalories(i);
                                totalCalories += caloriesIntervalSum;
                                maxForce = Math.max(maxForce, i.getCache().getMaxForce());
                                strokesInterval = i.getCache().getStrokeCount();
                                strokeTotal += strokesInterval;
                            } else if (i.getStatus() != WorkoutIntervalStatus.PreStart
                                    && (i.getCache() != null && i.getCache().getLastBSample() != null && (i.getCache().getLastBSample().distance > MIN_UPLOAD_DISTANCE)
                                    && ((i.getCache().getLastBSample().getMillis() > 3000)))) {
                                distanceSoFar = i.getCache().getLastBSample().distance;
                                distanceTotal += distanceSoFar;
                                caloriesIntervalSum = resolveIntervalCalories(i);
                                totalCalories += caloriesIntervalSum;
                                maxForce = Math.max(maxForce, i.getCache().getMaxForce());
                                strokesInterval = i.getCache().getStrokeCount();
                                strokeTotal += strokesInterval;
                            }
                        } catch (Exception e) {
                            Timber.e(e);
                        }

                        boolean typeHandled = false;
                        try {
                            Timber.d("resolved type as %s", resolvedWorkoutType);
                            // Type names are compared case-insensitively with the enum names, so
                            // only Duration, Distance and Pause get special handling; everything
                            // else falls through to the generic clock-time rule.
                            if (resolvedWorkoutType.equalsIgnoreCase(WorkoutIntervalConfig.Type.Duration.toString())) {
                                Timber.d("Found a duration interval !");
                                typeHandled = true;
                                long millisRegistered = 0;
                                long millisTotal;
                                long millisHalted;
                                // With finish data, net time is the measured millis minus the
                                // halted millis; clockMillis is only logged in this branch.
                                if (finishData != null) {
                                    millisRegistered = finishData.clockMillis;
                                    millisTotal = finishData.millis;
                                    millisHalted = i.getmNumHaltedMillis();
                                } else if (i.getStatus() != WorkoutIntervalStatus.PreStart
                                        && (i.getCache() != null && i.getCache().getLastBSample() != null && (i.getCache().getLastBSample().distance > MIN_UPLOAD_DISTANCE)
                                        && ((i.getCache().getLastBSample().getMillis() > 3000)))) {
                                    millisTotal = i.getCache().getLastBSample().getMillis();
                                    millisHalted = i.getmNumHaltedMillis();
                                } else {
                                    millisTotal = 0L;
                                    millisHalted = 0L;
                                }

                                long elapsedRealtime = millisTotal - millisHalted; // after resume & after pause
                                // Clamped so that halted time larger than measured time adds
                                // nothing; e.g. 305000 ms measured with 5000 ms halted adds 300000
                                // ms.
                                long durationReal = Math.max(0, elapsedRealtime);
                                Timber.d("Elapsed realtime must be : %d [%d ms passed - %d ms paused] \n setTime was %d and we add %d to the duration",
                                        elapsedRealtime, millisTotal,  millisHalted, millisRegistered, durationReal);
                                totalTimeElapsed += durationReal;
                            } else if (resolvedWorkoutType.equalsIgnoreCase(WorkoutIntervalConfig.Type.Distance.toString())) {
                                Timber.d("Found a distance interval");
                                long durationReal = 0;
                                // Distance intervals add clock time, taken from finish data or
                                // else from the last cache sample of a started interval that
                                // passed the distance and time thresholds; otherwise they add 0
                                // ms.
                                if (finishData != null) {
                                    durationReal = finishData.clockMillis;
                                } else if (i.getStatus() != WorkoutIntervalStatus.PreStart
                                        && (i.getCache() != null && i.getCache().getLastBSample() != null && (i.getCache().getLastBSample().distance > MIN_UPLOAD_DISTANCE)
                                        && ((i.getCache().getLastBSample().getMillis() > 3000)))) {
                                    durationReal = i.getCache().getLastBSample().getClockMillis();
                                }
                                totalTimeElapsed += durationReal;
                                typeHandled = true;
                            } else if (resolvedWorkoutType.equalsIgnoreCase(WorkoutIntervalConfig.Type.Pause.toString())) {
                                Timber.d("Found interval of type pause");
                                Timber.d("Substracting %d ms from duration (%d ms) and distance-=%f ", i.getHaltedBeginMillis(), totalTimeElapsed, distanceSoFar);
                                typeHandled = true;
                                // A pause adds no time here; the distance rowed during it is
                                // booked as paused distance and taken out of the running active
                                // distance, so 1000 m of rowing followed by 30 m in a pause leaves
                                // 1000 m.
                                fitInterval.setDistance_Paused(distanceSoFar);
                                distanceTotal -= distanceSoFar;
                            }
                        } catch (Exception e) {
                            Timber.d("Failed to load the proper time");
                            Timber.d(e);
                        }

                        // Types without special handling, such as Standard, add the finish-data
                        // clock time; without finish data their time is left out of the total.
                        if (!typeHandled) {
                            if (finishData != null) {
                                long millis = finishData.clockMillis;
                                Timber.d("Standard data handling : %d from input will be added to duration", millis);
                                totalTimeElapsed += millis;
                            } else {
                                Timber.w("There is no finish data for this interval. Not altering the time.....");
                            }
                        }
                        Timber.d("Duration is now %d", totalTimeElapsed);
                    } catch (Exception e) {
                        Timber.d(Log.getStackTraceString(e));
                    }
                }

                fitInterval.setInterval_type(i.getConfig().getTypeAsString());
                WorkoutIntervalFinishData finishData = i.getFinishData();
                IntervalSummary summary = i.getSummary();

                // Continuous duration is the running total in milliseconds after this interval has
                // been counted.
                fitInterval.setDuration_continuuous(totalTimeElapsed);
                // Standard intervals take the running total as their own duration; the branches
                // below pick the first available source in this order: finish data, pause
                // fallbacks, difference to the previous interval, first aborted interval.
                if (isStandardType) {
                    fitInterval.setDuration_ofThisInterval(totalTimeElapsed);
                } else if (finishData != null) {
                    if (isPauseBased) {
                        // Pauses use clock time while other finished intervals use measured millis
                        // minus halted millis, matching what was added to the total above.
                        fitInterval.setDuration_ofThisInterval(finishData.clockMillis);
                    } else {
                        fitInterval.setDuration_ofThisInterval(finishData.millis - i.getmNumHaltedMillis());
                    }
                } else if (isPauseBased) {
                    // An unfinished pause falls back to the last rower sample's clock time, then
                    // to the calculator result's elapsed time; with neither it keeps no duration
                    // of its own.
                    if (i.getCache() != null && i.getCache().getLastRSample() != null) {
                        fitInterval.setDuration_ofThisInterval(i.getCache().getLastRowerSample().getClockMillis());
                    } else if (summary != null && summary.getResult() != null) {
                        fitInterval.setDuration_ofThisInterval(summary.getResult().workoutTimePassed);
                    }
                } else if (lastFitInterval != null) {
                    // For later intervals without finish data the own duration is how much the
                    // running total grew since the previous interval, e.g. 620000 ms now minus
                    // 600000 ms before gives 20000 ms.
                    fitInterval.setDuration_ofThisInterval(totalTimeElapsed - lastFitInterval.getDuration_continuuous());
                } else if (fitInterval.isInterval_state_aborted()) {
                    // Only the first interval can reach this branch, since every later one has a
                    // previous FitInterval.
                    if (isDistanceBased) {
                        fitInterval.setDuration_ofThisInterval(totalTimeElapsed);
                    } else if (isDurationBased) {
                        // For an aborted first duration interval the running total itself is
                        // replaced by end minus begin minus halted time, so every later interval
                        // builds on this value.
                        totalTimeElapsed = i.getmEndMillis() - i.getmBeginMillis() - i.getmNumHaltedMillis();
                        fitInterval.setDuration_ofThisInterval(totalTimeElapsed);
                        Timber.e("Duration override - setting workout duration for aborted 1st interval of duration");
                    } else {
                        Timber.e("Duration calculation not possible with native checks FOR ABORTED INTERVAL TYPE (Pause?)");
                    }
                } else {
                    Timber.e("Duration calculation not possible with native checks");
                }

                // Start distance chains from the previous interval's end distance, so neighbouring
                // intervals share a boundary; the first interval starts at 0.
                if (lastFitInterval == null) {
                    fitInterval.setDistance_Start(0);
                } else {
                    fitInterval.setDistance_Start(lastFitInterval.getDistance_End());
                }

                // The calculator result's distance is set first, and the cache block below
                // overrides it whenever a last sample exists, so the cache value wins.
                if (summary != null && summary.getResult() != null) {
                    float distanceTraveled = summary.getResult().distanceTraveled;
                    // Pause intervals keep the paused distance booked during the type handling
                    // instead of taking the result's distance.
                    if (!isPauseBased) {
                        fitInterval.setDistance_Passed(distanceTraveled);
                        fitInterval.setDistance_Paused(0);
                    }
                } else {
                    FIT.w("NO distance passed available");
                }

                if (i.getCache() != null && i.getCache().getLastBSample() != null) {
                    float distance = i.getCache().getLastBSample().distance;
                    // A pause books the sample distance as paused with 0 passed; all other types
                    // book it as passed with 0 paused.
                    if (distance >= 0) {
                        if (isPauseBased) {
                            fitInterval.setDistance_Passed(0);
                            fitInterval.setDistance_Paused(distance);
                        } else {
                            fitInterval.setDistance_Passed(distance);
                            fitInterval.setDistance_Paused(0);
                        }
                    }
                }

                // End distance is the running active total, which excludes distance rowed during
                // pauses.
                fitInterval.setDistance_End(distanceTotal);
                fitInterval.setStartTimestamp(i.getmBeginMillis());
                if (finishData != null) {
                    // Distance intervals take the running total, while others take the distance
                    // reported in their finish data; without finish data the running total is
                    // used.
                    if (isDistanceBased) {
                        fitInterval.setDistance_Continuous(distanceTotal);
                    } else {
                        fitInterval.setDistance_Continuous(finishData.distance);
                    }
                } else {
                    fitInterval.setDistance_Continuous(distanceTotal);
                }

                long endTime;
                // A missing summary means the interval never ran; aborted is cleared again, so
                // such intervals are later skipped as never started instead of being treated as
                // aborted.
                if (summary == null) {
                    fitInterval.setInterval_state_everStarted(false);
                    fitInterval.setInterval_state_aborted(false);
                    endTime = -1L;
                } else {
                    fitInterval.setInterval_state_everStarted(true);
                    // The end time of the no-pause segment is preferred; -1 marks it as
                    // unavailable, and the interval's own end millis are used further down
                    // instead.
                    if (summary.getNoPause() != null) {
                        endTime = summary.getNoPause().timestampEnd;
                    } else {
                        endTime = -1L;
                    }

                    try {
                        List<Datasample> list = summary.getTimeSampleSet();

                        // The raw samples travel with the FitInterval; buildLapAgg later averages
                        // the coach values per lap from them.
                        fitInterval.setTimeseries(list);
                        // Only if summary has timesamples
                        if (list != null) {
                            // An empty sample list gives 0 for every statistic through orElse.
                            double maxPowerInterval = list.stream().mapToDouble(Datasample::getPower).max().orElse(0d);
                            maxPower = Math.max(maxPower, maxPowerInterval); // Track overall max

                            fitInterval.setPower_max(maxPowerInterval);

                            double averagePower = list.stream().mapToDouble(Datasample::getPower).average().orElse(0);
                            fitInterval.setPower_average(averagePower);
                            double strokeRateMax = list.stream().mapToDouble(Datasample::getStrokeRate).max().orElse(0);
                            fitInterval.setStrokeRate_max(strokeRateMax);
                            fitInterval.setPower_average(averagePower);
                            double speedMax = list.stream().mapToDouble(Datasample::getCurrentSpeed).max().orElse(0);
                            fitInterval.setSpeed_max(speedMax);
                            // The interval's mean stroke length is added to a sum that is later
                            // divided by the number of sampled intervals, e.g. means 1.4 and 1.6
                            // give 1.5 overall; an empty list still counts and adds 0.
                            strokeLengthTotal += list.stream().mapToDouble(Datasample::getStrokeProperty_strokeLength).average().orElse(0);
                            intervalsWithStrokeLength++;
                        }
                    } catch (Exception e) {
                        Timber.w(e,"Error getting MaxPower & Stroke-data");
                    }

                    CalculatorResult result = summary.getResult();
                    // With a calculator result, heart-rate bounds, coach best values, stroke rate
                    // and average heart rate come directly from it; otherwise they are rebuilt
                    // from the time samples in the branch below.
                    if (result != null) {
                        fitInterval.setStrokeCount_inproper(result.inProperStrokes);
                        float hearRateMin = result.minHeartRate;
                        float heartRateMax = result.maxHeartRate;

                        fitInterval.setHeartRate_min(hearRateMin);
                        fitInterval.setHeartRate_max(heartRateMax);
                        // Workout-wide bounds take the lowest minimum and the highest maximum
                        // across intervals, including intervals whose values are 0.
                        minHeartrate = Math.min(minHeartrate, hearRateMin);
                        maxHeartrate = Math.max(maxHeartrate, heartRateMax);
                        int easyCoachMax = 0;
                        if (result.coachMax != null) {
                            // The easy coach best comes from the "total" entry of coachMax, and is
                            // 0 when the map or the key is missing.
                            easyCoachMax = result.coachMax.getOrDefault("total", 0);
                        }
                        easyCoachBestValue = Math.max(easyCoachBestValue, easyCoachMax);
                        fitInterval.setCoach_easy_bestRating(easyCoachMax);

                        fitInterval.setStrokeRate(result.strokeRate);
                        fitInterval.setHeartRate_average(result.heartRate);
                        int hardCoachMax = result.coachHardBestOverallRating;
                        fitInterval.setBestCoachHard(hardCoachMax);
                        hardCoachBestValue = Math.max(hardCoachBestValue, hardCoachMax);
                    } else {
                        FIT.w("Error, no result data present!");
                        try {
                            List<Datasample> timeSampleSet = i.getSummary().getTimeSampleSet();
                            // Distance is rebuilt only when nothing has set it yet: first from the
                            // cache's last sample, then from the largest sample distance.
                            if (fitInterval.getDistance_Passed() == 0) {
                                // query it from the BSample
                                FIT.w("Extracting distance from cache data");
                                double distancePassedCache = 0;
                                try {
                                    if (i.getCache() != null && i.getCache().getLastBSample() != null) {
                                        distancePassedCache = i.getCache().getLastBSample().distance;
                                    }
                                } catch (Exception e) {
                                    distancePassedCache = 0;
                                }

                                if (distancePassedCache == 0) {
                                    FIT.w("Extracting distance from timesampleset");
                                    distancePassedCache = timeSampleSet.stream().filter(Objects::nonNull).mapToDouble(Datasample::getDistance).max().orElse(0);
                                }

                                if (!isPauseBased) {
                                    fitInterval.setDistance_Passed((float) distancePassedCache);
                                    fitInterval.setDistance_Paused(0);
                                } else {
                                    // For a pause, a paused distance that is already known is
                                    // kept.
                                    if (fitInterval.getDistance_Paused() == 0) {
                                        fitInterval.setDistance_Passed(0);
                                        fitInterval.setDistance_Paused((float) distancePassedCache);
                                    }
                                }
                            }

                            fitInterval.setStrokeCount_inproper(0);

                            // Heart-rate bounds use the per-sample averages, so they are the
                            // lowest and highest sample means rather than single beat values.
                            OptionalDouble minimumHeartRate = timeSampleSet.stream().mapToDouble(Datasample::getHeartRateAverage).min();
                            float heartRateValue = (float) minimumHeartRate.orElse(0);
                            float heartRateMax = (float) timeSampleSet.stream().mapToDouble(Datasample::getHeartRateAverage).max().orElse(0);
                            fitInterval.setHeartRate_min(heartRateValue);
                            fitInterval.setHeartRate_max(heartRateMax);
                            minHeartrate = Math.min(minHeartrate, heartRateValue);
                            maxHeartrate = Math.max(maxHeartrate, heartRateMax);

                            // Best coach values are the highest per-sample "total" entries;
                            // samples without coach data count as 0.
                            int easyCoachMax = timeSampleSet.stream().mapToInt(s -> s.getCoachData() != null ? s.getCoachData().getOrDefault("total", 0) : 0).max().orElse(0);
                            easyCoachBestValue = Math.max(easyCoachBestValue, easyCoachMax);
                            fitInterval.setCoach_easy_bestRating(easyCoachMax);
                            long intervalDuration = fitInterval.getDuration_ofThisInterval();
                            // Strokes per minute from the stroke count and the interval's own
                            // duration: 50 strokes over 180000 ms gives 50 * 60000 / 180000 =
                            // 16.7; a zero duration gives 0.
                            fitInterval.setStrokeRate((float) (intervalDuration > 0 ? strokesInterval * 60000.0 / intervalDuration : 0.0));
                            // Without samples the average falls back to the last rower sample's
                            // heart rate, or to 0 when there is none.
                            float averageHeartRate = (float) timeSampleSet.stream().mapToDouble(Datasample::getHeartRateAverage).average().orElseGet(() -> {
                                return (i.getCache() != null && i.getCache().getLastRSample() != null) ? i.getCache().getLastRSample().heartRate : 0;
                            });
                            fitInterval.setHeartRate_average(averageHeartRate);
                            int hardCoachMax = timeSampleSet.stream().mapToInt(s -> s.getCoachDataHard() != null ? s.getCoachDataHard().getOrDefault("total", 0) : 0).max().orElse(0);
                            fitInterval.setBestCoachHard(hardCoachMax);
                            hardCoachBestValue = Math.max(hardCoachBestValue, hardCoachMax);
                        } catch (Exception e) {
                            Timber.e(e, "failed to re-process interval values");
                        }
                    }
                }

                // Strokes and calories stay 0 for skipped aborted intervals, because their
                // accumulation was bypassed above.
                fitInterval.setStrokeCount(strokesInterval);
                fitInterval.setCalories(caloriesIntervalSum);

                if (endTime != -1) {
                    fitInterval.setEndTimestamp(endTime);
                } else {
                    fitInterval.setEndTimestamp(i.getmEndMillis());
                }

                // Intervals are visited in order, so the workout's wall-clock end ends up as the
                // last positive interval end.
                if(fitInterval.getEndTimestamp() > 0 ){
                    fitWorkout.setEndTimeStampWallClock(fitInterval.getEndTimestamp());
                }
                // Called only after every distance and duration setter of this interval has run.
                fitInterval.computeSpeed();
                fitWorkout.addIntervalInformation(fitInterval);
                lastFitInterval = fitInterval;
            }

            // Totals are stored before verifyIntervalSettings, and duration and distance are read
            // back afterwards, so the summary uses whatever values that call leaves.
            fitWorkout.setDuration(totalTimeElapsed);
            fitWorkout.setDistance(distanceTotal);
            fitWorkout.verifyIntervalSettings();
            long duration = fitWorkout.getDuration();
            float distance = fitWorkout.getDistance();
            // End is begin plus active duration plus paused duration; e.g. a begin of t with
            // 1200000 ms active and 60000 ms paused ends at t + 1260000.
            fitWorkout.setEndTimeStamp(fitWorkout.getBeginTimestamp() + duration + fitWorkout.getDuration_paused());

            // The heart-rate pair is dropped when both values are below 20 or when either bound
            // still holds its starting value; only otherwise does the FitWorkout get min and max.
            if (minHeartrate < 20f && maxHeartrate < 20f || minHeartrate == Float.MAX_VALUE || maxHeartrate == Float.MIN_VALUE) {
                FIT.w("Ignoring HR data, invalid values: min=%.2f | max=%.2f", minHeartrate, maxHeartrate);
            } else {
                fitWorkout.setMinHeartRate(minHeartrate);
                fitWorkout.setMaxHeartRate(maxHeartrate);
                FIT.i("HR stats: min=%.2f | max=%.2f", minHeartrate, maxHeartrate);
            }

            // Average of the per-interval stroke-length means; 0 when no interval had samples.
            double strokeLengthAverage = intervalsWithStrokeLength > 0 ? strokeLengthTotal / intervalsWithStrokeLength : 0.0;
            values.put("max_power", maxPower);
            fitWorkout.setMaxPower(maxPower);
            values.put("stroke_length_average", strokeLengthAverage);
            fitWorkout.setStrokeLengthAvg(strokeLengthAverage);
            values.put("calories", totalCalories);
            fitWorkout.setCalories(totalCalories);
            double caloriesTotal = totalCalories;
            float expeditedWork = estimateExpeditedWork(duration, caloriesTotal);
            values.put("total_work", expeditedWork);
            fitWorkout.setExpeditedWork(expeditedWork);
            firebaseWorkout.setKcal(totalCalories);
            values.put("w_distance", distance);
            fitWorkout.setDistance(distance);
            // Below 10 m the method returns null before any insert or FIT writing; the finally
            // block still trims storage and closes the database.
            if (distance < 10) {
                Timber.i("Invalid workout distance......not saved");
                return null;
            }
            firebaseWorkout.setDistance(distance);

            values.put("force", maxForce);
            fitWorkout.setMaxForce(maxForce);
            firebaseWorkout.setMaxForce(maxForce);
            values.put("strokecount", strokeTotal);
            fitWorkout.setStrokeCount(strokeTotal);
            firebaseWorkout.setStrokeCount(strokeTotal);

            // Duration is stored rounded to whole seconds but expressed in milliseconds, e.g.
            // 1234567 ms becomes 1235000.
            values.put("duration", millisToSeconds(duration) * 1000);
            firebaseWorkout.setDuration(duration);
            fitWorkout.setDuration(duration);
            // Active distance and duration are captured here, before rest periods are added below,
            // so the FitWorkout keeps active-only values next to the totals.
            fitWorkout.setActiveDistance(fitWorkout.getDistance());
            fitWorkout.setActiveDuration(fitWorkout.getDuration());

            long restDuration = 0;
            float intervalDistnce = 0;
            // started rest periods are added to the total duration and distance
            for (FitInterval fitI : fitWorkout.getIntervals()){
                // Only pause intervals that ever started add their own duration and paused
                // distance; a started 60 s rest with 15 m raises the totals by 60000 ms and 15 m,
                // while a rest never reached adds nothing.
                if(fitI.getInterval_type().equalsIgnoreCase("pause") && fitI.isInterval_state_everStarted()){
                    restDuration += fitI.getDuration_ofThisInterval();
                    intervalDistnce += fitI.getDistance_Paused();
                    Timber.d("Including started rest period: duration=%d ms, distance=%.2f m", fitI.getDuration_ofThisInterval(), fitI.getDistance_Paused());
                } else {
                    Timber.d("Skipping unreached rest period (never started).");
                }
            }
            Timber.i("Workout summary calculation: Active Duration: %d ms, Active Distance: %.2f m | Added Paused: Duration: %d ms, Distance: %.2f m", fitWorkout.getDuration(), fitWorkout.getDistance(), restDuration, intervalDistnce);
            // From here on the FitWorkout's duration and distance include rest, while the local
            // duration and distance used below stay active-only.
            fitWorkout.setDuration(fitWorkout.getDuration() + restDuration);
            fitWorkout.setDistance(fitWorkout.getDistance() + intervalDistnce);

            // reserved_2 holds the pause data exported from the FitWorkout as a JSON string.
            values.put("reserved_2", fitWorkout.exportPauseData().asJSONString());
            // Active metres per second, e.g. 2000 m over 480000 ms gives 4.17.
            float averageSpeed = distance / (duration / 1000f);
            // This Gson writes only fields marked @Expose, keeps nulls, writes NaN or infinity
            // instead of failing on them, and uses CoachAverages as adapter for that type; it
            // serializes both the summary data and the coach averagers.
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(CoachAverages.class, new CoachAverages())
                    .excludeFieldsWithoutExposeAnnotation()
                    .serializeSpecialFloatingPointValues()
                    .serializeNulls()
                    .create();
            String summaryData = gson.toJson(mWorkout.getSummaryData());
            values.put("speed", averageSpeed);
            firebaseWorkout.getSummary().setAverageSpeed(averageSpeed);
            fitWorkout.setAverageSpeed(averageSpeed);
            float strokeCountTotal = strokeTotal;
            // Metres per stroke from the active distance, e.g. 2000 m over 200 strokes gives 10.
            float meterPerStrokeTotal = distance / strokeCountTotal;
            values.put("metersPerStroke", meterPerStrokeTotal);
            firebaseWorkout.getSummary().setMeterPerStroke(meterPerStrokeTotal);
            fitWorkout.setDistancePerStroke(meterPerStrokeTotal);

            /**
             * Store averages save as JSON in database
             */
            DigitalCoach coach = mWorkout.getSummaryData().getDigitalCoach();
            // The keys averager, hardAverager, bestValueEasy and bestValueHard are the same ones
            // saveFitDataToLocalDB reads and writes, and best values are again only written when
            // positive.
            JSONObject ratingsJson = new JSONObject();
            // Without a coach no ratings column is written for this row.
            if (coach != null) {
                try {
                    JSONObject averagerJson = new JSONObject(gson.toJson(coach.getAverager()));
                    JSONObject hardAveragerJson = new JSONObject(gson.toJson(coach.getHardAverager()));
                    // add averager & hardaverager to JSON object
                    ratingsJson.put("averager", averagerJson);
                    ratingsJson.put("hardAverager", hardAveragerJson);
                    if (easyCoachBestValue > 0) {
                        ratingsJson.put("bestValueEasy", easyCoachBestValue);
                    }
                    if (hardCoachBestValue > 0) {
                        ratingsJson.put("bestValueHard", hardCoachBestValue);
                    }
                    values.put("ratings", ratingsJson.toString());
                } catch (Exception e) {
                    Timber.e(e, "Error creating ratings JSON");
                }
            }

            // The summary's power value is divided by the total stroke count and written back, so
            // afterwards the summary holds a per-stroke figure.
            float averagePower = firebaseWorkout.getSummary().getPower() / strokeCountTotal;
            firebaseWorkout.getSummary().setPower(averagePower);
            values.put("power", averagePower);
            fitWorkout.setAveragePower(averagePower);
            double durationMillis = duration;
            // Strokes per minute over the active duration, e.g. 240 strokes in 1200000 ms gives
            // 12; a zero duration yields NaN or infinity, which is reset to 0.
            float strokeRate = (float) (strokeTotal / (durationMillis / 60000.0));
            if (Float.isNaN(strokeRate) || Float.isInfinite(strokeRate)) {
                strokeRate = 0;
            }
            firebaseWorkout.getSummary().setStrokeRate(strokeRate);
            values.put("strokerate", strokeRate);
            fitWorkout.setStrokeRate(strokeRate);
            // Calories per hour, e.g. 150 kcal over 1800000 ms, which is 0.5 h, gives 300; 0 when
            // there is no duration.
            float caloriesPerHour = duration > 0 ? (float) (caloriesTotal / (durationMillis / 3.6E06)) : 0;
            firebaseWorkout.getSummary().setCaloriesPerHour(caloriesPerHour);
            fitWorkout.setCaloriesPerHour(caloriesPerHour);
            Timber.d(values.toString());

            // summary holds the Gson form of the whole summary data.
            values.put("summary", summaryData);
            // The owner column filled here is the one the remote-bound queries and upgradeUserData
            // use.
            values.put("w_staging", firebaseWorkout.getCreator());

            // create a set size object to avoid resizing
            List<IntervalSummary> summaries =  new ArrayList<>(setCount);

            // A second pass over the intervals collects their summaries for the compressed blob.
            for (int k = 0; k < intervals.size(); k++) {
                WorkoutInterval interval = intervals.get(k);
                Timber.d("Found interval %s", interval.toString());
                IntervalSummary summary = interval.getSummary();
                if (summary != null) {
                    Timber.d("Interval data found !" + System.lineSeparator() + summary);
                    summaries.add(summary);
                    try {
                        // Every found summary checks the first FirebaseWorkout interval, so at
                        // most one summary is reattached and it always goes to index 0; errors
                        // such as an empty interval list are ignored.
                        if (firebaseWorkout.getmIntervals().get(0).getIntervalSummary() == null) {
                            Timber.w("After workout transformation the summary data was lost!");
                            firebaseWorkout.getmIntervals().get(0).addSummary(summary);
                            Timber.i("Reattached summary data!");
                        } else {
                            Timber.w("After workout transformation the summary data was not lost!");
                        }
                    } catch (Exception e) {
                        // ignored, the summary is kept in the local list
                    }
                } else {
                    Timber.d("No data attached");
                }
            }

            FIT.i("FitWorkout is %s", fitWorkout);
            // hard_coach_max is written in every case here, as 0 when no interval had a hard
            // rating.
            values.put("hard_coach_max", hardCoachBestValue);
            fitWorkout.setCoach_bestValue_hard(hardCoachBestValue);
            fitWorkout.setCoach_bestValue_easy(easyCoachBestValue);

            // extended_summary1 keeps all non-null interval summaries in interval order as one
            // compressed blob.
            values.put("extended_summary1", IntervalSummary.toCompressedBlob(summaries.toArray(new IntervalSummary[summaries.size()])));

            // w_dbid is not set here; markCompletedUpload writes it later by _id.
            values.put("w_uploaded", 1);

            String workoutType = firebaseWorkout.getWorkoutType();
            Timber.i("Saving workout as %s", workoutType + "/" + workoutName);

            // If type and name match ignoring case, or the name is longer, the name wins, while a
            // shorter different name keeps the type; e.g. type Distance with name 2k Test Piece
            // gives the name, and a null type with a null name gives an empty string.
            if (workoutType != null) {
                if (workoutName != null) {
                    if (workoutName.equalsIgnoreCase(workoutType)) {
                        workoutType = workoutName;
                    } else if (workoutName.length() > workoutType.length()) {
                        // take the one that has more characters
                        workoutType = workoutName;
                    }
                }
            } else if (workoutName == null) {
                workoutType = "";
            } else {
                workoutType = workoutName;
            }

            Timber.w("Saving workout NAME as %s", workoutType);
            values.put("workout_name", workoutType);

            fitWorkout.setWorkoutName(workoutType);

            // The FIT file is named after the push key, so the stored fit_file_local_name and the
            // written file agree.
            String fileName = pushKey + ".fit";

            Timber.i("Workout SAVING as fit file %s", fileName);
            values.put("fit_file_local_name", fileName);
            fitWorkout.setFileName(fileName);

            // add workout to local storage
            openDB();
            // insert returns -1 on failure; that id is still passed to the FitWorkout and
            // FirebaseWorkout, and the FIT upload is tagged with it.
            long id = db.insert("tbl_summary", null, values);
            fitWorkout.setLocalStorageID(id);
            Timber.d("Added workout as #%d", id);
            firebaseWorkout.setLocalStorageID(id);

            // The FIT file is written only after the row exists so that the upload can carry the
            // new local id; an encoding failure handled inside does not undo the insert.
            createFitFileWorkout(fitWorkout, writeLatLng);
            Timber.i("Workout SAVED as fit file %s", fileName);

            return firebaseWorkout;
        } catch (Exception e) {
            Timber.e(e, "INTERNAL ERRORInvalid workout......not saved");
            throw e;
        } finally {
            // applyBoundary queries through the open handle, so it has to run before close.
            applyBoundary();
            close();
        }
    }

    /**
     * Resolves the amount of calories of this interval according to the
     * interval cache if available
     */
    private float resolveIntervalCalories(WorkoutInterval actualInterval) {

        // The cache's last rower sample wins when present; otherwise a positive kcalBurned from
        // the summary result is used, and 0 covers everything else.
        if(actualInterval != null && actualInterval.getCache() != null && actualInterval.getCache().getLastRSample() != null){
            return actualInterval.getCache().getLastRSample().totalCalories;

        }else if(actualInterval != null && actualInterval.getSummary() != null && actualInterval.getSummary().getResult().kcalBurned > 0){
            return actualInterval.getSummary().getResult().kcalBurned;
        } else {
            return 0;
        }

    }

    /**
     * Writes the FIT file of the given workout and uploads it.
     */
    public void createFitFileWorkout(FitWorkout fitWorkout, boolean writeLatLng) throws  RuntimeException {
        // Builds the message queue in a fixed order: developer data id and field descriptions,
        // user profile, sport and records, then the branch-specific workout, laps, events, session
        // and activity. The file id and device info are written directly by the branch ahead of
        // the queue. Only FitRuntimeException is caught here; other runtime exceptions reach the
        // caller.
        final String cachedFileName = fitWorkout.getFileName();

        try {
            FIT.i("Starting FIT file creation: %s", cachedFileName);
            List<Mesg> messages = new ArrayList<>();

            // Convert start time to DateTime
            long startTimestamp = fitWorkout.getBeginTimestamp();
            // FIT DateTime built from the workout begin in epoch millis; it stamps the file id
            // and, in the interval branch, the timer start event.
            final DateTime startOfWorkout = new DateTime(new Date(startTimestamp));


            /**
             * Developer Fields need to be defined and written
             * DeveloperDataId --> meta data about the other developer files
             * FieldDescriptionMesgs for Record, Session and Lap data
             */

            FIT.d("Workout start time: %s", startOfWorkout.toString());

            FIT.d("Average stroke rate: %s | Meters per stroke: %s", fitWorkout.getStrokeRate(), fitWorkout.getDistancePerStroke());

            FIT.d("Added Timer START event.");

            // Create Developer ID and Field Descriptions
            DeveloperDataIdMesg developerDataIdMesg = ErgoDeveloperFields.createDeveloperDataIdMesg();
            // The developer data id goes first in the queue so that every field description and
            // developer field after it can refer to it.
            messages.add(developerDataIdMesg);
            // Seat-sensor permission decides whether coach fields are described at all; the same
            // flag later decides whether lap and session aggregates carry coach values.
            boolean withCoach = ErgoApplication.isSeatSensorUsageAllowed();

            FieldDescriptionMesg[] sessionFieldDescriptions = ErgoDeveloperFields.createSessionFieldDescriptions(withCoach);
            for (FieldDescriptionMesg sessionDesc : sessionFieldDescriptions) {
                messages.add(sessionDesc);
                FIT.v("Setting session field descriptor %s", sessionDesc);
            }

            FIT.i("Added field session descriptions.");
            FieldDescriptionMesg[] recordFieldDescriptions = ErgoDeveloperFields.createRecordFieldDescriptions(withCoach);

            for (FieldDescriptionMesg recordDesc : recordFieldDescriptions) {
                messages.add(recordDesc);
                FIT.v("Setting record field descriptor %s", recordDesc);
            }

            FieldDescriptionMesg[] userProfileFieldsDescriptions = ErgoDeveloperFields.createUserProfileFieldDescriptions();

            for (FieldDescriptionMesg userProfileFieldsDesc : userProfileFieldsDescriptions) {
                messages.add(userProfileFieldsDesc);
                FIT.v("Setting user profile field descriptor %s", userProfileFieldsDesc);
            }
            FIT.i("Added field record descriptions.");


            //NOTE: User Profile Mesg return one message
            UserProfileMesg userProfileMesg = createUserProfileMessage();
            // A missing user manager gives an empty user id instead of null.
            String ifisUser = ErgoApplication.getUserManager() != null ? ErgoApplication.getUserManager().getIfisUser() : "";
            ErgoDeveloperFields.addUserProfileFields(userProfileMesg, developerDataIdMesg, userProfileFieldsDescriptions, new ErgoDeveloperFields.UserProfileData(ifisUser,  ZoneId.systemDefault().getId()));

            messages.add(userProfileMesg);

            // workout detail field descriptions
            FieldDescriptionMesg[] workoutFieldDescriptions = ErgoDeveloperFields.createWorkoutDataFieldDescriptions();
            for (FieldDescriptionMesg workoutFieldsDesc : workoutFieldDescriptions) {
                messages.add(workoutFieldsDesc);
                FIT.v("Setting workout data field descriptor %s", workoutFieldsDesc);
            }
            FieldDescriptionMesg[] buildTraceabilityFieldDescriptions = ErgoDeveloperFields.createBuildTraceabilityFieldDescriptions();
            for (FieldDescriptionMesg buildTraceDesc : buildTraceabilityFieldDescriptions) {
                messages.add(buildTraceDesc);
                FIT.v("Setting build traceability field descriptor %s", buildTraceDesc);
            }

            // Initialize FIT file with developer fields
            File savePath = FITFileTools.getFitFilesDirectory(ErgoApplication.getInstance());
            // fitFile is the final name; the encoder writes to the sibling with the tmp suffix,
            // and the file only appears under this name after publishFitTmpFile.
            File fitFile = new File(savePath, cachedFileName);

            // Write to a .fit.tmp sibling so an interrupted encode can't leave a truncated file
            // behind. publishFitTmpFile renames it to the canonical .fit only on clean completion;
            // the upload is gated on that.
            File fitTmpFile = new File(savePath, cachedFileName + FIT_TMP_SUFFIX);
            FileEncoder encoder = new FileEncoder(fitTmpFile, Fit.ProtocolVersion.V2_0);
            FIT.i("FIT file initialized at: %s", fitTmpFile.getAbsolutePath());

            // Create FileIdMesg
            FileIdMesg fileIdMesg = createFileIdMesg(startOfWorkout);

            // printing all data of Interval for debugging

            for (int k = 0; k < fitWorkout.getIntervals().size(); k++) {
                FitInterval fitInterval = fitWorkout.getIntervals().get(k);
                List<Datasample> samples = fitInterval.getTimeseries();
                if (samples != null) {
                    for (int o = 0; o < samples.size(); o++) {
                        Datasample datasample = samples.get(o);
                        FIT.v("DEBUG_INTERVAL: input list  distance %s and the duration %s",
                                datasample.getDistance(), datasample.getTime());
                    }

                }
            }

            // Creating Sport Mesg to mark the sport type
            SportMesg sport = new SportMesg();
            // Sport and sub-sport here match the workout and session messages that both branches
            // write.
            sport.setSport(Sport.ROWING);
            sport.setSubSport(SubSport.VIRTUAL_ACTIVITY);

            messages.add(sport);

            // Create data Mesg, filter and fix distances
            List<LoggableRecordMessage> recordEntriesDataList = RecordMessageHelper.firebaseWorkoutToFitFileRecords(fitWorkout, writeLatLng);

            // Records are first cut to the active duration and, for non-standard workouts,
            // rescaled; the distance correction further down then runs on this filtered list.
            recordEntriesDataList = RecordMessageHelper.filterActiveRecords(recordEntriesDataList,fitWorkout.getDuration());
            if(!fitWorkout.isStandardType()){
                recordEntriesDataList = RecordMessageHelper.normalizeAndScaleRecords(recordEntriesDataList, fitWorkout.getDuration());
            }
            // Session distance is replaced by the sum over all intervals of passed plus paused
            // distance when that sum is positive; e.g. 1000 m and 500 m active plus a 50 m rest
            // gives 1550 m.
            float summedDistanceOfActiveIntervals = 0;

            for(FitInterval fitInterval : fitWorkout.getIntervals()){
                summedDistanceOfActiveIntervals += fitInterval.getDistance_Passed() + fitInterval.getDistance_Paused();
            }
            if(summedDistanceOfActiveIntervals > 0){
                // adjust distance
                fitWorkout.setDistance(summedDistanceOfActiveIntervals);
            }

            // Runs after the distance override so the record distances are checked against the
            // final session total.
            RecordMessageHelper.removeDistanceStepJumps(recordEntriesDataList, fitWorkout.getDistance());

            Timber.d("Last item list distance is %s", recordEntriesDataList.size() > 1 ? recordEntriesDataList.get(recordEntriesDataList.size() - 1).getDistance() : "not available (index out of bounds)");
            // when standard mode is enabled event messages need to include start and stop triggers
            List<EventMesg> eventMessages = fitWorkout.isStandardType() ? RecordMessageHelper.buildEventMessages(recordEntriesDataList, new DateTime(new Date(fitWorkout.getBeginTimestamp()))) : null;
            Timber.d("mData size before %s", recordEntriesDataList.size());
            Timber.d("mData size after %s", recordEntriesDataList.size());

            // Each record gets its developer fields attached before it is queued, using the record
            // descriptions defined above.
            for (LoggableRecordMessage data : recordEntriesDataList) {
                FIT.d("Writing record: %s", data);
                ErgoDeveloperFields.addRecordFields(data, developerDataIdMesg, recordFieldDescriptions, data.getStrokeDataExtendedFrom());
            }

            messages.addAll(recordEntriesDataList);

            FIT.i("Added %d FIT records.", recordEntriesDataList.size());

            // Standard workouts get laps built from start and stop events; all other workouts get
            // one lap per started interval.
            if(fitWorkout.isStandardType()) {
                Timber.d("Workout type is standard ?%s", fitWorkout.isStandardType());
                createFitFileStandardWorkout(fitWorkout, messages, developerDataIdMesg, sessionFieldDescriptions ,encoder, fitFile, fileIdMesg, eventMessages, workoutFieldDescriptions);
            }else{
                //START_EVENT
                EventMesg startTimerMesg = new EventMesg();
                startTimerMesg.setTimestamp(startOfWorkout);
                startTimerMesg.setEvent(Event.TIMER);
                startTimerMesg.setEventType(EventType.START);
                // The interval branch queues its own timer start at the workout begin; the
                // standard branch uses its built event list instead.
                messages.add(startTimerMesg);

                long activeDuration;
                long workoutTimestampEnd;
                long workoutTimestampBegin;

                // Session bounds come from record timestamps when there are at least two, e.g.
                // first at 10:00:00 and last at 10:20:05 gives 1205000 ms active; one record puts
                // begin and end on it, and an empty list falls back to the FitWorkout's begin, end
                // and duration.
                if(recordEntriesDataList.isEmpty()){
                    workoutTimestampBegin = fitWorkout.getBeginTimestamp();
                    workoutTimestampEnd = fitWorkout.getEndTimeStamp();
                    activeDuration = fitWorkout.getDuration();
                    Timber.w("No records available, falling back to fitHelper timestamps");
                }else if(recordEntriesDataList.size() == 1){
                    workoutTimestampEnd = recordEntriesDataList.get(0).getTimestamp().getDate().getTime();
                    activeDuration = fitWorkout.getDuration();
                    Timber.w("Only one record available, using first record timestamp as boundary");
                    workoutTimestampBegin = workoutTimestampEnd;
                }else{
                    workoutTimestampBegin = recordEntriesDataList.get(0).getTimestamp().getDate().getTime();
                    workoutTimestampEnd = recordEntriesDataList.get(recordEntriesDataList.size() - 1).getTimestamp().getDate().getTime();
                    activeDuration = workoutTimestampEnd - workoutTimestampBegin;
                }

                //HAS LAPS per INTERVAL
                Timber.d("Workout type %s", fitWorkout.isStandardType());

                createFitFileIntervalsWorkout(fitWorkout, messages, developerDataIdMesg, sessionFieldDescriptions, encoder, fitFile, fileIdMesg, activeDuration, workoutTimestampBegin, workoutTimestampEnd, workoutFieldDescriptions, recordEntriesDataList);

            }

        } catch (FitRuntimeException e) {
            FIT.e(e, "Error encoding FIT file");
            // An encoding failure deletes the partial tmp file; the final file is passed and the
            // tmp path is derived from it.
            deleteFitTmpFile(new File(FITFileTools.getFitFilesDirectory(ErgoApplication.getInstance()), cachedFileName));
        }
    }


    /**
     *
     * @param fitHelper --> a workout
     * @param messages --> a list of messages
     * @param developerDataIdMesg --> the developer data id message
     * @param sessionFieldDescriptors --> the session field descriptors
     * @param encode --> the encoder
     * @param fitFile --> the fit file
     * @param activeDuration --> the active duration (elapsed running working duration when the activity is recorded with a pause)
     * @param workoutTimestampBegin --> the workout timestamp begin
     * @param workoutTimestampEnd --> the workout timestamp end
     * @param userDataDescs --> the user data descriptions
     * @param recordEntriesDataList --> the record entries data list (similar to fitHelper but used in a different format)
     */
    private void createFitFileIntervalsWorkout(FitWorkout fitHelper,
                                               List<Mesg> messages,
                                               DeveloperDataIdMesg developerDataIdMesg,
                                               FieldDescriptionMesg[] sessionFieldDescriptors,
                                               FileEncoder encode,
                                               File fitFile,
                                               FileIdMesg fileIdMesg,
                                               long activeDuration,
                                               long workoutTimestampBegin,
                                               long workoutTimestampEnd,
                                               FieldDescriptionMesg[] userDataDescs,
                                               List<LoggableRecordMessage> recordEntriesDataList) {

        // Converts the active duration from milliseconds to whole seconds once; everything below
        // treats it as seconds.
        activeDuration = millisToSeconds(activeDuration);

        // Writes one lap per started or completed interval, then the timer stop events, the
        // session and the activity, and finally encodes file id, device info and the queued
        // messages before publishing and uploading.
        int mIntervalcount = fitHelper.getIntervals().size();

        // Counts intervals that will get a lap and are not pauses; exactly one such interval lets
        // its lap span the whole session.
        List<FitInterval> nonPauseIntervals = new ArrayList<>();
        for (FitInterval i : fitHelper.getIntervals()) {
            if (i == null) continue;
            final String type = i.getInterval_type();
            if (type != null && type.equalsIgnoreCase("pause")) continue;

            if (!i.isInterval_state_completed() && !i.isInterval_state_everStarted()) continue;
            nonPauseIntervals.add(i);
        }
        boolean mIsSingleIntervalNoSteps   = (nonPauseIntervals.size() == 1);

        Timber.i("Starting FIT file creation. Total intervals in workout: %d", mIntervalcount);


        String workoutName = fitHelper.getWorkoutName();
        // The literal text "null" or an empty name is replaced by a localized default numbered one
        // above OverviewStorage.getMaxCustomInterval, but only while the application instance
        // exists; a Java null name passes through unchanged.
        if (fitHelper.getWorkoutName() != null && (fitHelper.getWorkoutName().equals("null") || fitHelper.getWorkoutName().isEmpty())) {

            if(ErgoApplication.getInstance() != null){
                workoutName = LocaleHelper.getString(R.string.custom_workout_fit_default_name, OverviewStorage.getMaxCustomInterval() + 1);
            }

            Timber.d("workout is null, adding it manually %s ", workoutName);
        }


        WorkoutMesg workoutMesg = new WorkoutMesg();
        workoutMesg.setSport(Sport.ROWING);
        workoutMesg.setSubSport(SubSport.VIRTUAL_ACTIVITY);
        workoutMesg.setWktName(workoutName);

        String preDefined = fitHelper.getPreDefinedTrainingId();
        String mapName    = fitHelper.getMapName();

        if (preDefined == null) preDefined = "";
        if (mapName == null)    mapName = "";

        boolean hasPre = !preDefined.isEmpty();
        boolean hasMap = !mapName.isEmpty();

        // Workout information fields are added only when a training id or a map name is present,
        // and the absent one is passed as null instead of an empty string.
        if (!hasPre && !hasMap) {
            Timber.d("Both preDefinedTrainingId and mapName empty → skipping WorkoutInformationData");
        } else {
            ErgoDeveloperFields.WorkoutInformationData workoutData = new ErgoDeveloperFields.WorkoutInformationData(
                    hasPre ? preDefined : null,
                    hasMap ? mapName    : null
            );
            ErgoDeveloperFields.addWorkoutDataFields(workoutMesg, developerDataIdMesg, userDataDescs, workoutData);
        }

        messages.add(workoutMesg);

        long endTs = fitHelper.getEndTimeStamp();
        long beginTs = fitHelper.getBeginTimestamp();

        // The lap message index counts only written laps, so indices stay contiguous when
        // intervals are skipped; e.g. writing intervals 0, 2 and 3 gives indices 0, 1 and 2.
        int currentSummary = 0;

        for (int intervalIndex = 0; intervalIndex < mIntervalcount; intervalIndex++) {
            FitInterval currentInterval = fitHelper.getIntervals().get(intervalIndex);
            Timber.i("Processing interval [%d/%d]: start=%d | type=%s | completed=%b | everStarted=%b",
                    intervalIndex + 1, mIntervalcount,
                    currentInterval.getStartTimestamp(),
                    currentInterval.getInterval_type(),
                    currentInterval.isInterval_state_completed(),
                    currentInterval.isInterval_state_everStarted());

            // Intervals that neither completed nor started produce no lap and do not advance the
            // lap index.
            if (!currentInterval.isInterval_state_completed() && !currentInterval.isInterval_state_everStarted()) {

                continue;
            }

            long startMillisPCA = currentInterval.getStartTimestamp();
            long stopMillisPCA = currentInterval.getEndTimestamp();
            // Lap time is the interval's own duration rounded to whole seconds.
            float activeSeconds = millisToSeconds(currentInterval.getDuration_ofThisInterval());

            float distanceMeters = currentInterval.getDistance_Passed();

            Timber.d("checking distance passed for each lap %s ", distanceMeters);

            Timber.d("Interval [%d] completed/aborted. End=%d | elapsed=%.2f sec | distance=%.2f m",
                    intervalIndex + 1, stopMillisPCA, activeSeconds, distanceMeters);

            long lapStart;
            long lapEnd;

            // With one active interval the lap copies the session bounds exactly.
            if (mIsSingleIntervalNoSteps) {
                // Single-lap with no steps captured: lap must equal session
                lapStart = workoutTimestampBegin;
                lapEnd = workoutTimestampEnd;
            } else {
                // Multi-lap or single with steps: enforce “inside session”
                lapStart = currentInterval.getStartTimestamp();
                lapEnd = currentInterval.getEndTimestamp();

                // Lap bounds are clamped into the session, e.g. an interval starting at 09:59:58
                // with a session start of 10:00:00 begins its lap at 10:00:00.
                if (lapStart < workoutTimestampBegin) lapStart = workoutTimestampBegin;
                if (lapEnd > workoutTimestampEnd) lapEnd = workoutTimestampEnd;

                // Guard: lap end cannot precede lap start after clamping
                if (lapEnd < lapStart) lapEnd = lapStart;


            }

            DateTime lapStartTime = new DateTime(new Date(lapStart));
            DateTime lapEndTime = new DateTime(new Date(lapEnd));

            FIT.i("Interval summary [%d]: start=%d | end=%d | elapsed=%.2f sec | distance=%.2f m | strokes=%d | recordDist=%.2f",
                    intervalIndex + 1, lapStart, lapEnd, activeSeconds, distanceMeters, fitHelper.getStrokeCount(), currentInterval.getDistance_End());

            // Extract interval-specific values
            Integer minHR = currentInterval.getHeartRate_min();
            Integer maxHR = currentInterval.getHeartRate_max();
            Integer avgHR = currentInterval.getHeartRate_average();

            // Create LapMesg for this interval
            LapMesg lapMesg = new LapMesg();
            lapMesg.setStartTime(lapStartTime);
            lapMesg.setTimestamp(lapEndTime);

            // INTERVAL TYPE
            String intervalType = (currentInterval.getInterval_type()).toLowerCase(Locale.ROOT);
            // Pause intervals become REST laps carrying their paused distance; every other type is
            // ACTIVE with its passed distance.
            if(intervalType.equals("pause")){
                lapMesg.setIntensity(Intensity.REST);
            }else{
                lapMesg.setIntensity(Intensity.ACTIVE);
            }

            float lapDistance = intervalType.equals("pause") ? currentInterval.getDistance_Paused() : distanceMeters;
            lapMesg.setTotalDistance(lapDistance);

            // TRIGGER
            switch (intervalType) {
                // Lap triggers follow the lower-cased type: duration maps to TIME, distance to
                // DISTANCE, and anything else to MANUAL.
                case "duration":
                    lapMesg.setLapTrigger(LapTrigger.TIME);
                    break;
                case "distance":
                    lapMesg.setLapTrigger(LapTrigger.DISTANCE);
                    break;
                default:
                    lapMesg.setLapTrigger(LapTrigger.MANUAL);
                    break;
            }
            lapMesg.setEvent(Event.LAP);
            lapMesg.setEventType(EventType.STOP);
            lapMesg.setMessageIndex(currentSummary);
            lapMesg.setMaxPower((int) currentInterval.getPower_max());
            lapMesg.setAvgPower((int) currentInterval.getPower_average());


            lapMesg.setTotalElapsedTime(activeSeconds); // Duration of the interval in seconds
            lapMesg.setTotalTimerTime(activeSeconds);

            // Cadence fields carry strokes per minute cast to short, so fractions are dropped,
            // e.g. 22.7 becomes 22.
            lapMesg.setAvgCadence((short) currentInterval.getStrokeRate()); // Calculated stroke rate
            lapMesg.setMaxCadence((short) currentInterval.getStrokeRate_max());

            lapMesg.setAvgSpeed((float) currentInterval.getSpeed_average());
            lapMesg.setMaxSpeed((float) currentInterval.getSpeed_max());

            // Heart-rate values of 20 or less are treated as missing and left out of the lap.
            if (minHR != null && minHR > 20) {
                lapMesg.setMinHeartRate(minHR.shortValue());
            }
            if (maxHR != null && maxHR > 20) {
                lapMesg.setMaxHeartRate(maxHR.shortValue());
            }
            if (avgHR != null && avgHR > 20) {
                lapMesg.setAvgHeartRate(avgHR.shortValue());
            }


            // Average stroke distance is the passed distance divided by the interval's stroke
            // count.
            lapMesg.setAvgStrokeDistance(currentInterval.getDistance_Passed() / (float) currentInterval.getStrokeCount());
            lapMesg.setTotalCalories((int) currentInterval.getKcal());
            lapMesg.setTotalStrokes((long) currentInterval.getStrokeCount());
            messages.add(lapMesg);
            Timber.d("Created LapMesg: startTime=%s, endTime=%s, distance=%sm, elapsed=%ss, avgPower=%s, maxPower=%s, " +
                            "avgCadence=%s, maxCadence=%s, minHR=%s, avgHR=%s, maxHR=%s, kcal=%s, strokes=%s",
                    lapStartTime, lapEndTime, distanceMeters, activeSeconds,
                    currentInterval.getPower_average(), currentInterval.getPower_max(),
                    currentInterval.getStrokeRate(), currentInterval.getStrokeRate_max(),
                    minHR, avgHR, maxHR,
                    currentInterval.getKcal(), currentInterval.getStrokeCount());

            // Aggregates for session+laps (per-interval summary)
            ErgoDeveloperFields.SessionLapAgg lapAgg = buildLapAgg(currentInterval);

            // Lap developer fields carry the coach aggregates from buildLapAgg, which stay empty
            // when seat-sensor use is not allowed.
            ErgoDeveloperFields.addLapFields(lapMesg, developerDataIdMesg, sessionFieldDescriptors, lapAgg);

            currentSummary++;
            Timber.i("Lap created for interval [%d]: start=%s | end=%s | elapsed=%.2f sec | distance=%.2f m | strokes=%d",
                    intervalIndex + 1, lapStartTime, lapEndTime, activeSeconds, distanceMeters, currentInterval.getStrokeCount());
        }


        Timber.d("checking the end time and wall clock %s end time %s wall clock", fitHelper.getEndTimeStamp(), fitHelper.getEndTimeStampWallClock());
        // Add Session Message
        DateTime sessionEndTime = new DateTime(new Date(workoutTimestampEnd));
        DateTime sessionStartTime = new DateTime(new Date(workoutTimestampBegin));

        // Used for the average speed below, as whole seconds of the FitWorkout duration, which by
        // this point includes started rest periods when built by createFitFileWorkout.
        float totalElapsedTimeFit = millisToSeconds(fitHelper.getDuration());
        float totalDistance = fitHelper.getDistance();
        FIT.i("Finalizing session message. Session start=%s | end=%s | duration=%.2f sec", sessionStartTime, sessionEndTime, totalElapsedTimeFit);
        Timber.d("Finalizing session message. Session start=%s | end=%s | duration=%.2f sec", sessionStartTime, sessionEndTime, totalElapsedTimeFit);

        SessionMesg sessionMesg = new SessionMesg();
        sessionMesg.setStartTime(sessionStartTime);
        sessionMesg.setTimestamp(sessionEndTime);

        // Average cadence is split into an integer part and a fraction, e.g. 22.37 gives 22 and
        // 0.37; the integer is clamped to 0 to 255 and the fraction to 0 to 0.996.
        int avgInt = (int) Math.floor(fitHelper.getStrokeRate());
        float avgFrac1_3 = fitHelper.getStrokeRate() - avgInt;
        int clampInt = Math.max(0, Math.min(255, avgInt));
        float clampFrac = Math.max(0.0f, Math.min(0.996f, avgFrac1_3));
        sessionMesg.setAvgCadence((short) clampInt);
        sessionMesg.setAvgFractionalCadence(clampFrac);

        // timer time can never exceed the wall clock time of the session
        float wallclockDeltaSeconds = millisToSeconds(Math.max(0, sessionEndTime.getDate().getTime() - sessionStartTime.getDate().getTime()));
        float activeDurationSeconds = activeDuration;
        // Timer time is the active duration capped at the wall-clock span, e.g. 1205 s active over
        // a 1200 s span records 1200 s.
        float timerSeconds = Math.min(activeDurationSeconds, wallclockDeltaSeconds);
        sessionMesg.setTotalElapsedTime(wallclockDeltaSeconds);
        sessionMesg.setTotalTimerTime(timerSeconds);

        sessionMesg.setTotalDistance(totalDistance);
        sessionMesg.setSport(Sport.ROWING);
        sessionMesg.setSubSport(SubSport.VIRTUAL_ACTIVITY);
        sessionMesg.setEvent(Event.SESSION);
        sessionMesg.setEventType(EventType.STOP);

        // Laps are indexed from 0, so the session's first lap index is 0.
        sessionMesg.setFirstLapIndex(0);
        sessionMesg.setTotalCalories(Math.round(fitHelper.getCalories()));
        sessionMesg.setTotalStrokes((long) fitHelper.getStrokeCount());

        FIT.i("Session stats: distance=%.2f m | avg cadence=%d.%.3f rpm | calories=%d | laps=%d | strokes=%d",
                fitHelper.getDistance(), clampInt, clampFrac, Math.round(fitHelper.getCalories()), mIntervalcount, fitHelper.getStrokeCount());

        // Heart rate sicher setzen (nur wenn gültig)
        float hrMin = fitHelper.getMinHeartRate() != null ? fitHelper.getMinHeartRate().intValue() : Float.MAX_VALUE;
        float hrMax = fitHelper.getMaxHeartRate() != null ? fitHelper.getMaxHeartRate().intValue() : Float.MIN_VALUE;

        // The session leaves heart rate out when either bound is below 20 or no minimum was set.
        if (hrMin < 20f || hrMax < 20f || hrMin == Float.MAX_VALUE) {
            FIT.w("Skipping HR data: invalid values (min=%.2f | max=%.2f)", hrMin, hrMax);
        } else {
            sessionMesg.setMinHeartRate((short) hrMin);
            sessionMesg.setMaxHeartRate((short) hrMax);
            FIT.i("HR data applied: min=%.2f bpm | max=%.2f bpm", hrMin, hrMax);
        }



        // Durchschnittsgeschwindigkeit, nur wenn Dauer > 0 ist
        if (Float.isFinite(totalElapsedTimeFit) && totalElapsedTimeFit > 0 && Float.isFinite(totalDistance)) {
            // Average speed is total distance over elapsed seconds, and is skipped when the
            // duration is zero or either value is not finite.
            sessionMesg.setAvgSpeed(totalDistance / totalElapsedTimeFit);
        }

        // Add Stop Event Messages
        FIT.i("Adding stop event messages for session end.");

        // stop timer
        EventMesg stopTimeMesg1 = new EventMesg();
        // Three timer events at the session end stop the timer: STOP, STOP_ALL and
        // STOP_DISABLE_ALL, all with the same timestamp.
        stopTimeMesg1.setTimestamp(sessionEndTime);
        stopTimeMesg1.setEvent(Event.TIMER);
        stopTimeMesg1.setEventType(EventType.STOP);
        messages.add(stopTimeMesg1);

        EventMesg stopTimeMesg2 = new EventMesg();
        stopTimeMesg2.setTimestamp(sessionEndTime);
        stopTimeMesg2.setEvent(Event.TIMER);
        stopTimeMesg2.setEventType(EventType.STOP_ALL);
        messages.add(stopTimeMesg2);

        EventMesg stopTimeMesg3 = new EventMesg();
        stopTimeMesg3.setTimestamp(sessionEndTime);
        stopTimeMesg3.setEvent(Event.TIMER);
        stopTimeMesg3.setEventType(EventType.STOP_DISABLE_ALL);
        messages.add(stopTimeMesg3);

        // Session developer fields come from buildSessionAgg, and build traceability fields are
        // attached to the same session message before it is queued.
        ErgoDeveloperFields.SessionLapAgg sessionAgg = buildSessionAgg(fitHelper);
        ErgoDeveloperFields.addSessionFields(sessionMesg, developerDataIdMesg, sessionFieldDescriptors, sessionAgg);
        // Build traceability also on the session summary.
        ErgoDeveloperFields.addBuildTraceabilityFields(sessionMesg, developerDataIdMesg, ErgoDeveloperFields.createBuildTraceabilityFieldDescriptions(), buildTraceabilityData());
        messages.add(sessionMesg);

        Timber.d("Session message with developer fields added successfully.");

        // The activity message reports one session, with the active duration in seconds as timer
        // time.
        ActivityMesg activityMesg = new ActivityMesg();
        activityMesg.setNumSessions(1);
        activityMesg.setTimestamp(sessionEndTime);
        activityMesg.setTotalTimerTime((float) activeDuration);
        // The local timestamp is the FIT timestamp shifted by the device's time-zone offset at the
        // session end, e.g. an offset of 7200000 ms adds 7200 s.
        long deviceOffsetMs = TimeZone.getDefault().getOffset(sessionEndTime.getDate().getTime());
        activityMesg.setLocalTimestamp(sessionEndTime.getTimestamp() + (deviceOffsetMs / 1000));
        messages.add(activityMesg);

        Timber.d("Activity message added. Writing messages to FIT file.");

        // Write messages to FIT file
        encode.write(fileIdMesg); // Write FileIdMesg separately
        // File id and device info are written ahead of the queued messages, so they lead the file.
        encode.write(createDeviceInfoMessage(sessionStartTime)); // Hardware/firmware identity for FIT Explorers

        for (Mesg message : messages) {
            encode.write(message);
        }

        // Close encoder and finalise
        try {
            // The tmp file is renamed only after the encoder closed cleanly, and uploaded only
            // after the rename; a close failure deletes the tmp file and nothing is uploaded.
            encode.close();
            if (!publishFitTmpFile(fitFile)) return; // rename failed → don't upload a possibly-truncated file
            FitFileExtensionsKt.uploadFitFileFirebaseStorage(fitFile, fitHelper.getLocalStorageID());
            FIT.i("FIT file successfully written, closed, and uploaded to Firebase.");
        } catch (FitRuntimeException e) {
            FIT.e(e, "Error closing FIT file encoder.");
            deleteFitTmpFile(fitFile);
        }
    }

    /**
     * Promotes the in-progress {@code <file>.tmp} to the canonical {@code <file>}. Returns false (so
     * the caller skips the upload) if the rename fails.
     */
    private static boolean publishFitTmpFile(File fitFile) {
        // Derives the tmp path by appending the suffix to the final path, the same way the
        // encoder's file was named; renameTo reports failure by returning false.
        File tmpFile = new File(fitFile.getPath() + FIT_TMP_SUFFIX);
        if (tmpFile.renameTo(fitFile)) return true;
        FIT.e("Failed to publish FIT tmp file %s -> %s — skipping upload", tmpFile.getName(), fitFile.getName());
        return false;
    }

    /** Best-effort cleanup of a stale in-progress tmp after a failed encode. */
    private static void deleteFitTmpFile(File fitFile) {
        // A missing tmp file is a no-op, and a failed delete is only logged.
        File tmpFile = new File(fitFile.getPath() + FIT_TMP_SUFFIX);
        if (tmpFile.exists() && !tmpFile.delete()) {
            FIT.w("Could not delete stale FIT tmp file %s", tmpFile.getName());
        }
    }

    /**
     * Writes the FIT body for standard workouts, where laps come from start/stop event pairs
     * instead of intervals. It queues the workout message, the event-based laps, the event list,
     * the session and the activity, then writes file id, device info and the queue and publishes
     * the tmp file before uploading. The caller builds the event list only for standard workouts,
     * so it is non-null here.
     */
    private void createFitFileStandardWorkout(FitWorkout fitHelper, List<Mesg> messages, DeveloperDataIdMesg developerDataIdMesg, FieldDescriptionMesg[] sessionFieldDescriptions, FileEncoder encode, File fitFile, FileIdMesg fileIdMesg, List<EventMesg> eventMessages, FieldDescriptionMesg[] userDataDescs ) {

        long workoutTimestampEnd;
        long activeDuration;
        // With at least two events the session ends at the last event, e.g. events at 10:00:00 and
        // 10:20:00 give an end of 10:20:00 and 1200000 ms; fewer events fall back to the
        // FitWorkout's end and duration. The active duration computed here is only logged.
        if (!eventMessages.isEmpty() && eventMessages.size() != 1) {
            workoutTimestampEnd = eventMessages.get(eventMessages.size() - 1).getTimestamp().getDate().getTime();
            activeDuration = eventMessages.get(eventMessages.size() - 1).getTimestamp().getDate().getTime() - eventMessages.get(0).getTimestamp().getDate().getTime();
            Timber.d("No active event message (hasEnrichData), should not happen with record, interval end is %s and total duration is %s and fit elapsed time %s ", workoutTimestampEnd, activeDuration, fitHelper.getDuration() );
        } else {
            //fallback
            workoutTimestampEnd = fitHelper.getEndTimeStamp();
            activeDuration = fitHelper.getDuration();
            Timber.w("No active event message (hasEnrichData), should not happen");
        }

        WorkoutMesg workoutMesg = new WorkoutMesg();
        workoutMesg.setSport(Sport.ROWING);
        workoutMesg.setSubSport(SubSport.VIRTUAL_ACTIVITY);
        workoutMesg.setWktName(fitHelper.getWorkoutName());

        String mapName = fitHelper.getMapName();

        if (mapName == null) mapName = "";

        boolean hasMap = !mapName.isEmpty();

        // Only the map name is considered for workout information in this branch; the training id
        // is not written here.
        if (!hasMap) {
            Timber.d("Both preDefinedTrainingId and mapName empty → skipping WorkoutInformationData");
        } else {
            ErgoDeveloperFields.WorkoutInformationData workoutData = new ErgoDeveloperFields.WorkoutInformationData(mapName);
            ErgoDeveloperFields.addWorkoutDataFields(workoutMesg, developerDataIdMesg, userDataDescs, workoutData);
        }

        messages.add(workoutMesg);


        long endTs = fitHelper.getEndTimeStamp();
        long beginTs = fitHelper.getBeginTimestamp();

        long workoutTImestampBegin = fitHelper.getBeginTimestamp();

        // The session starts at the FitWorkout begin and ends at the event-derived end.
        DateTime sessionStartTime = new DateTime(new Date(workoutTImestampBegin));
        DateTime sessionEndTime = new DateTime(new Date(workoutTimestampEnd));
        // Write laps with dev fields
        addLapMessagesPerEvent(fitHelper, messages, developerDataIdMesg, sessionFieldDescriptions, eventMessages);


        // Timer time and average speed use the FitWorkout duration in whole seconds, which
        // includes started rest periods when built by createFitFileWorkout.
        float totalElapsedTimeFit = millisToSeconds(fitHelper.getDuration());
        Timber.i("Creating session message...");
        SessionMesg sessionMesg = new SessionMesg();
        sessionMesg.setStartTime(sessionStartTime);
        sessionMesg.setTimestamp(sessionEndTime);

        int avgInt = (int) Math.floor(fitHelper.getStrokeRate());
        float avgFrac1_3 = fitHelper.getStrokeRate() - avgInt;
        int clampInt = Math.max(0, Math.min(255, avgInt));
        float clampFrac = Math.max(0.0f, Math.min(0.996f, avgFrac1_3));
        Timber.d("total time elapsed %s and without calculation %s and the duration is %s and distance is %s calculated duration %s ",
                millisToSeconds(activeDuration), activeDuration, fitHelper.getDuration(), fitHelper.getDistance(), millisToSeconds(fitHelper.getDuration()));
        sessionMesg.setAvgCadence((short) clampInt);
        sessionMesg.setAvgFractionalCadence(clampFrac);

        // timer time can never exceed the wall clock time of the session
        float wallclockDeltaSeconds = millisToSeconds(Math.max(0, sessionEndTime.getDate().getTime() - sessionStartTime.getDate().getTime()));
        // Timer time is capped at the wall-clock span, as in the interval branch.
        float timerSeconds = Math.min(totalElapsedTimeFit, wallclockDeltaSeconds);
        sessionMesg.setTotalElapsedTime(wallclockDeltaSeconds);
        sessionMesg.setTotalTimerTime(timerSeconds);
        sessionMesg.setTotalDistance(fitHelper.getDistance());
        sessionMesg.setSport(Sport.ROWING);
        sessionMesg.setSubSport(SubSport.VIRTUAL_ACTIVITY);
        sessionMesg.setTotalCalories(Math.round(fitHelper.getCalories()));
        sessionMesg.setTotalStrokes((long) fitHelper.getStrokeCount());
        sessionMesg.setAvgStrokeCount((float) fitHelper.getStrokeCount());

        float avgSpeed = fitHelper.getDistance() / (millisToSeconds(fitHelper.getDuration()));
        sessionMesg.setAvgSpeed(avgSpeed);

        float hrMin = fitHelper.getMinHeartRate() != null ? fitHelper.getMinHeartRate().intValue() : Float.MAX_VALUE;
        float hrMax = fitHelper.getMaxHeartRate() != null ? fitHelper.getMaxHeartRate().intValue() : Float.MIN_VALUE;

        // Heart rate is left out only when both bounds are below 20 or either bound was never set.
        if (hrMin < 20f && hrMax < 20f || hrMin == Float.MAX_VALUE || hrMax == Float.MIN_VALUE) {
            Timber.w("Skipping heart rate data: invalid values [min=%.2f, max=%.2f]", hrMin, hrMax);
        } else {
            sessionMesg.setMinHeartRate((short) hrMin);
            sessionMesg.setMaxHeartRate((short) hrMax);
        }

        Timber.i("Adding stop events...");
        // The events join the queue after the laps and before the session message.
        messages.addAll(eventMessages);

        // Write session message with dev fields
        ErgoDeveloperFields.SessionLapAgg sessionAgg = new ErgoDeveloperFields.SessionLapAgg();
        // This session aggregate is built inline from the same parts as buildSessionAgg: strokes,
        // distance per stroke, calories per hour, coach values when allowed, and paused totals.
        sessionAgg.strokes(fitHelper.getStrokeCount());
        sessionAgg.strokeData(fitHelper.getDistancePerStroke());

        if (ErgoApplication.isSeatSensorUsageAllowed()) {
            sessionAgg.coachMax(fitHelper.getCoach_bestValue_easy(), fitHelper.getCoach_bestValue_hard());
            Timber.d("CoachValues Easy values -> Constancy: %s, Rhythm: %s, Recovery: %s, StrokeLength: %s, Movement: %s",
                    fitHelper.getCoach_easy_constancy(),
                    fitHelper.getCoach_easy_rhythm(),
                    fitHelper.getCoach_easy_recovery(),
                    fitHelper.getCoach_easy_strokeLength(),
                    fitHelper.getCoach_easy_movement());

            Timber.d("CoachValues Hard values -> Constancy: %s, Rhythm: %s, Recovery: %s, StrokeLength: %s, Movement: %s",
                    fitHelper.getCoach_hard_constancy(),
                    fitHelper.getCoach_hard_rhythm(),
                    fitHelper.getCoach_hard_recovery(),
                    fitHelper.getCoach_hard_strokeLength(),
                    fitHelper.getCoach_hard_movement());
        } else {
            Timber.d("Seat sensor disabled — skipping coach data for session FIT fields");
        }

        sessionAgg.caloriesPerHour(fitHelper.getCaloriesPerHour());

        if (ErgoApplication.isSeatSensorUsageAllowed()) {
            sessionAgg.setAvgHardTotal(fitHelper.getCoach_hard_total());
            sessionAgg.setAvgEasyTotal(fitHelper.getCoach_easy_total());
            sessionAgg.avgEasy(
                    fitHelper.getCoach_easy_constancy(),
                    fitHelper.getCoach_easy_rhythm(),
                    fitHelper.getCoach_easy_recovery(),
                    fitHelper.getCoach_easy_strokeLength(),
                    fitHelper.getCoach_easy_movement()
            );
            sessionAgg.avgHard(
                    fitHelper.getCoach_hard_constancy(),
                    fitHelper.getCoach_hard_rhythm(),
                    fitHelper.getCoach_hard_recovery(),
                    fitHelper.getCoach_hard_strokeLength(),
                    fitHelper.getCoach_hard_movement()
            );
        }
        // Paused distance is truncated to whole metres, and paused duration is rounded to seconds.
        sessionAgg.setTotalPausedDistance((int) fitHelper.getDistance_paused());
        sessionAgg.setTotalPausedDuration((int) millisToSeconds(fitHelper.getDuration_paused()));

        ErgoDeveloperFields.addSessionFields(sessionMesg, developerDataIdMesg, sessionFieldDescriptions,  sessionAgg);

        // Build traceability also on the session summary.
        ErgoDeveloperFields.addBuildTraceabilityFields(sessionMesg, developerDataIdMesg, ErgoDeveloperFields.createBuildTraceabilityFieldDescriptions(), buildTraceabilityData());

        messages.add(sessionMesg);

        Timber.d("Session message created with strokes=%d, calories=%d, avgCadence=%d+%.3f",
                fitHelper.getStrokeCount(), Math.round(fitHelper.getCalories()), clampInt, clampFrac);


        // ActivityMesg (MUST come last)
        ActivityMesg activityMesg = new ActivityMesg();
        activityMesg.setNumSessions(1);
        activityMesg.setTimestamp(sessionEndTime);
        activityMesg.setTotalTimerTime(totalElapsedTimeFit);


        long deviceOffsetMs = TimeZone.getDefault().getOffset(sessionEndTime.getDate().getTime());
        activityMesg.setLocalTimestamp(sessionEndTime.getTimestamp() + (deviceOffsetMs / 1000));
        messages.add(activityMesg);

        Timber.d("Activity message created.");


        // Schreiben
        Timber.i("Writing messages to FIT file...");
        encode.write(fileIdMesg);
        encode.write(createDeviceInfoMessage(sessionStartTime)); // Hardware/firmware identity for FIT Explorers

        for (Mesg msg : messages) {
            encode.write(msg);
        }

        try {
            // Same close, publish and upload order as the interval branch: nothing is uploaded
            // unless the tmp file was renamed.
            encode.close();
            if (!publishFitTmpFile(fitFile)) return; // rename failed → don't upload a possibly-truncated file
            FitFileExtensionsKt.uploadFitFileFirebaseStorage(fitFile, fitHelper.getLocalStorageID());
            Timber.i("FIT file successfully written, closed, and uploaded.");
        } catch (FitRuntimeException e) {
            Timber.e(e, "Error closing FIT file encoder.");
            deleteFitTmpFile(fitFile);
        }
    }

    /**
     * Turns start/stop event pairs into laps. Each START remembers a start time and the next STOP
     * closes a lap; a STOP with no pending START is ignored, and a second START replaces the
     * first.
     */
    private void addLapMessagesPerEvent(FitWorkout fitHelper,
                                         List<Mesg> messages,
                                         DeveloperDataIdMesg developerDataIdMesg,
                                         FieldDescriptionMesg[] sessionFieldDescriptions,
                                         List<EventMesg> eventMessages) {

        float totalDistance = fitHelper.getDistance();
        long totalStrokes = fitHelper.getStrokeCount();
        float totalDurationSeconds = millisToSeconds(fitHelper.getDuration());

        DateTime lapStartTime = null;

        for (int i = 0; i < eventMessages.size(); i++) {
            EventMesg event = eventMessages.get(i);

            if (event.getEventType() == EventType.START) {
                lapStartTime = event.getTimestamp();
            }

            if (event.getEventType() == EventType.STOP && lapStartTime != null) {
                DateTime lapEndTime = event.getTimestamp();
                float lapDurationSeconds = millisToSeconds(lapEndTime.getDate().getTime() - lapStartTime.getDate().getTime());

                float lapDistance;
                long lapStrokes;
                // Exactly two events means one lap, which takes the full distance and stroke
                // count.
                if (eventMessages.size() == 2) {
                    // Single Interval - use total values
                    lapDistance = totalDistance;
                    lapStrokes = totalStrokes;
                } else {
                    // Multiple Intervals - distribute proportionally based on duration
                    float distanceRatio = totalDurationSeconds > 0 ? (lapDurationSeconds / totalDurationSeconds) : 0;
                    // Otherwise each lap gets a share by duration, capped at 1: a 300 s lap of a
                    // 1200 s workout gets 0.25, so 500 m of 2000 m and 60 of 240 strokes; strokes
                    // are truncated toward zero.
                    distanceRatio = Math.min(distanceRatio, 1.0f);
                    lapDistance = totalDistance * distanceRatio;
                    lapStrokes = (long) (totalStrokes * distanceRatio);
                }

                Timber.d("lap distance %.2f | lap duration %.2fs | total duration %.2fs", lapDistance, lapDurationSeconds, totalDurationSeconds);

                // Create lap message with the calculated values
                LapMesg lapMesg = new LapMesg();
                lapMesg.setStartTime(lapStartTime);
                lapMesg.setTimestamp(lapEndTime);
                lapMesg.setTotalDistance(lapDistance);
                lapMesg.setTotalElapsedTime(lapDurationSeconds);
                lapMesg.setTotalTimerTime(lapDurationSeconds);
                lapMesg.setTotalStrokes(lapStrokes);

                // Add developer fields
                ErgoDeveloperFields.SessionLapAgg lapAgg = new ErgoDeveloperFields.SessionLapAgg();
                // Lap developer fields here only carry strokes and distance per stroke, with no
                // coach values.
                lapAgg.strokes((int) lapStrokes);
                lapAgg.strokeData(fitHelper.getDistancePerStroke());
                ErgoDeveloperFields.addLapFields(lapMesg, developerDataIdMesg,sessionFieldDescriptions, lapAgg);

                messages.add(lapMesg);
                lapStartTime = null; // reset for next lap
            }
        }
    }

    private static String fitProductDesignation() {
        // Chooses between two product designations depending on whether seat-sensor use is
        // allowed; the same flag gates the coach fields.
        return ErgoApplication.isSeatSensorUsageAllowed() ? "AUGLETICS EIGHT" : "AUGLETICS EIGHT SPORT";
    }

    /**
     * The file id marks the file as an activity, carries the product and serial derived from the
     * ergo id, and sets the creation time to the workout start.
     */
    private FileIdMesg createFileIdMesg(DateTime startOfWorkout) {
        FileIdMesg fileIdMesg = new FileIdMesg();
        fileIdMesg.setType(com.garmin.fit.File.ACTIVITY);
        fileIdMesg.setManufacturer(255);
        fileIdMesg.setProduct(productFromId(ErgoApplication.getErgoID()));
        fileIdMesg.setSerialNumber(getErgoIDasSerial());
        fileIdMesg.setProductName(fitProductDesignation());
        fileIdMesg.setTimeCreated(startOfWorkout);
        return fileIdMesg;
    }

    /** Best-effort snapshot of the running firmware version for FIT traceability. */
    private static ErgoDeveloperFields.BuildTraceabilityData buildTraceabilityData() {
        // Firmware stays 0 when no hardware or background thread exists or when reading it throws.
        long firmware = 0;
        try {
            if (ErgoApplication.getHardware() != null
                    && ErgoApplication.getHardware().getBackgroundThread() != null) {
                firmware = ErgoApplication.getHardware().getBackgroundThread().getInstalledFirmwareVersion();
            }
        } catch (Throwable ignored) {
            // No connected device → unknown sentinels.
        }
        String hardwareGenerationTag = ErgoApplication.getHardwareGenerationTag();
        // Normalize the build-channel token to the hyphenated "pre-release"; other tokens pass through unchanged.
        String channel = BuildTypeHelper.stageString();
        if ("pre_release".equals(channel)) channel = "pre-release";
        return new ErgoDeveloperFields.BuildTraceabilityData(
                "master",
                "main",
                channel,
                FirmwareVersionNormalizer.normalize(firmware, hardwareGenerationTag),
                FirmwareVersionNormalizer.raw(firmware),
                hardwareGenerationTag
        );
    }

    /**
     * Builds {@link de.zalnenia.backend.workout.augletics_fit.ErgoDeveloperFields.SessionLapAgg}
     * for a single {@link FitInterval} (aka lap).
     */
    public ErgoDeveloperFields.SessionLapAgg buildLapAgg(FitInterval fitInterval) {
        // Starts empty: strokes and distance per stroke are never set here, and coach data is
        // added only when seat-sensor use is allowed.
        ErgoDeveloperFields.SessionLapAgg agg = new ErgoDeveloperFields.SessionLapAgg();

        if (!ErgoApplication.isSeatSensorUsageAllowed()) {
            Timber.d("Seat sensor disabled — skipping coach data in buildLapAgg");
            return agg;
        }

        // Coach max
        agg.coachMax(fitInterval.getCoach_easy_bestRating(), fitInterval.getBestCoachHard());

        // EASY coach averages
        int coach_easy_constancy   = getAverageValueForKeyEasy(fitInterval, "constancy");
        int coach_easy_rhythm      = getAverageValueForKeyEasy(fitInterval, "rhythm");
        int coach_easy_recovery    = getAverageValueForKeyEasy(fitInterval, "recovery");
        int coach_easy_strokeLength= getAverageValueForKeyEasy(fitInterval, "strokeLength");
        int coach_easy_movement    = getAverageValueForKeyEasy(fitInterval, "movement");
        // Each average is truncated to int, e.g. per-sample totals of 70, 75 and 0 average 48.33
        // and give 48.
        int coach_easy_total       = getAverageValueForKeyEasy(fitInterval, "total");
        agg.setAvgEasyTotal(coach_easy_total);
        agg.avgEasy(
                coach_easy_constancy,
                coach_easy_rhythm,
                coach_easy_recovery,
                coach_easy_strokeLength,
                coach_easy_movement
        );

        Timber.d("CoachValues [Easy] -> Constancy=%s, Rhythm=%s, Recovery=%s, StrokeLength=%s, Movement=%s, Total=%s",
                coach_easy_constancy, coach_easy_rhythm, coach_easy_recovery,
                coach_easy_strokeLength, coach_easy_movement, coach_easy_total);

        // HARD coach averages
        int coach_hard_constancy   = getAverageValueForKeyHard(fitInterval, "constancy");
        int coach_hard_rhythm      = getAverageValueForKeyHard(fitInterval, "rhythm");
        int coach_hard_recovery    = getAverageValueForKeyHard(fitInterval, "recovery");
        int coach_hard_strokeLength= getAverageValueForKeyHard(fitInterval, "strokeLength");
        int coach_hard_movement    = getAverageValueForKeyHard(fitInterval, "movement");
        int coach_hard_total       = getAverageValueForKeyHard(fitInterval, "total");
        agg.setAvgHardTotal(coach_hard_total);
        agg.avgHard(
                coach_hard_constancy,
                coach_hard_rhythm,
                coach_hard_recovery,
                coach_hard_strokeLength,
                coach_hard_movement
        );

        Timber.d("CoachValues [Hard] -> Constancy=%s, Rhythm=%s, Recovery=%s, StrokeLength=%s, Movement=%s, Total=%s",
                coach_hard_constancy, coach_hard_rhythm, coach_hard_recovery,
                coach_hard_strokeLength, coach_hard_movement, coach_hard_total);

        return agg;
    }


    /**
     * Builds {@link de.zalnenia.backend.workout.augletics_fit.ErgoDeveloperFields.SessionLapAgg}
     * for the whole {@link FitWorkout} (the session).
     */
    public ErgoDeveloperFields.SessionLapAgg buildSessionAgg(FitWorkout fitHelper) {
        // Unlike buildLapAgg, strokes, distance per stroke and calories per hour are always set;
        // coach values are added only when seat-sensor use is allowed.
        ErgoDeveloperFields.SessionLapAgg agg = new ErgoDeveloperFields.SessionLapAgg();

        agg.strokes(fitHelper.getStrokeCount());
        agg.strokeData(fitHelper.getDistancePerStroke());
        agg.caloriesPerHour(fitHelper.getCaloriesPerHour());

        if (ErgoApplication.isSeatSensorUsageAllowed()) {
            agg.coachMax(fitHelper.getCoach_bestValue_easy(), fitHelper.getCoach_bestValue_hard());
            Timber.d("Stroke Data -> Count: %s, Dist/Stroke: %s, Calories/hr: %s, CoachMax [easy=%s, hard=%s]",
                    fitHelper.getStrokeCount(),
                    fitHelper.getDistancePerStroke(),
                    fitHelper.getCaloriesPerHour(),
                    fitHelper.getCoach_bestValue_easy(),
                    fitHelper.getCoach_bestValue_hard());

            // EASY coach averages
            int coach_easy_constancy   = fitHelper.getCoach_easy_constancy();
            int coach_easy_rhythm      = fitHelper.getCoach_easy_rhythm();
            int coach_easy_recovery    = fitHelper.getCoach_easy_recovery();
            int coach_easy_strokeLength= fitHelper.getCoach_easy_strokeLength();
            int coach_easy_movement    = fitHelper.getCoach_easy_movement();
            int coach_easy_total       = fitHelper.getCoach_easy_total();
            agg.setAvgEasyTotal(coach_easy_total);
            agg.avgEasy(
                    coach_easy_constancy,
                    coach_easy_rhythm,
                    coach_easy_recovery,
                    coach_easy_strokeLength,
                    coach_easy_movement
            );

            Timber.d("CoachValues [Easy] -> Constancy=%s, Rhythm=%s, Recovery=%s, StrokeLength=%s, Movement=%s, Total=%s",
                    coach_easy_constancy, coach_easy_rhythm, coach_easy_recovery,
                    coach_easy_strokeLength, coach_easy_movement, coach_easy_total);

            // HARD coach averages
            int coach_hard_constancy   = fitHelper.getCoach_hard_constancy();
            int coach_hard_rhythm      = fitHelper.getCoach_hard_rhythm();
            int coach_hard_recovery    = fitHelper.getCoach_hard_recovery();
            int coach_hard_strokeLength= fitHelper.getCoach_hard_strokeLength();
            int coach_hard_movement    = fitHelper.getCoach_hard_movement();
            int coach_hard_total       = fitHelper.getCoach_hard_total();
            agg.setAvgHardTotal(coach_hard_total);
            agg.avgHard(
                    coach_hard_constancy,
                    coach_hard_rhythm,
                    coach_hard_recovery,
                    coach_hard_strokeLength,
                    coach_hard_movement
            );

            Timber.d("CoachValues [Hard] -> Constancy=%s, Rhythm=%s, Recovery=%s, StrokeLength=%s, Movement=%s, Total=%s",
                    coach_hard_constancy, coach_hard_rhythm, coach_hard_recovery,
                    coach_hard_strokeLength, coach_hard_movement, coach_hard_total);
        } else {
            Timber.d("Seat sensor disabled — skipping coach data in buildSessionAgg");
        }

        // HALTED DATA
        int totalDistancePaused = (int) fitHelper.getDistance_paused();
        // Paused duration is cast to int milliseconds and then rounded to whole seconds when
        // stored.
        int totalTimePaused = (int) fitHelper.getDuration_paused();

        agg.setTotalPausedDistance(totalDistancePaused);
        agg.setTotalPausedDuration((int) millisToSeconds(totalTimePaused));

        Timber.d("Paused Data -> Distance=%s, Duration=%s", totalDistancePaused, totalTimePaused);

        return agg;
    }


    public int getAverageValueForKeyEasy(FitInterval fitInterval, String key){
        // Samples without an easy coach map or without the key count as 0, null samples are
        // dropped, and an empty or missing series gives 0; the mean is truncated to int.
        if(fitInterval != null && fitInterval.getTimeseries() != null){
            return (int) fitInterval.getTimeseries().stream().filter(Objects::nonNull)
                    .mapToInt(stroke -> {
                        if(stroke.getCoachData() == null) return 0;
                        return stroke.getCoachData().getOrDefault(key, 0);
                    })
                    .average().orElse(0);
        }
        return 0;
    }

    public int getAverageValueForKeyHard(FitInterval fitInterval, String key){
        // Same averaging as the easy variant, over the hard coach maps.
        if(fitInterval != null && fitInterval.getTimeseries() != null){
            return (int) fitInterval.getTimeseries().stream().filter(Objects::nonNull)
                    .mapToInt(stroke -> {
                        if(stroke.getCoachDataHard() == null) return 0;
                        return stroke.getCoachDataHard().getOrDefault(key, 0);
                    })
                    .average().orElse(0);
        }
        return 0;
    }

    /**
     * Determines the product id used in the FIT file's file_id and
     * device_info messages. Only ids starting with 'v' or 'w' followed by a digit
     * between '3' and '7' are recognized; that digit is the product id.
     *
     * @param productID the device id
     * @return the product id, or 0 if the id is not recognized
     */
    public static int productFromId(String productID) {
        // Trimmed and lower-cased before the check, so " W5x" gives 5 while "v8" or "a3" give 0;
        // ids shorter than two characters give 0.
        if (productID == null) return 0;
        productID = productID.trim().toLowerCase(Locale.ROOT);

        if (productID.length() < 2) return 0;

        char first = productID.charAt(0);
        char second = productID.charAt(1);

        if ((first == 'v' || first == 'w') && second >= '3' && second <= '7') {
            return second - '0'; // '3'→3, '4'→4 …
        }

        return 0;
    }

    private DeviceInfoMesg createDeviceInfoMessage(DateTime startOfWorkout) {
        // Device info repeats the product and serial of the file id, uses the raw ergo id as
        // product name and the parsed app version as software version.
        DeviceInfoMesg deviceInfoMesg = new DeviceInfoMesg();
        deviceInfoMesg.setDeviceIndex((short) 0);
        deviceInfoMesg.setManufacturer(255);
        deviceInfoMesg.setProduct(productFromId(ErgoApplication.getErgoID()));
        deviceInfoMesg.setProductName(ErgoApplication.getErgoID());
        deviceInfoMesg.setSerialNumber(getErgoIDasSerial());
        deviceInfoMesg.setSoftwareVersion((float) SoftwareHandler.parsePublicVersionNameAsNumber());
        deviceInfoMesg.setTimestamp(startOfWorkout);
        return deviceInfoMesg;
    }

    private UserProfileMesg createUserProfileMessage () {
        UserProfileMesg userProfileMesg;
        userProfileMesg = new UserProfileMesg();

        if(ErgoApplication.getUserManager() != null) {
            String friendlyName = ErgoApplication.getUserManager().getDisplayName();
            // An account without a display name gives null, which the FIT encoder cannot write.
            if (friendlyName != null) userProfileMesg.setFriendlyName(friendlyName);
        }

        // The FIT language comes from the stored app language through mapToFitLanguage, which
        // defaults to English.
        Language fitLanguage = mapToFitLanguage(LanguageStorage.getSelectedLanguage());
        userProfileMesg.setLanguage(fitLanguage);

        userProfileMesg.setActivityClass(ActivityClass.ATHLETE);
        return userProfileMesg;
    }

    /**
     * Assigns the stored workout to the given user.
     * @param workoutDID the local ID of the workout
     * @param assignedUser the user ID the workout is assigned to
     */
    public static void upgradeUserData(long workoutDID, String assignedUser) {
        // A null user or a missing application instance skips the update.
        if (assignedUser == null || ErgoApplication.getInstance() == null) return;
        ContentValues vals = new ContentValues();
        vals.put("w_staging", assignedUser);

        WorkoutSummaryHelper msummarizer = null;
        try {
            msummarizer = new WorkoutSummaryHelper(ErgoApplication.getInstance().getApplicationContext());
            msummarizer.openDB();
            int affected = msummarizer.db.update("tbl_summary", vals, "_id=?", new String[]{workoutDID + ""});
            if (affected == 0) {
                Timber.d(" No rows were affected by marking the data");
                // A zero-row update is also reported to crash logging as an Error.
                Crashlytics.logException(new Error(" No rows were affected by marking the data"));
            }
        } catch (Exception e) {
            Timber.d(Log.getStackTraceString(e));
        } finally {
            if (msummarizer != null) {
                try {
                    msummarizer.close();
                } catch (Exception n) {
                    Timber.e(n);
                }
            }
        }
    }

    /**
     * Keeps the number of stored workouts bounded by deleting the oldest one
     * once the limit is exceeded.
     */
    private void applyBoundary() {
        String[] columns = new String[]{
                "_id", "w_dbid",
        };

        // Opens on demand when there is no handle yet, so it also works if called before openDB.
        if (db == null) {
            openDB();
        }
        Cursor c = db.query("tbl_summary", columns, null, null, null, null,
                "_id ASC");

        if (c != null) {
            // Only the row with the lowest _id is removed, one per call; with 502 rows a single
            // call leaves 501.
            if (c.getCount() > MAX_WORKOUTS_IN_STORAGE && c.moveToFirst()) {
                int index = c.getColumnIndex("_id");

                long id;
                if (index != -1) {
                    id = c.getLong(index);
                    Timber.i("Too much workouts in storage. Deleting #%d from device", id);
                    db.delete("tbl_summary", "_id = ?", new String[]{id + ""});
                } else {
                    Timber.e("Column not found");
                }

            }
            c.close();
        }
    }

    /**
     * Opens the database so that it is writable.
     */
    private void openDB() {
        try {
            // Errors are logged and swallowed, so db may still be null or closed afterwards.
            this.open();
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    // makes sure that the database is closed
    @Override
    public void close() {
        // Closing is skipped when there is no handle or it is already closed, so a second close
        // call does not reach super.close.
        if (db == null || !db.isOpen()) {
            return;
        }
        super.close();
    }

    /**
     * Returns the local IDs of all workouts that carry a remote ID, mapped to that remote ID.
     */
    public Map<Long, String> getAllCloudWorkoutOuterIds() {
        // LinkedHashMap keeps the cursor's row order; the query gives no ORDER BY.
        Map<Long, String> result = new LinkedHashMap<>();
        if (db == null) openDB();

        Cursor cursor = db.query(
                "tbl_summary",
                new String[]{"_id", "w_dbid"},
                "w_dbid IS NOT NULL AND w_dbid != ''",
                null, null, null, null);

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    int idCol = cursor.getColumnIndex("_id");
                    int oidCol = cursor.getColumnIndex("w_dbid");
                    if (idCol != -1 && oidCol != -1) {
                        result.put(cursor.getLong(idCol), cursor.getString(oidCol));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Bereinigt lokale Daten, die keine Entsprechung mehr in der Cloud haben.
     *
     * Welche externen IDs nicht mehr existieren, muss der Aufrufer liefern.
     */
    public void deleteWorkoutsByOuterIds(List<String> outerIds) {
        // Null or empty input returns before any database work.
        if (outerIds == null || outerIds.isEmpty()) return;
        if (db == null) openDB();
        int totalRemoved = 0;
        // One delete per remote id, so a repeated id deletes nothing the second time; observers
        // are notified once, and only if something was removed.
        for (String outerID : outerIds) {
            int deleted = db.delete(
                    "tbl_summary",
                    "w_dbid = ?",
                    new String[]{outerID});
            totalRemoved += deleted;
            Timber.i("Reconcile: removed local workout outerID=%s (%d row deleted)", outerID, deleted);
        }
        if (totalRemoved > 0) notifyWorkoutsChanged();
    }

    /**
     * Deletes through this instance's current db and then runs the callback whether or not a row
     * was deleted; unlike the other instance methods it does not call openDB first.
     */
    public void deleteWorkout(Long localWorkoutId, Runnable l) {
        deleteLocalWorkout(localWorkoutId);

        if (l != null) {
            l.run();
        }
    }

    private static void deleteFromDb(SQLiteDatabase targetDb, long localWorkoutId) {
        int affected = targetDb.delete(
                "tbl_summary",
                "_id = ?",
                new String[]{String.valueOf(localWorkoutId)});
        if (affected > 0) {
            Timber.i("Successfully deleted workout from local storage");
        } else {
            Timber.e("Error, workout could not be deleted from local storage");
        }
    }

    private void deleteLocalWorkout(long localWorkoutId) {
        deleteFromDb(this.db, localWorkoutId);
    }

    /**
     * Uses its own helper and always closes it; an SQLException from open is logged instead of
     * thrown.
     */
    private static void deleteLocalWorkoutWithNewConnection(long localWorkoutId) {
        ErgoApplication app = ErgoApplication.getInstance();
        if (app == null) return;
        WorkoutSummaryHelper helper = new WorkoutSummaryHelper(app.getApplicationContext());
        try {
            helper.open();
            deleteFromDb(helper.db, localWorkoutId);
        } catch (SQLException e) {
            Timber.w(e, "Failed to delete workout from local storage");
        } finally {
            helper.close();
        }
    }

    /**
     * Calculates the amount of work expended.
     * It is calculated from the kilocalories found in the workout minus a resting
     * metabolic rate of 80 kcal per hour, negative amounts are ignored.
     * <p>
     * Conversion Factor 4.184
     *
     * @param durationMs the duration of the workout in milliseconds
     * @param totalCAL  the total kilocalories of the workout
     * @return the amount of energy expended in the workout
     */
    public static float estimateExpeditedWork(long durationMs, double totalCAL) {

        // Subtracts a resting allowance of 80 kcal per hour before converting, e.g. 150 kcal over
        // 1800000 ms: 0.5 h allows 40 kcal, leaving 110, which times 4.184 gives 460.24.
        double hours = durationMs / 3.6E06;
        double kcal = totalCAL - hours * 80.0;

        if (kcal < 0) {
            kcal = 0; // ignore negative amounts here.....
        }
        double joule = kcal * 4.184;
        return (float) joule;
    }

    /**
     * Returns whether or not the stored state includes compression
     */
    public static boolean isCompressed(int state) {
        // Tests the lowest bit, so states 1 and 3 count as compressed while 0 and 2 do not.
        return ((state & COMPRESSED_WORKOUT) == 1);
    }
}
