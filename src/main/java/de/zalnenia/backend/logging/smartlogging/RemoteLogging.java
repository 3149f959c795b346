package de.zalnenia.backend.logging.smartlogging;

import android.util.Log;

import com.google.firebase.database.ServerValue;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.persistence.RemoteLoggingStorage;
import de.zalnenia.backend.server.RealtimeDatabase;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Remote log of this ergo, written to its node in the realtime database ({@code <ergoId>/remoteLogging}).
 * Lines are sent while real time logging is switched on and its deadline has not passed;
 * a manual support upload is sent regardless.
 */
public class RemoteLogging {

    private RemoteLogging() {
    }

    public static void log(int priority, String tag, String msg, Throwable t) {
        if (!RemoteLoggingStorage.isRemoteLoggingEnabled())
            return;
        if (System.currentTimeMillis() > RemoteLoggingStorage.getTimeInFutureMillis())
            return;
        if (t != null)
            msg = msg + "\n" + Log.getStackTraceString(t);
        send(priority, tag, msg);
    }

    /**
     * @return whether the line was handed to the database
     */
    public static boolean logManualSupportUpload(int priority, String tag, String msg) {
        return send(priority, tag, msg);
    }

    private static boolean send(int priority, String tag, String msg) {
        String ergoId = ErgoApplication.getErgoID();
        if (ergoId == null || ergoId.isEmpty())
            return false;
        try {
            Map<String, Object> entry = new HashMap<>();
            entry.put("time", ServerValue.TIMESTAMP);
            entry.put("level", priority);
            entry.put("tag", tag);
            entry.put("msg", msg);
            RealtimeDatabase.getMasterDB().getReference(ergoId).child("remoteLogging").push().setValue(entry);
            return true;
        } catch (Exception e) {
            Timber.w(e, "remote log failed");
            return false;
        }
    }
}
