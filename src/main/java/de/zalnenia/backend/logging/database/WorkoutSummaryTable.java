/*
 * Defines the SQL text for the workout summary table: column-name constants, the statement that
 * creates the table, statements that add columns to an existing table, and the drop statement.
 * Most column constants take their names by index from ALL_COLUMNS, so the array order fixes which
 * string each constant holds. Three columns are plain literals instead. The create statement
 * builds the full column set, and the alter statements bring an existing table that lacks some of
 * those columns up to the same set.
 */
package de.zalnenia.backend.logging.database;

/**
 * SQL Table for workout data
 */
public class WorkoutSummaryTable {
    /**
     * column names
     */
    public static final String[] ALL_COLUMNS =
            {"_id",
                    "w_dbid",
                    "w_uploaded",
                    "begin",
                    "intervals",
                    "speed",
                    "calories",
                    "ratings",
                    "force",
                    "metersPerStroke",
                    "power",
                    "w_date",
                    "hardRatings",
                    "w_staging",
                    "w_distance",
                    "strokerate",
                    "summary",
                    "duration",
                    "max_power",
                    "stroke_length_average",
                    "hard_coach_max",
                    "fit_file_local_name",
                    "total_work", "reserved_1", "reserved_2"};

    /**
     * ID
     */
    public static final String COLUMN_ID = ALL_COLUMNS[0];
    /**
     * outer ID
     */
    public static final String COLUMN_OUTER_ID = ALL_COLUMNS[1];
    /**
     * upload state
     */
    public static final String COLUMN_UPLOAD_STATE = ALL_COLUMNS[2];
    /**
     * beginning of workout
     */
    public static final String COLUMN_BEGIN = ALL_COLUMNS[3];
    /**
     * distances of intervalls
     */
    public static final String COLUMN_INTERVALS = ALL_COLUMNS[4];
    /**
     * speeds at intervalls
     */
    public static final String COLUMN_SPEED = ALL_COLUMNS[5];
    /**
     * calories burnt at intervalls
     */
    public static final String COLUMN_CAL = ALL_COLUMNS[6];
    /**
     * ratings
     */
    public static final String COLUMN_RATINGS = ALL_COLUMNS[7];
    /**
     * Maximum forces during stroke
     */
    public static final String COLUMN_MAXFORCE = ALL_COLUMNS[8];
    /**
     * Length of a single stroke
     */
    public static final String COLUMN_MPS = ALL_COLUMNS[9];
    /**
     * average power
     */
    public static final String COLUMN_AVERAGE_POWER = ALL_COLUMNS[10];
    /**
     * date of workout !
     */
    public static final String COLUMN_DATE = ALL_COLUMNS[11];
    /**
     * local name of the FIT file
     */
    public static final String COLUMN_FIT_FILE_LOCAL_NAME = ALL_COLUMNS[21];
    /**
     * staging data
     */
    public static final String COLUMN_STAGING = ALL_COLUMNS[13];
    /**
     * overall distance passed
     */
    public static final String COLUMN_DISTANCE = ALL_COLUMNS[14];
    /**
     * average strokes per minute
     */
    public static final String COLUMN_STROKE_RATE = ALL_COLUMNS[15];
    /**
     * summary data
     */
    public static final String COLUMN_SUMMARY = ALL_COLUMNS[16];
    /**
     * duration
     */
    public static final String COLUMN_DURATION = ALL_COLUMNS[17];
    /**
     * maximum Watt
     */
    public static final String COLUMN_MAX_POWER = ALL_COLUMNS[18];
    /**
     * average stroke length
     */
    public static final String COLUMN_STROKE_LENGTH_AVERAGE = ALL_COLUMNS[19];
    /**
     * Index 20 holds "hard_coach_max". Like every indexed constant here, it must stay in step with
     * ALL_COLUMNS: inserting or reordering an array entry shifts every later index and silently
     * changes which column name the constant resolves to.
     */
    public static final String COLUMN_HARD_COACH_MAX = ALL_COLUMNS[20];
    /**
     * Not part of ALL_COLUMNS, so a column list taken from that array lacks this blob column, and
     * also lacks workout_name and strokecount. The blob defaults to null in both the create and
     * the upgrade statement.
     */
    public static final String COLUMN_VERSION_1_SUMMARY = "extended_summary1";
    /**
     * Text column with no default, added to an existing table by DATABASE_UPGRADE_WORKOUTS_NAME.
     */
    public static final String COLUMN_NAME = "workout_name";
    /**
     * stroke count
     */
    public static final String COLUMN_STROKE_COUNT = "strokecount";
    /**
     * Resolves to "total_work" at index 22, stored as float with default 0.
     */
    public static final String COLUMN_EXPEDITED_WORK = ALL_COLUMNS[22];
    /**
     * Resolves to "reserved_1", an integer column that defaults to 0.
     */
    public static final String COLUMN_RESERVED_INT_1 = ALL_COLUMNS[23];
    /**
     * Resolves to "reserved_2", a text column with no default, so rows that never set it hold
     * null.
     */
    public static final String COLUMN_PAUSE_DATA_JSON_STRING = ALL_COLUMNS[24];
    /**
     * Constant table name concatenated into the create, upgrade and drop statements.
     */
    public static final String TBL = "tbl_summary";
    /**
     * Index 12 holds "hardRatings". The FIT upgrade copies its non-empty values into
     * fit_file_local_name.
     */
    public static final String COLUMN_RATINGS_HARD = ALL_COLUMNS[12];
    /**
     * Built once, when the class loads, from the constants above. "if not exists" makes this a
     * no-op on a table that already exists, so new columns reach an existing database only through
     * the alter statements below. Float and integer columns default to 0 and text columns to null,
     * so a row inserted with only some values set still reads back numbers for the numeric
     * columns.
     */
    protected static final String DATABASE_CREATE =
            "create table if not exists " + TBL +
                    "(" +
                    COLUMN_ID + " integer primary key autoincrement" + ", " +
                    COLUMN_OUTER_ID + " text" + " , " +
                    COLUMN_BEGIN + " integer default 0" + " ," +
                    COLUMN_INTERVALS + " text" + " ," +
                    COLUMN_SPEED + " text" + " ," +
                    COLUMN_CAL + " text" + " ," +
                    COLUMN_RATINGS_HARD + " text" + " ," +
                    COLUMN_RATINGS + " text" + " ," +
                    COLUMN_MAXFORCE + " text" + " ," +
                    COLUMN_MPS + " text" + " ," +
                    COLUMN_AVERAGE_POWER + " text" + " ," +
                    COLUMN_UPLOAD_STATE + " integer default 0" + " ," +
                    COLUMN_DATE + " integer default 0" + " , " +
                    COLUMN_DISTANCE + " float default 0" + " , " +
                    COLUMN_STROKE_RATE + " float default 0" + " , " +
                    COLUMN_SUMMARY + " text" + " , " +
                    COLUMN_DURATION + " integer default 0" + " , " +
                    COLUMN_STROKE_COUNT + " integer default 0" + " , " +
                    COLUMN_STAGING + " text" + " ," +
                    COLUMN_VERSION_1_SUMMARY + " blob default null" + " ," +
                    COLUMN_NAME + " text" + " ," +
                    COLUMN_MAX_POWER + " float default 0" + " ," +
                    COLUMN_STROKE_LENGTH_AVERAGE + " float default 0" + " ," +
                    COLUMN_HARD_COACH_MAX + " integer default 0" + " , " +
                    COLUMN_FIT_FILE_LOCAL_NAME + " text" + " , " +
                    COLUMN_EXPEDITED_WORK + " float default 0" + " , " +
                    COLUMN_RESERVED_INT_1 + " integer default 0" + " , " +
                    COLUMN_PAUSE_DATA_JSON_STRING + " text " +
                    ");";

