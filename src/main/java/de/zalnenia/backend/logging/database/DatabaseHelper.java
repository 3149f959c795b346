/*
 * Keeps an SQLiteDatabase handle taken from a Database source. The source is either a private
 * instance built for a given path or the shared one from Database.getInstance. Callers call
 * openReadOnly or open before querying through db. close releases the source only when it is
 * private, so the shared connection stays open for its other users. The static cursorToLog helpers
 * write a cursor's column names and rows to the debug log.
 */
package de.zalnenia.backend.logging.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.zalnenia.backend.tools.Tools;

import java.sql.SQLException;

import timber.log.Timber;

public abstract class DatabaseHelper {

  /**
   * Stays null until openReadOnly, open or clearDB assigns it, so subclasses must open before
   * using it.
   */
  protected SQLiteDatabase db;

  /**
   * Set by the constructors: true only for the Context-only one, and close skips shutting the
   * source when it is true.
   */
  protected boolean isSharedInstance = false;

  protected Database dbSource;

  public void openReadOnly() throws SQLException {
    db = dbSource.getReadableDatabase();
  }

  public void open() throws SQLException {
    db = dbSource.getWritableDatabase();
  }

  /**
   * Deletes every row of tbl_summary. Any failure is logged and then thrown as the declared
   * SQLException.
   */
  public void clearDB() throws SQLException {

    try {
      // Re-fetches a writable handle, so clearDB works even if the helper was last opened
      // read-only.
      db = dbSource.getWritableDatabase();
      db.delete("tbl_summary", null, null);
    } catch (Exception e) {
      Timber.e(e);
      throw new SQLException(e);
    }
  }

  public void close() {
    if (!isSharedInstance) {
      dbSource.close();
    }
  }

  public DatabaseHelper(Context context, String path) {
    this.dbSource = new Database(context, path);
    this.isSharedInstance = false;
  }

  public DatabaseHelper(Context context) {
    this.dbSource = Database.getInstance(context);
    this.isSharedInstance = true;
  }

  /** Prints the cursor data */
  public static void cursorToLog(Cursor cur, String TAG) {
    // Passes autoClose false, so the caller still owns the cursor and must close it.
    cursorToLog(cur, "Cursor", false);
  }

  /** Prints the cursor data */
  public static void cursorToLog(final Cursor cur, String TAG, boolean autoClose) {
    try {
      StringBuilder sb = new StringBuilder();
      String newLine = System.getProperty("line.separator");
      sb.append(newLine);
      String[] columnNames = cur.getColumnNames();
      for (String columnName : columnNames) {
        sb.append(columnName);
        sb.append("\t\t\t\t");
      }
      sb.append(newLine);
      // On an empty cursor, isAfterLast is true at once and only the header line is logged.
      cur.moveToFirst();
      while (!cur.isAfterLast()) {
        for (int i = 0; i < cur.getColumnCount(); i++) {
          String s;
          try {
            s = cur.getString(i);
          } catch (Exception ex) {
            // Any column that getString cannot read, such as a blob, is logged as this placeholder
            // instead of ending the dump.
            s = "blob";
          }
          sb.append(s);
          sb.append("\t\t\t\t");
        }
        sb.append(newLine);
        cur.moveToNext();
      }
      Timber.d(sb.toString());
    } catch (Exception e) {
      Timber.e(e);
    } finally {
      // The cursor is closed even if building the log text failed, but only when the caller handed
      // over ownership.
      if (autoClose) {
        Tools.closeQuietly(cur);
      }
    }
  }
}
