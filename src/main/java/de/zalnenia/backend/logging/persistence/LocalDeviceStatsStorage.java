/*
 * Keeps running totals of rowing time and distance for the device in a pretty-printed JSON file in
 * the public Downloads directory. getDeviceStats reads and parses the file and returns null when
 * it is missing or unreadable. addData queues a read-add-write on the logging executor, and delete
 * removes the file so the next addData starts from zero. Whole metres go to the file, while the
 * fraction below one metre stays in a static field in memory.
 */
package de.zalnenia.backend.logging.persistence;

import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.zalnenia.DeviceHelper;
import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.network.DefaultExecutorSupplier;
import de.zalnenia.backend.tools.Tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

import timber.log.Timber;

public class LocalDeviceStatsStorage {

    private static final String STATS_FILENAME = "ergoStats.json";

    /**
     * Fraction of a metre not yet stored in the whole-metre file value, carried to the next addData.
     */
    private static double distanceRemainder = 0;

    /**
     * Reads every line into one string without separators, which is harmless for JSON, and lets
     * Gson map it onto StatsJsonDTO. Any failure, including a missing file, is logged and gives
     * null, so callers must handle null.
     */
    public static StatsJsonDTO getDeviceStats() {

        BufferedReader bufferedReader = null;
        try {
            final File externalStoragePublicDirectory = DeviceHelper.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File file = new File(externalStoragePublicDirectory, STATS_FILENAME);
            FileInputStream fileInputStream = new FileInputStream(file);
            bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
            StringBuilder sb = new StringBuilder();
            for (String line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine()) {
                sb.append(line);
            }

            final Gson gson = new Gson();
            String s = sb.toString();
            Timber.d("Interpreting %s as inputdata", s);
            return gson.fromJson(s, StatsJsonDTO.class);

        } catch (Exception e) {
            Timber.d(e, "Failed to read the persistence data");
        } finally {
            Tools.closeQuietly(bufferedReader);
        }
        return null;
    }

    /**
     * Returns at once, and the update runs later on the logging executor, so a getDeviceStats call
     * made right after may not see it yet. The outer catch only sees a failure to submit the task.
     * Errors inside the task are logged there and never reach the caller.
     */
    public static void addData(float distanceInMeters, long timeInMs) throws Exception {


        try {
            DefaultExecutorSupplier.getInstance().forLoggingTasks().submit(() -> {
                FileOutputStream fileOutputStream = null;

                try {
                    StatsJsonDTO statsInFile = getDeviceStats();
                    if (statsInFile == null) {
                        // No readable file yet, so start from zero totals with the current ergo
                        // ID.
                        statsInFile = new StatsJsonDTO();
                    }
                    // The stored long holds whole metres; the part below one metre is kept in
                    // distanceRemainder for later calls, and double keeps small additions exact.
                    final double distancePassed = statsInFile.distance_passed_m + distanceRemainder + distanceInMeters;
                    // Example: a stored 100, a remainder of 0.4 and 2.8 new metres give 103.2, so
                    // 103 is stored and about 0.2 is carried to the next call.
                    statsInFile.distance_passed_m = (long) distancePassed;
                    distanceRemainder = distancePassed - statsInFile.distance_passed_m;
                    statsInFile.time_ms_passed += timeInMs;

                    final File externalStoragePublicDirectory = DeviceHelper.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    File file = new File(externalStoragePublicDirectory, STATS_FILENAME);
                    // The result only drives the log message; FileOutputStream below creates the
                    // file anyway if it is missing.
                    final boolean newFile = file.createNewFile();
                    if (newFile) {
                        Timber.w("Device Stats are being created ! ");
                    }
                    final GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.setPrettyPrinting();

                    final Gson gson = gsonBuilder.create();
                    final String json = gson.toJson(statsInFile, StatsJsonDTO.class);
                    // Opening without append truncates the old content, so the file is replaced by
                    // the new JSON rather than appended to.
                    fileOutputStream = new FileOutputStream(file);
                    fileOutputStream.write(json.getBytes());

                    fileOutputStream.flush();
                } catch (Exception e1) {
                    Timber.e(e1);
                } finally {
                    Tools.closeQuietly(fileOutputStream);
                }
            });
        } catch (Exception e) {
            Timber.w(e, "Failed to write device stats");
        }
    }

    /**
     * Ignores whether the deletion succeeded. Afterwards getDeviceStats returns null and addData
     * starts from a fresh StatsJsonDTO.
     */
    public static void delete() {
        final File externalStoragePublicDirectory = DeviceHelper.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(externalStoragePublicDirectory, STATS_FILENAME);
        file.delete();
    }

    /**
     * Gson maps the public field names directly to JSON keys. Renaming a field therefore changes
     * the file format and drops values already stored under the old key.
     */
    public static class StatsJsonDTO {

        public long time_ms_passed;
        public long distance_passed_m;
        public String ergoID;

        /**
         * Gson uses this no-arg constructor when parsing, so a file that lacks ergoID keeps the
         * current application ID, or an empty string when none is known.
         */
        public StatsJsonDTO() {
            time_ms_passed = 0;
            distance_passed_m = 0;
            ergoID = ErgoApplication.getErgoID();
            if (null == ergoID) {
                ergoID = "";
            }
        }

        /**
         * Leaves both counters at their default of zero.
         */
        public StatsJsonDTO(String ergoID) {
            this.ergoID = ergoID;
        }

        /**
         * Total time in milliseconds, as summed by addData.
         */
        public long getDeviceTime() {
            return time_ms_passed;
        }

        public long getDistanceInMeters() {
            return distance_passed_m;
        }

        public String getErgoID() {
            return ergoID;
        }

        public void setDistance_passed_m(long distance_passed_m) {
            this.distance_passed_m = distance_passed_m;
        }

        public void setErgoID(String ergoID) {
            this.ergoID = ergoID;
        }

        public void setTime_ms_passed(long time_ms_passed) {
            this.time_ms_passed = time_ms_passed;
        }
    }
}