    /**
     * Adds the extended_summary1 blob to an existing table. The create statement already contains
     * this column, and SQLite rejects adding a column that exists, so this statement applies only
     * to a table created without it.
     */
    public static final String DATABASE_UPGRADE_WORKOUTS = " alter table " + TBL + " add column " + COLUMN_VERSION_1_SUMMARY + " blob default null" + "";


    /**
     * Same pattern for workout_name, as text with a null default.
     */
    public static final String DATABASE_UPGRADE_WORKOUTS_NAME = " alter table " + TBL + " add column " + COLUMN_NAME + " text" + "";

    /**
     * Seven alter statements and one update, joined into a single string with semicolons; they add
     * the same columns, with the same types and defaults, as DATABASE_CREATE. The update comes
     * last because fit_file_local_name must exist first. It copies hardRatings into that column
     * only where hardRatings has text. For example, a row with hardRatings "abc" gets
     * fit_file_local_name "abc", while a null or empty hardRatings leaves the new column null.
     */
    public static final String DATABASE_UPGRADE_FIT_FILES_COLUMNS =
            "alter table " + TBL + " add column " + COLUMN_MAX_POWER + " float default 0" + "; " +
                    "alter table " + TBL + " add column " + COLUMN_STROKE_LENGTH_AVERAGE + " float default 0" + "; " +
                    "alter table " + TBL + " add column " + COLUMN_HARD_COACH_MAX + " integer default 0" + "; " +
                    "alter table " + TBL + " add column " + COLUMN_FIT_FILE_LOCAL_NAME + " text" + "; " +
                    "alter table " + TBL + " add column " + COLUMN_EXPEDITED_WORK + " float default 0" + "; " +
                    "alter table " + TBL + " add column " + COLUMN_RESERVED_INT_1 + " integer default 0" + "; " +
                    "alter table " + TBL + " add column " + COLUMN_PAUSE_DATA_JSON_STRING + " text" + "; " +
                    "update " + TBL + " set " + COLUMN_FIT_FILE_LOCAL_NAME + " = " + COLUMN_RATINGS_HARD + " where " + COLUMN_RATINGS_HARD + " is not null and length(" + COLUMN_RATINGS_HARD + ") > 0" + ";";

    /**
     * drops the summary table
     */
    protected static final String DATABASE_DELETE = "DROP TABLE IF EXISTS " + TBL;

}
