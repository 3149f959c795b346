package de.zalnenia.backend.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import de.zalnenia.ErgoApplication;

import java.io.File;
import java.io.InputStream;

import timber.log.Timber;

public class InstallPackageTask extends AsyncTask<Void, Void, File> {
    private static final String TAG = "InstallPackageTask";
    private InputStream in;


    /**
     * Open the Google Play Service package from the assets
     *
     * @param ctx - the application context
     */
    public InstallPackageTask(Context ctx) {

        // Check which google play service apk to install, based on Android version
        String gps = "apks/google-play-services";
        int sdk = Build.VERSION.SDK_INT;

        // Older than Android 5.1
        if (sdk < Build.VERSION_CODES.LOLLIPOP_MR1) {
            gps += "-11-0-56-038-156935310.apk";
        }

        // Android 5.1 or newer
        else if (sdk >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            gps += "-11-5-9arm_64.apk";
        }
        try {
            boolean fileFound=false;
            for (String nameToCheck:ctx.getAssets().list("apks/")){
                if (gps.substring(gps.indexOf("/") + 1).equals(nameToCheck)){
                    fileFound=true;
                    break;
                }
            }
            if(!fileFound)
                return;
        } catch (Exception e) {
            return;
        }


        // Try to read the apk from assets
        try {
            in = ctx.getAssets().open(gps);
        } catch (Exception e) {
            Timber.d("Failed to open the play apk stream");
        }
    }

    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     * Start install intent
     */
    @Override
    protected void onPostExecute(File fileLoc) {
        // Check if no file was provided
        if (fileLoc == null) {
            return;
        }
        // Start the install intent
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(fileLoc), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);      // Start in a new task
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);     // Read perm.

        // Unlock screen
        ErgoApplication.unlockDevice();
        if (ErgoApplication.getInstance() != null)
            ErgoApplication.getInstance().startActivity(intent);
    }

    @Override
    protected File doInBackground(Void... params) {
        if (in != null) {
            try {
                in.close();
            } catch (Exception e) {
                Timber.d("Failed to close the play apk stream");
            }
        }
        return null;
    }
}
