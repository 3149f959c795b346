package de.zalnenia.backend.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import de.zalnenia.DeviceHelper;
import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.tools.Tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import timber.log.Timber;

/*
 * This Task is used to update the updater via the internal storage.
 * TODO: Check if internal file is actually an APK
 */
public class UpdateUpdaterTask extends AsyncTask<Void, Void, File> {
    private static final String TAG = "Updater";

    InputStream in;
    private static boolean UPDATING = false;
    private boolean owner = false;

    /**
     * Copy the updater apk in the internal storage to the update folder
     *
     * @param ctx  - the application context
     * @param name - the filename of the apk (in the internal storage)
     */
    public UpdateUpdaterTask(Context ctx, String name) throws FileNotFoundException {

        // Check if we got a context and a filename
        if (ctx == null || name == null) {
            throw new FileNotFoundException("Context or path is null");
        }

        if (name.equalsIgnoreCase("")) {
            throw new FileNotFoundException("Path is empty");
        }

        // Try to read the apk from the internal storage
        in = ctx.openFileInput(name);
    }

    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     * Start install intent
     */
    @Override
    protected void onPostExecute(File fileLoc) {
        synchronized (UpdateUpdaterTask.class) {
            if (owner) UPDATING = false;
        }

        // Check if no file could be copied
        if (fileLoc == null) {
            Timber.e("Update failed due to copy issues");
            return;
        }

        // Start the install intent
        Timber.d("Trying to start the update");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Timber.wtf(Uri.fromFile(fileLoc) + " and the string is " + fileLoc.getAbsolutePath());
        intent.setDataAndType(Uri.fromFile(fileLoc), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);      // Start in a new task
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);     // Read perm.

        // Unlock screen
        ErgoApplication.unlockDevice();
        if (ErgoApplication.getInstance() != null)
            ErgoApplication.getInstance().startActivity(intent);
    }

    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     * Write the input stream to a file
     */
    @Override
    protected File doInBackground(Void... params) {
        File file = null;
        OutputStream out = null;

        // This makes sure that only one update thread is spawned
        synchronized (UpdateUpdaterTask.class) {
            if (UPDATING) {
                Tools.closeQuietly(in);
                return null;
            } else {
                UPDATING = true;
                owner = true;
            }
        }

        try {
            // Try to create a output stream for our new file.
            file = new File(DeviceHelper.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "app-release.apk");
            file.createNewFile();
            out = new FileOutputStream(file);

            // Copy all bytes
            byte[] buf = new byte[2048];
            int cntr;
            Timber.wtf("Copying loop");
            while ((cntr = in.read(buf)) > 0) {
                out.write(buf, 0, cntr);
            }
            out.flush();
            Timber.wtf("Copying done");

            // Wait for the write to be completed.
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                Timber.e(e);
            }

            Timber.wtf("Waiting done");
            // Check if copy succeeded
            File check = new File(DeviceHelper.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "app-release.apk");
            if (!check.exists()) {
                Timber.wtf("Copy failed");
                return null;
            }
        } catch (Exception e) {
            Timber.d(Log.getStackTraceString(e));
            file = null;
        } finally {
            // Free the streams
            Tools.closeQuietly(out);
            Tools.closeQuietly(in);
        }
        return file;
    }
}
