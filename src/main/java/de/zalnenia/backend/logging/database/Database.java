package de.zalnenia.backend.logging.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.logging.Crashlytics;
import de.zalnenia.backend.tools.FileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import timber.log.Timber;

/**
 * An SQLite backend for the local private data base allowing storage of training
 * summaries and known BLE devices.
 */
public class Database extends SQLiteOpenHelper {

    private static final String TAG = "Database";
    public static final String DATABASE_NAME = "database.db";
    private static final int DATABASE_UPGRADE_WORKOUTS = 23;
    private static final int DATABASE_UPGRADE_WORKOUTS_NAME = 24;
    private static final int DATABASE_UPGRADE_FIT_FILES_COLUMNS = 25;
    /**
     * Resolves to 26. A new schema step needs a new constant, a matching case in onUpgrade and the
     * column in onCreate.
     */
    private static final int DATABASE_VERSION = DATABASE_UPGRADE_FIT_FILES_COLUMNS + 1;
    /**
     * volatile is required for the double-checked locking in getInstance to publish a fully built
     * instance.
     */
    private static volatile Database sInstance;

    public static Database getInstance(Context context) {
        if (sInstance == null) {
            synchronized (Database.class) {
                if (sInstance == null) {
                    // The application context keeps the singleton from holding on to an activity.
                    sInstance = new Database(context.getApplicationContext());

                }
            }
        }
        return sInstance;
    }

