/*
 * Serves read-only queries on the tbl_summary table through two URIs: the workout list and a
 * single workout chosen by numeric id. onCreate fetches the shared Database instance that query
 * reads from. List queries are paged by limit and offset parameters, which buildWorkoutListUri
 * appends. insert, update and delete change nothing. Query errors, unsupported URIs included, are
 * logged and become a null cursor.
 */
package de.zalnenia.backend.logging.database;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import timber.log.Timber;

/**
 * Cursor/URI-based access to workout rows.
 */
public class MyContentProvider extends ContentProvider {

    /** Default page size when no {@code limit} query parameter is set. */
    public static final int DEFAULT_WORKOUT_LIST_LIMIT = 30;
    public static final String QUERY_PARAM_LIMIT = "limit";
    public static final String QUERY_PARAM_OFFSET = "offset";

    /**
     * Base URI for the workout list (table {@code tbl_summary}).
     */
    private static final String AUTHORITY = "de.zalnenia.contents";
    private static final String BASE_PATH = "workouts";
    public static final Uri WORKOUT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + BASE_PATH);
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/workouts";

    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/workout";

    private static final int WORKOUTS = 10;
    private static final int WORKOUTS_ID = 20;
    private static final int PLAYERS = 40;
    private static final int PLAYERS_ID = 41;
    private static final int PLAYERS_RAW = 50;
    private static final int WORKOUT_RAW = 30;

    /**
     * # matches one numeric segment, so workouts/7 selects WORKOUTS_ID, while workouts/abc matches
     * nothing and query rejects it.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);

    static {
        sURIMatcher.addURI(AUTHORITY, BASE_PATH, WORKOUTS);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/#", WORKOUTS_ID);

    }
    private Database database;

    /**
     * Build a workout-list URI with optional pagination query parameters.
     *
     * @param limit  page size, or null to omit (falls back to {@link #DEFAULT_WORKOUT_LIST_LIMIT})
     * @param offset rows to skip, or null for 0
     */
    public static Uri buildWorkoutListUri(Integer limit, Integer offset) {
        // Values are appended unchecked, e.g. (20, 40) adds limit=20&offset=40. query later raises
        // a limit below 1 to 1 and an offset below 0 to 0.
        Uri.Builder b = WORKOUT_URI.buildUpon();
        if (limit != null) {
            b.appendQueryParameter(QUERY_PARAM_LIMIT, String.valueOf(limit));
        }
        if (offset != null) {
            b.appendQueryParameter(QUERY_PARAM_OFFSET, String.valueOf(offset));
        }
        return b.build();
    }

    @Override
    public boolean onCreate() {
        // Always reports success; a readable connection is requested on each query call.
        database = Database.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
		try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            SQLiteDatabase db = database.getReadableDatabase();
            int uriType = sURIMatcher.match(uri);
            boolean enforcedLimit = true;
            Cursor cursor;
            switch (uriType) {
                case WORKOUTS_ID:
                    queryBuilder.setTables("tbl_summary");
                    // The matcher guarantees the last segment is digits, so this where clause
                    // stays numeric; the caller's selection and selectionArgs are ignored for a
                    // single workout.
                    queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
                    cursor = queryBuilder.query(db, projection, null, null, null, null, sortOrder);
                    break;
                case WORKOUTS:
                    queryBuilder.setTables("tbl_summary");
                    // Exactly one selection argument that is null or empty disables the paged
                    // branch: the query then drops the selection and uses limit "0", which in
                    // SQLite returns no rows.
                    if (selectionArgs != null && selectionArgs.length == 1)
                        enforcedLimit = selectionArgs[0] != null && !selectionArgs[0].isEmpty();
                    String limit = uri.getQueryParameter(QUERY_PARAM_LIMIT);
                    String offsetStr = uri.getQueryParameter(QUERY_PARAM_OFFSET);
                    int lim = DEFAULT_WORKOUT_LIST_LIMIT;
                    int off = 0;
                    try {
                        if (limit != null && !limit.isEmpty()) {
                            // A limit of 0 or below becomes 1. If offset fails to parse after
                            // limit parsed, the parsed limit is kept and offset stays 0.
                            lim = Math.max(1, Integer.parseInt(limit));
                        }
                        if (offsetStr != null && !offsetStr.isEmpty()) {
                            off = Math.max(0, Integer.parseInt(offsetStr));
                        }
                    } catch (NumberFormatException ignored) {
                        // keep defaults
                    }
                    // E.g. lim 20 and off 40 give "20 OFFSET 40"; with off 0 only "20" is passed.
                    String limitClause = lim + (off > 0 ? " OFFSET " + off : "");
                    if (enforcedLimit)
                        cursor = queryBuilder.query(db, projection, selection, selectionArgs,
                                null, null, sortOrder, limitClause);
                    else
                        cursor = queryBuilder.query(db, projection, null, null, null, null,
                                sortOrder, "0");
                    break;
                default:
                    Timber.e("ContentProvider Unknown URI: %s", uri);
                    throw new IllegalArgumentException("Unsupported URI: " + uri);
            }
            if (cursor != null) {
                // Ties the cursor to the request URI so the resolver can notify it of changes
                // there.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
            }
            return cursor;
        } catch (Exception e) {
            Timber.e(e,"ContentProvider Error executing query");
        }
		return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Workouts are not removed via the content provider.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Any other URI, even one that query would reject, reports the directory type.
        if (sURIMatcher.match(uri) == WORKOUTS_ID) {
            return CONTENT_ITEM_TYPE;
        }
        return CONTENT_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Provider is read-only.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // Like insert and delete, nothing is written and 0 rows are reported.
        return 0;
    }
}
