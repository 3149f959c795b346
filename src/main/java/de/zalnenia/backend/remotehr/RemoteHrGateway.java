package de.zalnenia.backend.remotehr;

import android.os.Handler;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import de.zalnenia.backend.server.RealtimeDatabase;

import timber.log.Timber;

/**
 * Listens to RTDB {@code users/<uid>/remoteHR} in BOTH databases (quick-login and master)
 * and reports remote HR samples through the {@link RawSink} callback. All callbacks are
 * posted onto the caller-supplied handler.
 */
public final class RemoteHrGateway {

    /** Diagnostic-chain tag. */
    private static final String AW = "AW-Diag";

    private static final String COLLECTION_USERS = "users";
    private static final String PATH_REMOTE_HR = "remoteHR";

    private final Handler handler;
    private final RawSink sink;

    private DatabaseReference refQuick, refMaster;
    private ValueEventListener listenerQuick, listenerMaster;

    /**
     * Receives raw remote HR from either database. {@code dbLabel} names the source
     * database. Invoked on the handler passed to the constructor.
     */
    public interface RawSink {
        void onRemoteRaw(int bpm, long timestampMs, String dbLabel);
    }

    public RemoteHrGateway(Handler handler, RawSink sink) {
        this.handler = handler;
        this.sink = sink;
    }

    /** (Re)attach listeners on both databases for this uid. Replaces any existing ones. */
    public void attach(String uid) {
        detach();
        attachOne(RealtimeDatabase.getQuickLoginDatabase(), uid, "quickLogin");
        attachOne(RealtimeDatabase.getMasterDB(), uid, "master");
    }

    /** Attaches the listener of each database that is not attached yet. */
    public void ensureAttached(String uid) {
        if (refQuick != null && listenerQuick != null && refMaster != null && listenerMaster != null) {
            Timber.d("[%s] RemoteHrGateway.ensureAttached: already attached uid=%s", AW, uid);
            return;
        }
        Timber.w("[%s] RemoteHrGateway.ensureAttached (re)attach quick=%b master=%b uid=%s",
                AW, refQuick != null, refMaster != null, uid);
        if (refQuick == null || listenerQuick == null) attachOne(RealtimeDatabase.getQuickLoginDatabase(), uid, "quickLogin");
        if (refMaster == null || listenerMaster == null) attachOne(RealtimeDatabase.getMasterDB(), uid, "master");
    }

    /** Remove listeners (no further sink callbacks). Safe to call repeatedly. */
    public void detach() {
        remove(refQuick, listenerQuick); refQuick = null; listenerQuick = null;
        remove(refMaster, listenerMaster); refMaster = null; listenerMaster = null;
    }

    /**
     * Force an immediate read of BOTH databases; results dispatch through the sink on the
     * handler like the live listener's.
     */
    public void refreshNow(String uid) {
        Timber.i("[%s] RemoteHrGateway.refreshNow uid=%s", AW, uid);
        fetchOnce(RealtimeDatabase.getQuickLoginDatabase(), uid, "quickLogin-refresh");
        fetchOnce(RealtimeDatabase.getMasterDB(), uid, "master-refresh");
    }

    /** True while both database listeners are attached. */
    public boolean isAttached() {
        return refQuick != null && refMaster != null;
    }

    /** One-shot read of remoteHR for one database; dispatch via the same path as the live listener. */
    private void fetchOnce(FirebaseDatabase db, String uid, String dbLabel) {
        try {
            DatabaseReference ref = db.getReference(COLLECTION_USERS)
                    .child(uid).child(PATH_REMOTE_HR);
            ref.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    Timber.i("[%s] refreshRemoteHr get db=%s exists=%b value=%s",
                            AW, dbLabel, snapshot.exists(), snapshot.getValue());
                    dispatch(snapshot, dbLabel);
                }
                @Override
                public void onCancelled(DatabaseError error) {
                    Timber.w(error.toException(), "[%s] refreshRemoteHr get db=%s failed", AW, dbLabel);
                }
            });
        } catch (Exception e) {
            Timber.e(e, "[%s] refreshRemoteHr get db=%s exception", AW, dbLabel);
        }
    }

    private void attachOne(FirebaseDatabase db, String uid, String dbLabel) {
        try {
            DatabaseReference ref = db.getReference(COLLECTION_USERS)
                    .child(uid).child(PATH_REMOTE_HR);
            // VERBOSE: log the exact path this listener watches, in both databases.
            Timber.i("[%s] remoteHR attach db=%s path=users/%s/remoteHR", AW, dbLabel, uid);
            ValueEventListener listener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    Timber.i("[%s] remoteHR LISTENER db=%s fired exists=%b value=%s",
                            AW, dbLabel, snapshot.exists(), snapshot.getValue());
                    dispatch(snapshot, dbLabel);
                }
                @Override
                public void onCancelled(DatabaseError error) {
                    // Permission problems are logged separately from other cancellations.
                    if (error.getCode() == DatabaseError.PERMISSION_DENIED) {
                        Timber.w("[%s] remoteHR db=%s PERMISSION_DENIED (check RTDB rules / uid)", AW, dbLabel);
                    } else {
                        Timber.w(error.toException(), "[%s] remoteHR db=%s listener cancelled", AW, dbLabel);
                    }
                }
            };
            ref.addValueEventListener(listener);
            if ("quickLogin".equals(dbLabel)) { refQuick = ref; listenerQuick = listener; }
            else { refMaster = ref; listenerMaster = listener; }
        } catch (Exception e) {
            Timber.e(e, "[%s] failed to attach remoteHR db=%s", AW, dbLabel);
        }
    }

    /** Parse one snapshot and post the raw sample to the sink on the handler. */
    private void dispatch(DataSnapshot snap, String dbLabel) {
        handler.post(() -> {
            if (!snap.exists()) {
                Timber.d("[%s] remoteHR db=%s: no data yet", AW, dbLabel);
                return;
            }
            long tsMs = readTimestampMs(snap);
            int bpm = readBpm(snap.child("value").getValue());
            if (tsMs < 0) return;
            if (bpm < 0 || bpm > 300) return;
            sink.onRemoteRaw(bpm, tsMs, dbLabel);
        });
    }

    private static void remove(DatabaseReference ref, ValueEventListener listener) {
        if (ref == null || listener == null) return;
        try { ref.removeEventListener(listener); } catch (Exception ignored) { /* best-effort */ }
    }

    /** Epoch-millis of the sample; values below 10^12 are treated as epoch seconds. */
    private static long readTimestampMs(DataSnapshot snap) {
        Object raw = snap.child("timestamp").getValue();
        if (raw instanceof Number) {
            long v = ((Number) raw).longValue();
            return v < 1000000000000L ? v * 1000L : v;
        }
        return -1L;
    }

    private static int readBpm(Object val) {
        if (val == null) return -1;
        if (val instanceof Number) return ((Number) val).intValue();
        try { return Integer.parseInt(String.valueOf(val)); } catch (NumberFormatException e) { return -1; }
    }
}
