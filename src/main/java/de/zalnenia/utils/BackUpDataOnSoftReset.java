/*
 * Backs up and restores per-user auto-login values, the training-history database and custom
 * workout XML files through the shared public Downloads folder so they can outlast a soft reset.
 * Each save method writes a fixed-name file, or copies of workout XML files, into Downloads. Its
 * restore counterpart reads them back into preferences, the database or internal storage, then
 * removes the Downloads copy. Failures are logged, not thrown, so callers get no success signal.
 * deleteSoftResetBackupsFromDownloads removes all three kinds of backup for a hard reset.
 */
package de.zalnenia.utils;

import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.logging.database.Database;
import de.zalnenia.backend.persistence.PersonalAccountStorage;
import de.zalnenia.backend.usermanagement.AutoLoginData;
import de.zalnenia.backend.usermanagement.AutoLoginManager;
import de.zalnenia.backend.usermanagement.AutoLoginStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

public class BackUpDataOnSoftReset {

    /**
     * File name shared by saveAutoLoginData, restoreAutoLoginData and the hard-reset cleanup;
     * renaming it orphans any backup already written under the old name.
     */
    private static final String AUTO_LOGIN_BACKUP_FILE = "auto_login_data.json";
    /**
     * backupTrainingHistoryDb and importHistoryTrainingWorkout build this same name from their own
     * string literal, so all three must change together.
     */
    private static final String DB_BACKUP_FILE = "ergo_database_backup.db";

    /**
     * Reads the three stored values for every known auto-login UID and writes them as one JSON
     * store to Downloads; with no UIDs an empty users map is still written, replacing any earlier
     * backup.
     */
    public static void getAutoLoginData() {
        Set<String> uuids = AutoLoginManager.getAutoLoginUIds();
        Map<String, AutoLoginData> usersMap = new HashMap<>();
        Timber.i("Starting to collect auto login data for %d UUID(s)", uuids.size());
        for (String uuid : uuids) {
            // Each value is looked up under a key made of a prefix, a colon and the UID;
            // saveAutoLoginToPrefs writes back under the same three prefixes, so they must stay
            // identical in both places.
            String authKey = PersonalAccountStorage.autoLoginRefKey(String.format("auto_auth_key:%s", uuid), uuid);
            String displayName = PersonalAccountStorage.autoLoginRefKey(String.format("auto_name_key:%s", uuid), uuid);
            String photoUrl = PersonalAccountStorage.autoLoginRefKey(String.format("auto_photo_url_key:%s", uuid), uuid);

            // Each entry carries a one-element UID set holding its own map key, which the restore
            // merges into the stored UID set.
            AutoLoginData autoLoginData = new AutoLoginData(authKey, displayName, photoUrl, Set.of(uuid));
            usersMap.put(uuid, autoLoginData);

            Timber.d("Collected data for UUID: %s, AuthKey present: %s, Name: %s, Photo URL: %s", uuid, authKey != null, displayName, photoUrl);
        }

        AutoLoginStore backupStore = new AutoLoginStore();
        backupStore.getUsers().putAll(usersMap);
        saveAutoLoginData(backupStore);
    }

    /**
     * Serializes the store as pretty-printed JSON and overwrites the backup file; an IOException
     * is only logged, leaving no backup or a partial one.
     */
    private static void saveAutoLoginData(AutoLoginStore autoLoginStore) {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String jsonData = gson.toJson(autoLoginStore);
        // Get the Downloads directory
        File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File autoLoginFile = new File(downloadsDir, AUTO_LOGIN_BACKUP_FILE);
        try (FileWriter autoLoginWriter = new FileWriter(autoLoginFile)) {
            autoLoginWriter.write(jsonData);
            Timber.i("Auto login data successfully saved to %s", autoLoginFile.getAbsolutePath());
        } catch (IOException e) {
            Timber.e(e, "Failed to save auto login data to file");
        }
    }

    /**
     * Writes every backed-up user's values back into account storage, then deletes the backup
     * file, also after a caught read or parse error or an empty store, so a failed restore cannot
     * be retried from the same file.
     */
    public static void restoreAutoLoginData() {
        // Reference the backup file in the Downloads directory
        File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File autoLoginFile = new File(downloadsDir, AUTO_LOGIN_BACKUP_FILE);

        // Check if the backup file exists
        if (!autoLoginFile.exists()) {
            Timber.w("No auto login data backup file found at %s", autoLoginFile.getAbsolutePath());
            return;
        }
        Timber.i("Starting auto login data restore from %s", autoLoginFile.getAbsolutePath());
        try (FileReader autoLoginReader = new FileReader(autoLoginFile)) {
            // Parse JSON back into AutoLoginStore
            AutoLoginStore backupStore = new Gson().fromJson(autoLoginReader, AutoLoginStore.class);
            if (backupStore == null || backupStore.getUsers() == null || backupStore.getUsers().isEmpty()) {
                Timber.w("Auto login store is empty or malformed, nothing to restore");
            } else {
                // Iterate over the stored users and restore their data
                Timber.i("Restoring auto login data for %d user(s)", backupStore.getUsers().size());
                for (Map.Entry<String, AutoLoginData> entry : backupStore.getUsers().entrySet()) {
                    String uuid = entry.getKey();
                    AutoLoginData userData = entry.getValue();
                    saveAutoLoginToPrefs(userData, uuid);
                    Timber.d("Restored auto login data for UUID: %s, AuthKey present: %s, Name: %s, Photo URL: %s",
                            uuid, userData.getAuthKey() != null, userData.getDisplayName(), userData.getPhotoUrl());
                }
            }
        } catch (IOException | JsonParseException e) {
            Timber.e(e, "Failed to read auto login data backup file");
        }

        // Delete the backup file after restoring data
        deleteBackupFile(AUTO_LOGIN_BACKUP_FILE);
    }

