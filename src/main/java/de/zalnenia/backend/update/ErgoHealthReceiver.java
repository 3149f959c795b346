package de.zalnenia.backend.update;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import de.zalnenia.ErgoApplication;

import timber.log.Timber;

/**
 * Answers the Ergo updater's post-install check with a response broadcast.
 */

public class ErgoHealthReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ErgoUpdaterConstants.ACTION_AFTER_UPDATE_CHECK)) {

            // Prepare broadcast intent
            Intent i = new Intent(ErgoUpdaterConstants.ACTION_AFTER_UPDATE_RESPONSE);
            i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

            // Select Ergo updater as package
            i.setComponent(new ComponentName(ErgoUpdaterConstants.UPDATE_PACKAGE_NAME, ErgoUpdaterConstants.UPDATE_PACKAGE_RECEIVER));

            // Send broadcast
            // If no Ergo updater is installed, a try and catch prevents a crash:
            try {
                ErgoApplication.getInstance().sendBroadcast(i);
            } catch (Exception e) {
                Timber.d(Log.getStackTraceString(e));
            }
        }
    }
}
