/*
 * Reads typed column values from a database Cursor by column name and returns a caller-given
 * fallback instead of failing. Every getter first rejects a null or closed cursor. It then
 * resolves the name with getColumnIndex, which gives -1 for an unknown column, and only then reads
 * the cell.
 */
package de.zalnenia.utils;

import android.database.Cursor;

public class CursorUtils {

    /**
     * Returns fallback in three cases: the cursor is null or closed, the column is missing, or the
     * cell holds SQL NULL. For example, a missing "name" column with fallback "-" yields "-".
     */
    public static String getString(final Cursor cursor, final String columnName, final String fallback) {
        if (cursor == null || cursor.isClosed()) return fallback;
        final int index = cursor.getColumnIndex(columnName);
        if (index < 0) return fallback;
        final String value = cursor.getString(index);
        return value != null ? value : fallback;
    }

    /**
     * Unlike getString, a NULL cell is not replaced by the fallback here; the result is whatever
     * the cursor's getInt returns for it.
     */
    public static int getInt(final Cursor cursor, final String columnName, final int fallback) {
        if (cursor == null || cursor.isClosed()) return fallback;
        final int index = cursor.getColumnIndex(columnName);
        if (index < 0) return fallback;
        return cursor.getInt(index);
    }

    public static long getLong(final Cursor cursor, final String columnName, final long fallback) {
        if (cursor == null || cursor.isClosed()) return fallback;
        final int index = cursor.getColumnIndex(columnName);
        if (index < 0) return fallback;
        return cursor.getLong(index);
    }

    public static float getFloat(final Cursor cursor, final String columnName, final float fallback) {
        if (cursor == null || cursor.isClosed()) return fallback;
        final int index = cursor.getColumnIndex(columnName);
        if (index < 0) return fallback;
        return cursor.getFloat(index);
    }

    /**
     * Lets callers tell a missing column apart from a stored value that happens to equal the
     * fallback.
     */
    public static boolean hasColumn(final Cursor cursor, final String columnName) {
        return cursor != null && !cursor.isClosed() && cursor.getColumnIndex(columnName) >= 0;
    }

    public static byte[] getBlob(final Cursor cursor, final String columnName, final byte[] fallback) {
        if (cursor == null || cursor.isClosed()) return fallback;
        final int index = cursor.getColumnIndex(columnName);
        if (index < 0) return fallback;
        return cursor.getBlob(index);
    }
}