    /**
     * Only non-null values are written, so a field missing from the backup keeps whatever is
     * already stored under that key; afterwards the entry's UIDs are added to the stored UID set.
     */
    private static void saveAutoLoginToPrefs(AutoLoginData autoLoginData, String uuid) {
        // Save the auth key
        if (autoLoginData.getAuthKey() != null) {
            PersonalAccountStorage.setAutoLoginRefKey(String.format("auto_auth_key:%s", uuid), autoLoginData.getAuthKey());
            Timber.v("Saved auth key for UUID: %s", uuid);
        }

        // Save the display name
        if (autoLoginData.getDisplayName() != null) {
            PersonalAccountStorage.setAutoLoginRefKey(String.format("auto_name_key:%s", uuid), autoLoginData.getDisplayName());
            Timber.v("Saved display name for UUID: %s", uuid);
        }

        // Save the photo URL
        if (autoLoginData.getPhotoUrl() != null) {
            PersonalAccountStorage.setAutoLoginRefKey(String.format("auto_photo_url_key:%s", uuid), autoLoginData.getPhotoUrl());
            Timber.v("Saved photo URL for UUID: %s", uuid);
        }

        // Update the UUID set
        Set<String> uuidSet = PersonalAccountStorage.getUuIdSet();
        uuidSet.addAll(autoLoginData.getUuids());
        PersonalAccountStorage.setUuIdSet(uuidSet);

        Timber.v("Updated UUID set with %s; total UUIDs now: %d", autoLoginData.getUuids(), uuidSet.size());
    }

    /**
     * Hard-reset cleanup: removes the soft-reset backups that lived in the Downloads folder.
     *
     * Three categories are wiped:
     *   1. The auto-login backup JSON ({@link #AUTO_LOGIN_BACKUP_FILE})
     *   2. The training-history database backup ({@link #DB_BACKUP_FILE})
     *   3. Any per-workout XML files left behind by {@link #saveCustomCreatedWorkoutToDownloads()}
     */
    public static void deleteSoftResetBackupsFromDownloads() {
        Timber.i("Hard reset: clearing soft-reset backups from Downloads");

        deleteBackupFile(AUTO_LOGIN_BACKUP_FILE);
        deleteBackupFile(DB_BACKUP_FILE);

        File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The match ignores case and surrounding spaces, so Workout1.XML is removed too, unlike
        // the case-sensitive filter used when saving from internal storage.
        File[] workoutFiles = downloadsDir.listFiles((dir, name) -> {
            String normalized = name.toLowerCase(Locale.ROOT).trim();
            return normalized.startsWith("workout") && normalized.endsWith(".xml");
        });
        // listFiles returns null when Downloads cannot be listed; that case counts as zero and
        // nothing is deleted.
        Timber.i("Found %d custom workout backup(s) in Downloads to delete",
                workoutFiles == null ? 0 : workoutFiles.length);
        if (workoutFiles != null) {
            for (File f : workoutFiles) {
                // deleteBackupFile resolves the bare name against Downloads again, giving back the
                // same file because the listing came from that folder.
                deleteBackupFile(f.getName());
            }
        }
    }

    /**
     * Deletes one named file from Downloads if present; a missing file or a failed delete is only
     * logged.
     */
    private static void deleteBackupFile(String filename) {
        File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(downloadsDir, filename);
        if (file.exists()) {
            boolean deleted = file.delete();
            if (deleted) {
                Timber.i("Backup file deleted successfully: %s", filename);
            } else {
                Timber.w("Failed to delete backup file: %s", filename);
            }
        } else {
            Timber.d("No backup file found to delete: %s", filename);
        }
    }

    /**
     * Exports the training database into Downloads with the current activity as context;
     * try-with-resources closes the Database, and an IOException from export or close is logged.
     */
    public static void backupTrainingHistoryDb() {
        String downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/ergo_database_backup.db";
        try (Database db = new Database(ErgoApplication.getCurrentActivity())) {
            db.exportTrainingHistoryDB(downloadPath);
        } catch (IOException e) {
            Timber.e(e, "failed to backup the ergo history training");
        }
    }

