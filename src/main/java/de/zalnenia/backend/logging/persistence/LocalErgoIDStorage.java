/*
 * Stores the ergometer ID and device model in a JSON file in the public Downloads directory and
 * reads them back. getErgoID and getErgoData parse the file and give null when it is missing or
 * unreadable. setErgoID overwrites the file with the given ID and model, and persistErgoIDAsync
 * does the same on the logging executor using the application's current values. delete removes the
 * file.
 */
package de.zalnenia.backend.logging.persistence;

import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.zalnenia.DeviceHelper;
import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.config.device.DeviceModel;
import de.zalnenia.backend.network.DefaultExecutorSupplier;
import de.zalnenia.backend.tools.Tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

import timber.log.Timber;

public class LocalErgoIDStorage {

    private static final String ERGO_FILENAME = "ergoID.json";

    /**
     * Null both when no file can be read and when the file holds no ergoID.
     */
    public static String getErgoID() {
        final ErgoIDJsonDTO ergoData = getErgoData();
        return (ergoData == null) ? null : ergoData.getErgoID();
    }

    /**
     * Writes only while hardware exists and its running controller reports a connection; otherwise
     * nothing is written. Any exception in the check or the write is logged inside the task and
     * not passed on.
     */
    public static void persistErgoIDAsync() {
        DefaultExecutorSupplier.getInstance().forLoggingTasks().submit(() -> {
            try {
                if (ErgoApplication.getHardware() != null && ErgoApplication.getHardware().getBackgroundThread().getRunningController().isConnected()) {
                    setErgoID(ErgoApplication.getErgoID(), ErgoApplication.getDeviceType());
                }
            } catch (Exception e) {
                Timber.e(e, "Failed to persist ErgoID asynchronously.");
            }
        });
    }

    /**
     * An empty file makes Gson yield null, so the log call throws. That exception, like a missing
     * file, is caught, and the method returns null.
     */
    public static ErgoIDJsonDTO getErgoData() {

        BufferedReader bufferedReader = null;
        try {
            final File externalStoragePublicDirectory = DeviceHelper.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File file = new File(externalStoragePublicDirectory, ERGO_FILENAME);
            FileInputStream fileInputStream = new FileInputStream(file);
            bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
            StringBuilder sb = new StringBuilder();
            for (String line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine()) {
                sb.append(line);
            }

            final Gson gson = new Gson();
            String s = sb.toString();
            final ErgoIDJsonDTO ergoID = gson.fromJson(s, ErgoIDJsonDTO.class);
            Timber.w("Interpreting %s to %s", s, ergoID.getErgoID());
            return ergoID;

        } catch (Exception e) {
            Timber.d(e, "Failed to read the persistence data");
        } finally {
            Tools.closeQuietly(bufferedReader);
        }
        return null;
    }

    /**
     * Replaces the whole file with the new ID and model, because FileOutputStream without append
     * truncates it. Failures are logged and swallowed, so the declared exception is not thrown
     * from this body. A null deviceModel fails in setDeviceType before the stream opens, which
     * leaves an existing file unchanged.
     */
    public static void setErgoID(final String theID, final DeviceModel deviceModel) throws Exception {

        FileOutputStream fileOutputStream = null;

        Timber.d("Writing ergo data!");

        try {
            final File externalStoragePublicDirectory = DeviceHelper.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File file = new File(externalStoragePublicDirectory, ERGO_FILENAME);
            // The return value is ignored; the file is opened for writing below either way.
            file.createNewFile();
            final GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.setPrettyPrinting();

            final Gson gson = gsonBuilder.create();

            final ErgoIDJsonDTO ergoIDJsonDTO = new ErgoIDJsonDTO(theID);
            ergoIDJsonDTO.setDeviceType(deviceModel);

            final String json = gson.toJson(ergoIDJsonDTO, ErgoIDJsonDTO.class);
            Timber.d("Writing ergo data ! %s ", json);

            fileOutputStream = new FileOutputStream(file);

            fileOutputStream.write(json.getBytes());

            fileOutputStream.flush();
        } catch (Exception e1) {
            Timber.w(e1, "failed to write persistance data!");
        } finally {
            Tools.closeQuietly(fileOutputStream);
        }
    }

    public static void delete() {
        final File externalStoragePublicDirectory = DeviceHelper.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(externalStoragePublicDirectory, LocalErgoIDStorage.ERGO_FILENAME);
        file.delete();
    }

    /**
     * Gson serialises this class field by field. deviceType and deviceOrdinal both record the
     * model, and the ordinal depends on the enum's declaration order.
     */
    @SuppressWarnings("unused")
    public static class ErgoIDJsonDTO {
        public String ergoID;
        public String deviceType;
        public int deviceOrdinal;

        /**
         * No-arg constructor used by Gson when parsing; fields absent from the file stay null or
         * 0.
         */
        public ErgoIDJsonDTO() {
        }

        public ErgoIDJsonDTO(String ergoID) {
            this.ergoID = ergoID;
        }

        /**
         * Throws on a null model.
         */
        public void setDeviceType(DeviceModel deviceModel) {
            deviceType = deviceModel.name();
            deviceOrdinal = deviceModel.ordinal();
        }

        public String getErgoID() {
            return ergoID;
        }

        public void setErgoID(String ergoID) {
            this.ergoID = ergoID;
        }
    }
}
