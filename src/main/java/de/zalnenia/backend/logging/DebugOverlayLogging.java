/*
 * Keeps one DebugData snapshot that callers fill through updateData, and on pushToDB writes it to
 * the master database under the node named by ErgoApplication.getErgoID, child "debugOverlay".
 */
package de.zalnenia.backend.logging;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.server.RealtimeDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

public class DebugOverlayLogging {
    DebugData debugData;
    private final SimpleDateFormat formatter;


    public DebugOverlayLogging() {
        this.debugData = new DebugData();
        // Day-first pattern with a 24-hour clock, fixed to the German locale whatever the device
        // settings.
        this.formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.GERMANY);
    }


    /**
     * With no connection this only logs a warning, and a null or empty ergo ID skips the write
     * silently; each successful push replaces the previous value at the same path.
     */
    public void pushToDB() {
        if (ErgoApplication.hasInternetConnection()) {
            FirebaseDatabase database = RealtimeDatabase.getMasterDB();
            String ergoId = ErgoApplication.getErgoID();
            if (ergoId == null) {
                return;
            }
            if (ergoId.equalsIgnoreCase("")) {
                return;
            }
            DatabaseReference ref = database.getReference(ergoId).child("debugOverlay");
            debugData.setTimestampHumanReadable(formatter.format(new Date()));
            ref.setValue(this.debugData);
        } else {
            Timber.w("Attempting push. But no internet");
        }
    }


    /**
     * Returns the live snapshot, not a copy, so values set on it go into the next pushToDB.
     */
    public DebugData updateData() {
        return debugData;
    }

}