    /**
     * Imports the Downloads database backup only when an application instance and the file both
     * exist; the file is deleted only if importDatabase reports success, so a failed import leaves
     * it for a later attempt.
     */
    public static void importHistoryTrainingWorkout() {
        String downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/ergo_database_backup.db";
        File importedHistoryFile = new File(downloadPath);
        // Only import when a context is available and a backup file exists
        if (ErgoApplication.getInstance() != null && importedHistoryFile.exists()) {
            try (Database db = new Database(ErgoApplication.getInstance())) {
                //automatically import the historyTrainingDb if saved previously
                if (db.importDatabase(downloadPath)){
                    if (importedHistoryFile.exists()) {
                        boolean deleted = importedHistoryFile.delete();
                        if (deleted) {
                            Timber.i("Backup file deleted successfully: %s", downloadPath);
                        } else {
                            Timber.w("Failed to delete backup file: %s", downloadPath);
                        }
                    }
                }
            } catch (IOException e) {
                Timber.e(e, "Failed to import the ergo history training database");
            }
        } else {
            Timber.d("activity context is null or file not present.. is file present? %s", importedHistoryFile.exists());
        }
    }

    /******
     * Can be used to save custom created workout from internal storage to downloads for future backup
     */
    public static void saveCustomCreatedWorkoutToDownloads() {

        // Without an application instance there is no internal files directory to read, so nothing
        // is copied.
        if(ErgoApplication.getInstance() == null){
            return;
        }

        File internalDir = ErgoApplication.getInstance().getFilesDir();

        File downloadsDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS
        );

        // Filter files starting with "workout" and ending with ".xml"
        File[] filesToCopy = internalDir.listFiles((dir, name) ->
                name.startsWith("workout") && name.endsWith(".xml")
        );

        // The filter above is case-sensitive, so workout1.XML stays behind; listFiles gives null
        // if the folder cannot be listed.
        if (filesToCopy == null || filesToCopy.length == 0) {
            Timber.d("No workout XML files found in internal storage");
            return;
        }

        for (File sourceFile : filesToCopy) {
            // Copies keep the source name and overwrite any file of that name already in
            // Downloads.
            File copy = new File(downloadsDir, sourceFile.getName());

            try (FileInputStream in = new FileInputStream(sourceFile);
                 FileOutputStream out = new FileOutputStream(copy)) {

                byte[] buffer = new byte[4096];
                int bytesRead;

                // read returns -1 at end of stream, ending the loop; each pass writes only the
                // bytes actually read, e.g. a 10000-byte file goes out as 4096, 4096 and 1808.
                while ((bytesRead = in.read(buffer)) > 0) {
                    out.write(buffer, 0, bytesRead);
                }

                out.flush();
                Timber.i("Copied %s to Downloads", sourceFile.getName());

            } catch (IOException e) {
                // A failure on one file is logged and the loop moves on, so a partial copy may
                // remain in Downloads.
                Timber.e(e, "Failed to copy %s to Downloads", sourceFile.getName());
            }
        }
    }

    /*****
     * Can be used to copy custom workout file from downloads to memory for use
     */
    public static void retrieveCustomCreatedWorkoutToMemoryAndDelete() {

        // Moves matching files from Downloads into internal storage, deleting each source only
        // after its copy completed without an IOException.
        if(ErgoApplication.getInstance() == null){
            return;
        }

        File downloadsDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS
        );

        File internalDir = ErgoApplication.getInstance().getFilesDir();

        // Filter files starting with "workout" and ending with ".xml"
        File[] filesToCopy = downloadsDir.listFiles((dir, name) ->
        {
            // Normalizing case and whitespace matches the same names that
            // deleteSoftResetBackupsFromDownloads removes.
            String normalized = name.toLowerCase(Locale.ROOT).trim();
            return normalized.startsWith("workout") && normalized.endsWith(".xml");
        });

        if (filesToCopy == null) {
            return;
        }

        for (File sourceFile : filesToCopy) {
            // An internal file of the same name is overwritten, so the Downloads copy replaces the
            // current version.
            File copy = new File(internalDir, sourceFile.getName());

            try (FileInputStream in = new FileInputStream(sourceFile);
                 FileOutputStream out = new FileOutputStream(copy)) {

                byte[] buffer = new byte[4096];
                int bytesRead;

                while ((bytesRead = in.read(buffer)) > 0) {
                    out.write(buffer, 0, bytesRead);
                }

                out.flush();
                // Deleting inside the try means a copy error skips deletion, keeping the backup
                // for another attempt.
                boolean deleted = sourceFile.delete();
                if (deleted) {
                    Timber.i("Copied and deleted %s from Downloads", sourceFile.getName());
                } else {
                    Timber.w("Copied %s but failed to delete from Downloads", sourceFile.getName());
                }

            } catch (IOException e) {
                Timber.e(e, "Failed to copy %s from Downloads to internal storage", sourceFile.getName());
            }
        }

    }


}