    /**
     * These public constructors create instances separate from the shared one returned by
     * getInstance.
     */
    public Database(Context context, String pathToDB) {
        super(context, pathToDB, null, DATABASE_VERSION);
        // setOpenParams exists only from API 28. The flag skips setting up the localized collator
        // when the database opens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            super.setOpenParams(new SQLiteDatabase.OpenParams.Builder().addOpenFlags(SQLiteDatabase.NO_LOCALIZED_COLLATORS).build());
        }
    }

    public Database(Context context) {
        this(context, DATABASE_NAME);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // onConfigure runs before onCreate and onUpgrade. WAL lets readers proceed while a writer
        // is active.
        db.enableWriteAheadLogging();
    }

    public static void copyFile(FileInputStream fromFile, FileOutputStream toFile) throws IOException {
        try (FileChannel fromChannel = fromFile.getChannel();
             FileChannel toChannel = toFile.getChannel()) {

            // Copies from position 0 over the current size of the source. Both channels are closed
            // by the try block.
            fromChannel.transferTo(0, fromChannel.size(), toChannel);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Fresh installs get the full current schema here and never run onUpgrade. Keep this
        // column list in step with the upgrade cases.
        database.execSQL(
                "create table if not exists tbl_summary(" +
                        "_id integer primary key autoincrement, " +
                        "w_dbid text , " +
                        "begin integer default 0 ," +
                        "intervals text ," +
                        "speed text ," +
                        "calories text ," +
                        "hardRatings text ," +
                        "ratings text ," +
                        "force text ," +
                        "metersPerStroke text ," +
                        "power text ," +
                        "w_uploaded integer default 0 ," +
                        "w_date integer default 0 , " +
                        "w_distance float default 0 , " +
                        "strokerate float default 0 , " +
                        "summary text , " +
                        "duration integer default 0 , " +
                        "strokecount integer default 0 , " +
                        "w_staging text ," +
                        "extended_summary1 blob default null ," +
                        "workout_name text ," +
                        "max_power float default 0 ," +
                        "stroke_length_average float default 0 ," +
                        "hard_coach_max integer default 0 , " +
                        "fit_file_local_name text , " +
                        "total_work float default 0 , " +
                        "reserved_1 integer default 0 , " +
                        "reserved_2 text " +
                        ");");


        database.execSQL(BLEDevicesTable.DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Timber.w("Upgrading database from version %d to %d, "
                + "which will eventually destroy all old data", oldVersion, newVersion);

        // Limit "1" reads at most one row; only the column layout is needed. getColumnIndex
        // returns -1 when the column is absent.
        Cursor cursor = db.query("tbl_summary"
                , null, null, null,
                null, null, null, "1");
        int extendedSummaryIndex = cursor.getColumnIndex("extended_summary1");
        DatabaseHelper.cursorToLog(cursor, TAG, true);
        boolean extended_summary_found = extendedSummaryIndex != -1;
        Timber.d("Found cursor data");

        // Upgrades fall through, so that all steps from oldVersion upwards are applied. A version
        // below 23 starts at the first step.
        switch (Math.max(oldVersion, DATABASE_UPGRADE_WORKOUTS)) {

            // Each step has its own try block, so a failing step is logged and the following steps
            // still run.
            case DATABASE_UPGRADE_WORKOUTS:
                try {
                    Timber.i("Performing database upgrade. Please wait");
                    // The column may already exist from onCreate, and adding it twice would throw.
                    if (!extended_summary_found) {
                        db.execSQL(" alter table tbl_summary add column extended_summary1 blob default null");
                    }
                    Timber.i("Upgrade successful. No data was deleted");
                } catch (Exception e) {
                    // Fehlerkonzept mit Crashlytics
                    Crashlytics.logException(e);
                    Timber.i("Upgrade failed. Avoiding data wipe.");
                }

            case DATABASE_UPGRADE_WORKOUTS_NAME:
                try {
                    Timber.i("Performing database upgrade for name. Please wait");
                    // There is no existence check here. If the column exists, the ALTER throws,
                    // and the catch logs it and moves on.
                    db.execSQL(" alter table tbl_summary add column workout_name text");

                    Timber.i("Upgrade successful. No data was deleted");
                } catch (Exception e) {
                    // Fehlerkonzept mit Crashlytics
                    Crashlytics.logException(e);
                    Timber.i("Upgrade failed. Avoiding data wipe.");
                }

            case DATABASE_UPGRADE_FIT_FILES_COLUMNS:
                try {
                    Timber.i("Performing database upgrade for fit file name and new columns. Please wait");
                    // Schritt 1: Hinzufügen der neuen Spalten, wenn sie noch nicht existieren
                    addColumnIfNotExists(db, "max_power", "float default 0");
                    addColumnIfNotExists(db, "stroke_length_average", "float default 0");
                    addColumnIfNotExists(db, "hard_coach_max", "integer default 0");
                    addColumnIfNotExists(db, "fit_file_local_name", "text");
                    addColumnIfNotExists(db, "total_work", "float default 0");
                    addColumnIfNotExists(db, "reserved_1", "integer default 0");
                    addColumnIfNotExists(db, "reserved_2", "text");

                    // Schritt 2: Daten in die neue Spalte kopieren
                    if (columnExists(db, "hardRatings")) {
                        // Rows with a non-empty hardRatings get that value copied into
                        // fit_file_local_name. hardRatings itself is left unchanged.
                        db.execSQL("UPDATE tbl_summary SET fit_file_local_name = hardRatings" +
                                " WHERE hardRatings IS NOT NULL AND length(hardRatings) > 0");
                    } else {
                        Timber.w("Column %s does not exist. Skipping update.", "hardRatings");
                    }
                    Timber.i("Upgrade FIT_FILES_COLUMNS successful. No data was deleted");

                } catch (Exception e) {
                    // Fehlerkonzept mit Crashlytics
                    Crashlytics.logException(e);
                    Timber.i("Upgrade failed. Avoiding data wipe.");
                }

            default:
                // Every fall-through ends here, so this message is logged after each upgrade.
                Timber.w("Reached default case in onUpgrade (oldVersion=%d). No destructive wiping.", oldVersion);
                break;
        }
    }

    /**
     * Fügt eine Spalte hinzu, wenn sie noch nicht existiert.
     * @param db Das SQLiteDatabase-Objekt.
     * @param columnName Der Name der hinzuzufügenden Spalte.
     * @param columnType Der Datentyp der hinzuzufügenden Spalte.
     */
    private void addColumnIfNotExists(SQLiteDatabase db, String columnName, String columnType) {
        // columnName and columnType are concatenated into the SQL, so pass only fixed names and
        // types.
        if (!columnExists(db, columnName)) {
            String sql = "ALTER TABLE tbl_summary" +
                    " ADD COLUMN " + columnName + " " + columnType;
            db.execSQL(sql);
            Timber.i("Added column %s to table %s", columnName, "tbl_summary");
        } else {
            Timber.i("Column %s already exists in table %s", columnName, "tbl_summary");
        }
    }

    /**
     * Prüft, ob eine Spalte in der Tabelle existiert.
     * @param db Das SQLiteDatabase-Objekt.
     * @param columnName Der Name der zu prüfenden Spalte.
     * @return true, wenn die Spalte existiert, false andernfalls.
     */
    private boolean columnExists(SQLiteDatabase db, String columnName) {
        // Ruft die Tabellenstruktur ab, um die Spaltennamen zu prüfen
        Cursor cursor = db.rawQuery("PRAGMA table_info(tbl_summary)", null);
        boolean columnExists = false;
        while (cursor.moveToNext()) {
            if (columnName.equals(cursor.getString(cursor.getColumnIndex("name")))) {
                columnExists = true;
                break;
            }
        }
        cursor.close();
        return columnExists;
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both branches leave the schema and data untouched; the condition only decides whether a
        // log line is written. Overriding replaces SQLiteOpenHelper's default, which throws on
        // downgrade.
        Timber.i("Versions are not compatible. Downgrade deletes all data");
        // Logik bei Downgrade: Sicherstellen, dass keine Daten gelöscht werden.
        // Standardmäßig keine destruktiven Operationen bei Downgrade.
        if (!((oldVersion == DATABASE_UPGRADE_WORKOUTS_NAME && newVersion == DATABASE_UPGRADE_WORKOUTS) ||
                (oldVersion == DATABASE_UPGRADE_FIT_FILES_COLUMNS && newVersion == DATABASE_VERSION))) {
            Timber.i("Avoiding destructive renewDatabase during onDowngrade.");
        }
    }

    /**
     * Tables are dropped before onCreate because the create statements use "if not exists" and
     * would otherwise keep the old tables.
     */
    private void renewDatabase(SQLiteDatabase db) {
        // Nur für den Fall, dass ein destruktiver Reset erzwungen werden muss.
        // Wird von onUpgrade/onDowngrade nicht aufgerufen.
        db.execSQL("DROP TABLE IF EXISTS tbl_summary");
        db.execSQL(BLEDevicesTable.DATABASE_DELETE);

        //delete all workout files in the temp directory
        FileHelper.deleteFilesMatchingInRootDirectory(null, "temp/workout_");

        onCreate(db);
    }

    public boolean exportToGlobal(String globalPath, DatabaseReplacementListener mListener) {
        if (ErgoApplication.getInstance() == null) {
            return false;
        }

        if (sInstance != null) sInstance.close(); // the shared helper keeps the rows in its WAL file until closed
        // The upload goes to SQLDumps/<globalPath>/SQLbackup.bak, and the metadata "source" is the
        // ErgoID or "none".
        File originaldbfile = ErgoApplication.getInstance().getApplicationContext().getDatabasePath(DATABASE_NAME);
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference riversRef = storage.getReference("SQLDumps").child(globalPath).child("SQLbackup.bak");
        UploadTask uploadTask;
        StorageMetadata.Builder metaBuilder = new StorageMetadata.Builder();
        metaBuilder.setCustomMetadata("source", (ErgoApplication.getErgoID() == null ? "none" : ErgoApplication.getErgoID()));

        if (mListener != null) {
            mListener.onStart();
        }
        // The call returns true as soon as the upload starts; the result arrives only through the
        // listener.
        uploadTask = riversRef.putFile(Uri.fromFile(originaldbfile), metaBuilder.build());

// Register observers to listen for when the upload is done or if it fails
        uploadTask.addOnCompleteListener(task -> {
            if (mListener != null && task.isSuccessful()) {
                try {
                    mListener.onComplete(task.isSuccessful(), null, null);
                } catch (Exception e) {
                    Timber.e(e, "Failed to report db dump start");
                }
            }
            Timber.d("Uploaded to globalStorage %b", task.isSuccessful());
        });
        uploadTask.addOnFailureListener(e -> {
            // Handle unsuccessful uploads
            Timber.d("Uploaded to globalStorage failed ");
            if (mListener != null) {
                try {
                    mListener.onComplete(false, e, "Upload failed");
                } catch (Exception alsoBackup) {
                    Timber.e(alsoBackup, "Failed to report db dump fail");
                }
            }
        });
        uploadTask.addOnProgressListener(taskSnapshot -> {
            long bytesTotal = taskSnapshot.getTotalByteCount();
            long bytesSent = taskSnapshot.getBytesTransferred();
            if (mListener != null) {
                try {
                    mListener.onProgress(bytesSent, bytesTotal);
                } catch (Exception alsoBackup) {
                    Timber.e(alsoBackup, "Failed to report db dump progress");
                }
            }
        });


        return true;
    }

    public boolean importFromGlobal(String globalPath, DatabaseReplacementConfirmer mListener) throws IOException {
        // A null or empty path returns false without calling the listener.
        if (globalPath == null || (globalPath != null && globalPath.isEmpty())) {
            return false;
        }

        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference riversRef = storage.getReference("SQLDumps").child(globalPath).child("SQLbackup.bak");


        // createTempFile already creates the file, so exists() is normally true and mkdirs is
        // skipped.
        File localFile = File.createTempFile("databases", ".db");
        boolean dirOK = true;
        if (!localFile.exists()) {
            dirOK = localFile.mkdirs();
        }
        if (dirOK) {
            FileDownloadTask taskSnapshotFileDownloadTask;
            if (mListener != null) {
                try {
                    mListener.onStart();
                } catch (Exception alsoBackup) {
                    Timber.e(alsoBackup, "Failed to report db update start");
                }
            }
            taskSnapshotFileDownloadTask = riversRef.getFile(localFile);

            Timber.i("Downloading database");


            taskSnapshotFileDownloadTask.addOnCompleteListener(new OnCompleteListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onComplete(Task<FileDownloadTask.TaskSnapshot> task) {
                    if (task.isSuccessful()) {
                        // Without a confirmer the copy is not installed. The install runs on the
                        // confirmer handler's thread.
                        if (mListener != null) {
                            mListener.getHandler().post(this::handleSuccess);
                        } else {
                            localFile.delete();
                        }
                    } else {
                        // Errors are reported to the listener by the failure listener below, not
                        // here.
                        Timber.d("Download failed");
                        localFile.delete();
                    }
                }

                private void handleSuccess() {
                    mListener.onFileFound();
                    Timber.d("Sucessfully downloaded a database copy");
                    Timber.i("Installing database");
                    if (mListener.useWaiting()) {
                        mListener.onAskForConfirmation();
                        long zero = System.currentTimeMillis();
                        // Polls every 500 ms and aborts after 60000 ms, about 120 polls. This
                        // blocks the handler's thread, so the user's answer must be able to change
                        // the condition from another thread.
                        while (mListener.onWaitLoopCondition("confirm or abort me")) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                // Restoring the interrupt flag makes later sleeps throw at once,
                                // so the loop then runs until the condition ends or the timeout
                                // hits.
                                Thread.currentThread().interrupt();
                            }
                            if ((System.currentTimeMillis() - zero) > 60000) {
                                Timber.e("Dialog not confirmed within 1 min, aborting...");
                                mListener.onAbort();
                                localFile.delete();
                                return;
                            }
                        }
                        // user now made the choice
                        if (mListener.onEvaluateContinue() == false) {
                            Timber.i("aborting sql install");
                            mListener.onAbort();
                            localFile.delete();
                            return;
                        } else {
                            Timber.i("Installindj backup");
                        }
                    }

                    boolean successinstall = false;
                    try {
                        // This overwrites database.db with the downloaded copy.
                        successinstall = importDatabase(localFile.getAbsolutePath());
                    } catch (IOException e) {
                        Timber.d(e, "Failed to import database file");
                        successinstall = false;
                    }
                    localFile.delete();
                    if (successinstall) {
                        Timber.i("Update completed with no error. You have a new database");
                    }
                    try {
                        if (mListener != null) {
                            mListener.onComplete(successinstall, null, "Database installed");
                        }
                    } catch (Exception alsoBackup) {
                        Timber.e(alsoBackup, "Failed to report db update success/error");
                    }
                }
            });
            // Register observers to listen for when the download is done or if it fails
            taskSnapshotFileDownloadTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    // Handle unsuccessful downloads
                    try {
                        if (mListener != null) {
                            mListener.onComplete(false, exception, "Failed to download database with reason e");
                        }
                    } catch (Exception alsoBackup) {
                        Timber.e(alsoBackup, "Failed to report db update error");
                    }

                    Timber.i(exception, "Failed to download database with reason : ");
                }
            });

            taskSnapshotFileDownloadTask.addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    long bytesTotal = taskSnapshot.getTotalByteCount();
                    long bytesSent = taskSnapshot.getBytesTransferred();
                    try {
                        if (mListener != null) {
                            mListener.onProgress(bytesSent, bytesTotal);
                        }
                    } catch (Exception alsoBackup) {
                        Timber.e(alsoBackup, "Failed to report db update progress");
                    }
                }
            });


        } else {
            Timber.wtf("Failed to create the file");
            if (mListener != null) {
                try {
                    mListener.onComplete(false, null, "Failed to create temp file");
                } catch (Exception alsobackup) {
                    Timber.e(alsobackup, "Failed to report db restore temp file fail");
                }
            }
        }
        return dirOK;
    }

    /**
     * Replaces the database with the file at the specified path, if that file exists.
     *
     * @param path The path of the file to copy into the database.
     * @throws IOException If an I/O error occurs while copying the file.
     */
    public boolean importDB(String path) throws IOException {


        if (ErgoApplication.getInstance() == null) {
            return false;
        }

        // The database is closed first so no open connection uses the file while it is
        // overwritten. This copies from path into the database file.
        this.close();
        if (sInstance != null) sInstance.close(); // the shared helper keeps the rows in its WAL file until closed

        File originaldbfile = ErgoApplication.getInstance().getApplicationContext().getDatabasePath(DATABASE_NAME);
        File copyfile = new File(path);

        if (copyfile.exists()) {
            try (FileInputStream fromFile = new FileInputStream(copyfile);
                 FileOutputStream toFile = new FileOutputStream(originaldbfile)) {
                copyFile(fromFile, toFile);
                // Reopening runs onUpgrade or onDowngrade if the copied file has another version,
                // then closes again.
                getWritableDatabase().close();
                return true;
            }
        }
        // When the source file is missing, nothing is copied and the helper stays closed until the
        // next access.
        return false;
    }

    /**
     * Copies the database file to a specified path.
     *
     * @param path The path to export the database.
     * @throws IOException If an I/O error occurs while exporting the database.
     */
    public void exportTrainingHistoryDB(String path) throws IOException {
        if (ErgoApplication.getInstance() == null) {
            Timber.e("ErgoApplication instance is null. Cannot export DB.");
            return;
        }

        this.close(); // Ensure the database is not locked
        if (sInstance != null) sInstance.close(); // the shared helper keeps the rows in its WAL file until closed
        Timber.d("Database connection closed before export.");

        File originaldbfile = ErgoApplication.getInstance().getApplicationContext().getDatabasePath(DATABASE_NAME);
        Timber.d("Current database path: %s", originaldbfile.getAbsolutePath());

        File copyfile = new File(path);
        Timber.d("Backup target path: %s", copyfile.getAbsolutePath());

        // Ensure the parent directory of the target file exists
        if (copyfile.getParentFile() != null && !copyfile.getParentFile().exists()) {
            boolean success = copyfile.getParentFile().mkdirs();
            Timber.d("Created parent directory: %s, success: %s", copyfile.getParentFile().getAbsolutePath(), success);
        }


        // Only the main database file is copied.
        try (FileInputStream fromFile = new FileInputStream(originaldbfile);
             FileOutputStream toFile = new FileOutputStream(copyfile)) {

            copyFile(fromFile, toFile);
            Timber.i("Database successfully exported to %s", copyfile.getAbsolutePath());

        } catch (IOException e) {
            Timber.e(e, "Failed to export database to %s", copyfile.getAbsolutePath());
            // Wirf die Exception erneut, damit sie vom Aufrufer behandelt werden kann
            throw e;
        }
    }

    /**
     * Imports a database from the given file.
     *
     * @param databaseFile The file containing the database to import.
     * @throws IOException If an I/O error occurs while importing the database.
     */
    public boolean importDatabase(String databaseFile) throws IOException {
        if (ErgoApplication.getInstance() == null) {
            return false;
        }

        this.close();
        if (sInstance != null) sInstance.close(); // the shared helper keeps the rows in its WAL file until closed

        File originaldbfile = ErgoApplication.getInstance().getApplicationContext().getDatabasePath(DATABASE_NAME);
        File copyfile = new File(databaseFile);

        if (copyfile.exists()) {
            try (FileInputStream fromFile = new FileInputStream(copyfile);
                 FileOutputStream toFile = new FileOutputStream(originaldbfile)) {
                copyFile(fromFile, toFile);
                // Reopening applies any needed upgrade or downgrade to the imported file before it
                // is used.
                getWritableDatabase().close();
                Timber.i("Update of database completed gracefully. Restart might be required");
                return true;
            }
        }
        return false;
    }

    public interface DatabaseReplacementListener {
        void onStart();

        void onComplete(boolean success, Exception reason, String message); // Verwende Exception für Allgemeingültigkeit

        void onProgress(long sent, long total);
    }

    /**
     * Import may result in an irreversible loss of data.
     * Thus, we implement a syncronous way of confirming this operation.
     * Implementors derive from this interface and declare a timeout period of 1 min
     * After 1 min the operation is considered as rejected and aborted.
     */
    public interface DatabaseReplacementConfirmer extends DatabaseReplacementListener {

        /**
         * false skips the confirmation wait and installs right after the download.
         */
        boolean useWaiting();

        void onFileFound();

        void onFileNotFound();

        /**
         * @param status current state of the wait loop
         * @return true if you want to wait forever until some action (user coice or timeout) taken place.
         */
        boolean onWaitLoopCondition(String status);

        /**
         * User choice has been made and may be evaluated.
         *
         * @return true = continue
         */
        boolean onEvaluateContinue();

        void onAbort();

        void onAskForConfirmation();

        /**
         * The download success handler is posted to this handler, so the wait loop and the install
         * run on its thread.
         */
        Handler getHandler();

    }

}
