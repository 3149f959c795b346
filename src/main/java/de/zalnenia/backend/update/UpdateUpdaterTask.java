package de.zalnenia.backend.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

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
    private final Context context;
    private static boolean UPDATING = false;
    private boolean owner = false;

    /**
     * Copy the updater apk in the internal storage to the app's own files folder, which no other
     * app can write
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
        context = ctx.getApplicationContext();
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
        // From N on the installer reads the private file through the FileProvider's read grant.
        Uri apk = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, "de.zalnenia.fileprovider", fileLoc) : Uri.fromFile(fileLoc);
        Timber.wtf(apk + " and the string is " + fileLoc.getAbsolutePath());
        intent.setDataAndType(apk, "application/vnd.android.package-archive");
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
            file = new File(context.getFilesDir(), "app-release.apk");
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
            // Before N the installer opens the file:// path itself.
            file.setReadable(true, false);

            // Wait for the write to be completed.
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                Timber.e(e);
            }

            Timber.wtf("Waiting done");
            // Check if copy succeeded
            File check = new File(context.getFilesDir(), "app-release.apk");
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
