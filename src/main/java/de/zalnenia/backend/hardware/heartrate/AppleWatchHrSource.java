/*
 * Turns heart-rate samples from a remote gateway and a per-user Firestore config document into
 * phase, BPM and availability callbacks on an HrSource sink. onUserSignedIn attaches a config
 * snapshot listener, whose callbacks are posted to a private handler thread, and attaches the
 * gateway, which reports samples to onRemoteRaw. connectItem writes a sync-workout request, then
 * either goes CONNECTED from a cached sample or waits in CONNECTING under a 60 s timeout. Timers
 * on the same handler flag stale data after 15 s, give up after a further 45 s, and withdraw the
 * request after 30 s of silence. disconnect and sign-out cancel those timers and reset the cached
 * state.
 */
package de.zalnenia.backend.hardware.heartrate;

import android.os.Handler;
import android.os.HandlerThread;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;

import de.zalnenia.R;
import de.zalnenia.backend.remotehr.AppleWatchErrorLogHandler;
import de.zalnenia.backend.remotehr.AppleWatchState;
import de.zalnenia.backend.remotehr.AppleWatchUserState;
import de.zalnenia.backend.remotehr.RemoteHrGateway;
import de.zalnenia.backend.usermanagement.UserSignOutService;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import timber.log.Timber;

/**
 * Apple Watch as {@link HrSource} — promoted-display model.
 *
 * <p>Inactive (no user gesture): phase {@link HrPhase#DISCONNECTED}, items for UI populate, BPM -1.
 * Active (UI tap or auto-connect): phase promotes to {@link HrPhase#CONNECTED} after gates pass,
 * then any fresh {@code remoteHR} sample updates the BPM / phase directly. If
 * {@code _shouldStartSyncWorkout} clears, or when {@code isAppleWatchActive} goes false, demote.</p>
 */
public final class AppleWatchHrSource implements HrSource {

    /**
     * Source id passed with every sink callback and used as the item's source id in
     * getCurrentItems.
     */
    public static final String ID = "apple_watch";
    /**
     * Maximum age for a sample to count as fresh; used for item reachability, the connect fast
     * path, the stale check and staleAfterMs.
     */
    private static final long STALE_THRESHOLD_MS           = 15_000L;
    /**
     * How long CONNECTING may last before the timeout withdraws the sync request and reports
     * ERROR/TIMEOUT.
     */
    private static final long CONNECT_TIMEOUT_MS           = 60_000L;
    /**
     * Delay after the stale error before the lost check runs, so with no new samples DISCONNECTED
     * follows about 15 + 45 = 60 s after the last fresh one.
     */
    private static final long LOST_GRACE_AFTER_STALE_MS    = 45_000L;
    /** A cached sample younger than this counts as recently fresh on connect. */
    private static final long RECENTLY_FRESH_WINDOW_MS     = 300_000L;
    /**
     * Thirty seconds since the later of the last fresh sample and the sync request clears
     * shouldStartSyncWorkout.
     */
    private static final long SYNC_WORKOUT_CLEAR_SILENCE_MS = 30_000L;

    /**
     * TAG prefixes warnings and stale or lost traces; AW prefixes the diagnostic trace lines.
     */
    private static final String TAG = "AppleWatchHrSource";
    /** Verbose pairing/promotion trace for empty-states debugging (grep {@code [AW-Diag]}). */
    private static final String AW  = "AW-Diag";

    /**
     * Together these form the Firestore path users/{uid}/config/apple that attachPassiveListeners
     * listens to.
     */
    private static final String COLLECTION_USERS  = "users";
    private static final String COLLECTION_CONFIG = "config";
    private static final String DOC_APPLE         = "apple";

    /**
     * Started in the constructor; its looper backs the handler that runs every timer and every
     * config callback.
     */
    private final HandlerThread workThreadOwner;
    private final Handler handler;
    /**
     * Posts work onto the handler, so Firestore snapshot callbacks run on the work thread in order
     * with the timers.
     */
    private final Executor callbackExecutor;

    /**
     * Built with the handler and onRemoteRaw as the sample callback; attach, ensureAttached,
     * refreshNow and detach are driven from here.
     */
    private final RemoteHrGateway remoteHr;

    private final HrSourceMeta meta;
    /**
     * May be null; every use copies it into a local first and skips the callback when absent.
     */
    private HrSourceSink sink;

    // User / token / activation state.
    private volatile String userId;
    /**
     * Set from each config snapshot and cleared on listener error or sign-out; without it, items
     * are empty and connectItem fails with SOURCE_NOT_CONFIGURED.
     */
    private volatile boolean hasToken             = false;
    private volatile boolean isWatchActive        = false;
    /**
     * Only consulted by canConnect.
     */
    private volatile boolean hideBecauseTooOld    = false;
    // First config snapshot after attach gets special handling.
    private boolean isFirstConfigFire             = true;
    /**
     * Previous snapshot's active flag for edge detection; reset to false on attach and detach, so
     * a watch already active in the first snapshot counts as newly active.
     */
    private volatile boolean prevIsWatchActive    = false;

    // Cached for debug / connect fast-path.
    private volatile HrPhase phase                = HrPhase.DISCONNECTED;
    /**
     * -1 means no sample yet; set even by the baseline sample, while lastFreshTimestampMs stays -1
     * until a live one.
     */
    private volatile int latestBpm                = -1;
    /**
     * Local receipt time of the last live sample, not the sample's own timestamp; all age checks
     * measure against the local clock.
     */
    private volatile long lastFreshTimestampMs    = -1L;

    // Suppress duplicate DB events; the first sample after attach is only a baseline.
    private volatile long lastProcessedRemoteTimestampMs = -1L;

    // True while the watch is shown as the active source.
    private volatile boolean isPromotedToDisplay  = false;

    // Time of the last _shouldStartSyncWorkout=true write — silence anchor unless a later HR sample came.
    private volatile long lastPushWriteAtMs       = 0L;
    // True while our last write was active; only then may RTDB silence clear sync.
    private volatile boolean shouldStartSyncWorkoutRequested = false;

    /**
     * Kept as one field so removeCallbacks finds the same instance that postDelayed queued.
     */
    private final Runnable syncWorkoutSilenceClearRunnable = this::handleSyncWorkoutSilenceClear;

    /**
     * Runs once the grace period after a stale error ends; a sample received meanwhile makes the
     * age at most 15 s and it returns. Promotion and cached BPM stay, so a later sample re-emits
     * CONNECTED through onRemoteRaw.
     */
    private final Runnable lostCheckRunnable = () -> {
        if (!isPromotedToDisplay) return;
        long ageMs = System.currentTimeMillis() - lastFreshTimestampMs;
        if (ageMs <= STALE_THRESHOLD_MS) return;
        Timber.w("[%s] lost: lastFresh=%d ms ago — giving up", TAG, ageMs);
        emitPhase(HrPhase.DISCONNECTED, null);
    };

    /**
     * Queued by armStaleCheck 15 s after each live sample; every new sample replaces the pending
     * one.
     */
    private final Runnable staleCheckRunnable = this::handleStaleCheck;

    /**
     * Acts only while still CONNECTING, so a timeout that fires after a sample promoted the phase
     * does nothing.
     */
    private final Runnable connectTimeoutRunnable = () -> {
        if (phase != HrPhase.CONNECTING) return;
        Timber.w("[%s] connect TIMEOUT after %d ms — no remoteHR sample", AW, CONNECT_TIMEOUT_MS);
        dumpState("connect-timeout");
        writeShouldStartSyncWorkout(false);
        isPromotedToDisplay = false;
        emitPhase(HrPhase.ERROR, HrError.TIMEOUT);
    };

    private ListenerRegistration configReg;

    /**
     * The thread must be started before getLooper, since its looper exists only once it runs.
     */
    public AppleWatchHrSource() {
        workThreadOwner = new HandlerThread("AppleWatchHrThread");
        workThreadOwner.start();
        handler = new Handler(workThreadOwner.getLooper());
        callbackExecutor = handler::post;

        remoteHr = new RemoteHrGateway(handler, this::onRemoteRaw);

        meta = new HrSourceMeta("Apple Watch", R.drawable.heart_connected, false);
    }

    @Override public String id()                         { return ID; }
    @Override public HrSourceMeta meta()                 { return meta; }
    /**
     * Fixed priority of 1 for the sink's ordering of sources.
     */
    @Override public int priority()                      { return 1; }
    @Override public long staleAfterMs()                 { return STALE_THRESHOLD_MS; }

    @Override
    public List<HrConnectableItem> getCurrentItems() {
        // No user or no token yields no items at all; the sink is nudged to re-read after every
        // config snapshot.
        if (userId == null || !hasToken) {
            Timber.i("[%s] AppleWatchHrSource.getCurrentItems: EMPTY — userId=%s hasToken=%b hideTooOld=%b",
                    AW, userId, hasToken, hideBecauseTooOld);
            return Collections.emptyList();
        }
        // Example: last live sample 10 s ago gives reachable true, 20 s ago false; after only a
        // baseline sample lastFreshTimestampMs is -1, the age is huge, and the item is listed but
        // unreachable.
        boolean reachable = latestBpm >= 0
                && (System.currentTimeMillis() - lastFreshTimestampMs) <= STALE_THRESHOLD_MS;
        Timber.i("[%s] AppleWatchHrSource.getCurrentItems: RETURN watch item — uid=%s reachable=%b latestBpm=%d isWatchActive=%b",
                AW, userId, reachable, latestBpm, isWatchActive);
        return Collections.singletonList(new HrConnectableItem(
                ID, "watch", meta.displayName, meta.iconRes, reachable));
    }

    @Override
    public void setSink(HrSourceSink s)                  { sink = s; }
    // The watch has no discovery phase.
    @Override public void startDiscovery()               { /* no-op */ }
    @Override public void stopDiscovery()                { /* no-op */ }

    @Override
    public void connectItem(String itemId) {
        Timber.i("[%s] connectItem START itemId=%s", AW, itemId);
        dumpState("connectItem-enter");
        if (userId == null || !hasToken) {
            Timber.w("[%s] connectItem ABORT: userId=%s hasToken=%b", AW, userId, hasToken);
            emitPhase(HrPhase.ERROR, HrError.SOURCE_NOT_CONFIGURED);
            return;
        }
        // Makes sure the gateway is attached so samples produced by the requested sync reach
        // onRemoteRaw.
        remoteHr.ensureAttached(userId);
        // Promoted before the write, so samples arriving from here on go to the sink as values
        // instead of only self-ready.
        isPromotedToDisplay = true;
        writeShouldStartSyncWorkout(true);
        lastPushWriteAtMs = System.currentTimeMillis();
        Timber.i("[%s] connectItem: wrote shouldStartSyncWorkout=true uid=%s watchActive=%b",
                AW, userId, isWatchActive);
        if (isWatchActive) {
            // Watch already active: reuse the shared path that goes CONNECTED from a usable cached
            // sample or refreshes and waits.
            beginPulseSyncFromWatchActive("connectItem");
        } else {
            long now = System.currentTimeMillis();
            // Long.MAX_VALUE when no live sample exists, so both age tests below fail.
            long ageMs = lastFreshTimestampMs > 0L ? now - lastFreshTimestampMs : Long.MAX_VALUE;
            if (latestBpm >= 0 && ageMs <= STALE_THRESHOLD_MS) {
                emitPhase(HrPhase.CONNECTED, null);
            } else if (latestBpm >= 0 && ageMs <= RECENTLY_FRESH_WINDOW_MS) {
                Timber.i("[%s] connect: recently-fresh (age=%d ms) — skipping push", TAG, ageMs);
                emitPhase(HrPhase.CONNECTING, null);
                // Removing first leaves at most one pending timeout after repeated connects.
                handler.removeCallbacks(connectTimeoutRunnable);
                handler.postDelayed(connectTimeoutRunnable, CONNECT_TIMEOUT_MS);
            } else {
                Timber.i("[%s] connectItem: watch not active yet — waiting for remoteHR / isAppleWatchActive", AW);
                emitPhase(HrPhase.CONNECTING, null);
                handler.removeCallbacks(connectTimeoutRunnable);
                handler.postDelayed(connectTimeoutRunnable, CONNECT_TIMEOUT_MS);
            }
        }
    }

    /**
     * Not promoted means the auto-connect path: only tell the sink the watch is ready and let it
     * decide whether to connect.
     */
    private void beginPulseSyncFromWatchActive(String why) {
        if (!hasToken || userId == null) return;
        Timber.i("[%s] beginPulseSyncFromWatchActive reason=%s promoted=%b", AW, why, isPromotedToDisplay);
        if (!isPromotedToDisplay) {
            // Auto-connect only (UI path promotes/writes in connectItem first).
            HrSourceSink s = sink;
            if (s != null) s.onSourceSelfReady(ID, "watch");
            return;
        }
        promoteToConnectedIfFreshSample(why);
    }

    // Go CONNECTED from a usable cached sample; otherwise refresh remoteHR and wait for the next sample.
    private void promoteToConnectedIfFreshSample(String why) {
        long now = System.currentTimeMillis();
        long ageMs = lastFreshTimestampMs > 0L ? now - lastFreshTimestampMs : Long.MAX_VALUE;
        if (latestBpm >= 0 && ageMs <= STALE_THRESHOLD_MS) {
            promoteConnectedFromCache(why, latestBpm, ageMs);
            return;
        }
        // Watch is active — show last known HR without waiting for a new sample.
        if (latestBpm >= 0 && isWatchActive && ageMs <= RECENTLY_FRESH_WINDOW_MS) {
            promoteConnectedFromCache(why, latestBpm, ageMs);
            return;
        }
        // Ask the gateway for a one-shot remoteHR read.
        refreshRemoteHrNow(why);
        // remoteHR refresh only — CONNECTING until the next real sample (onRemoteRaw promotes).
        if (phase != HrPhase.CONNECTED) {
            Timber.i("[%s] %s: watch active, waiting remoteHR (cachedBpm=%d ageMs=%d)",
                    AW, why, latestBpm, ageMs);
            emitPhase(HrPhase.CONNECTING, null);
            handler.removeCallbacks(connectTimeoutRunnable);
            handler.postDelayed(connectTimeoutRunnable, CONNECT_TIMEOUT_MS);
        }
    }

    /**
     * Pushes the cached value stamped with its receipt time. Example: sample 10 s old arms the
     * silence clear for 20 s from now; the handler then measures from the later of that sample and
     * the push write.
     */
    private void promoteConnectedFromCache(String why, int bpm, long ageMs) {
        Timber.i("[%s] %s: CONNECTED from cache bpm=%d ageMs=%d", AW, why, bpm, ageMs);
        // The silence clear is armed from the sample time; the handler then measures from the
        // later of that sample and the sync request.
        long tsForMeta = lastFreshTimestampMs > 0L ? lastFreshTimestampMs : System.currentTimeMillis();
        HrSourceSink s = sink;
        if (s != null) s.onSourceValue(ID, bpm, tsForMeta);
        emitPhase(HrPhase.CONNECTED, null);
        handler.removeCallbacks(connectTimeoutRunnable);
        armSyncWorkoutSilenceClear(tsForMeta);
    }

    /**
     * Without a signed-in user no refresh is asked for.
     */
    private void refreshRemoteHrNow(String why) {
        String uid = userId;
        if (uid == null) return;
        Timber.i("[%s] refreshRemoteHrNow reason=%s", AW, why);
        remoteHr.refreshNow(uid);
    }

    @Override
    public void disconnect() {
        if (userId != null) writeShouldStartSyncWorkout(false);
        demoteBecauseWatchInactive("user-disconnect");
    }

    /**
     * Clears the cached sample and the dedup timestamp, so the next sample is treated as a
     * baseline again, and cancels all four timers. DISCONNECTED is emitted only on a phase change,
     * but connection-lost is always reported.
     */
    private void demoteBecauseWatchInactive(String why) {
        Timber.i("[%s] demoteBecauseWatchInactive reason=%s promoted=%b phase=%s", AW, why, isPromotedToDisplay, phase);
        isPromotedToDisplay = false;
        latestBpm = -1;
        lastFreshTimestampMs = -1L;
        lastProcessedRemoteTimestampMs = -1L;
        handler.removeCallbacks(staleCheckRunnable);
        handler.removeCallbacks(lostCheckRunnable);
        handler.removeCallbacks(connectTimeoutRunnable);
        handler.removeCallbacks(syncWorkoutSilenceClearRunnable);
        if (phase != HrPhase.DISCONNECTED) emitPhase(HrPhase.DISCONNECTED, null);
        HrSourceSink s = sink;
        if (s != null) s.onSourceConnectionLost(ID);
    }

    @Override
    public void onUserSignedIn(String uid) {
        Timber.i("[%s] onUserSignedIn uid=%s", AW, uid);
        // userId is set before attaching, which also sets it, so writers and refreshes can use it
        // right away.
        this.userId = uid;
        attachPassiveListeners(uid);
        dumpState("onUserSignedIn-done");
    }

    @Override
    public void onUserSignedOut() {
        Timber.i("[%s] onUserSignedOut", AW);
        // Demotes while userId is still set; the token clear needs userId, which is nulled only
        // afterwards, after which the sync writer and refresh do nothing.
        if (isPromotedToDisplay) demoteBecauseWatchInactive("user-sign-out");
        if (userId != null) new UserSignOutService().clearTokenOnUserSignOut(userId);
        detachPassiveListeners();
        AppleWatchErrorLogHandler.INSTANCE.reset();
        userId = null;
        hasToken = false;
        isWatchActive = false;
        hideBecauseTooOld = false;
        latestBpm = -1;
        lastFreshTimestampMs = -1L;
        lastProcessedRemoteTimestampMs = -1L;
        prevIsWatchActive = false;
    }

    /** Live snapshot for tailing logs — paste the most recent `[AW-Diag] STATE` line when reporting empty states. */
    private void dumpState(String where) {
        // One line with every flag that decides whether items are listed or the phase can promote.
        Timber.i("[%s] STATE [%s] uid=%s hasToken=%b watchActive=%b promoted=%b phase=%s "
                        + "latestBpm=%d lastFreshMs=%d sink=%b rtdbAttached=%b configReg=%b",
                AW, where, userId, hasToken, isWatchActive, isPromotedToDisplay, phase,
                latestBpm, lastFreshTimestampMs, sink != null,
                remoteHr.isAttached(), configReg != null);
    }

    private void attachPassiveListeners(String uid) {
        Timber.i("[%s] attachPassiveListeners uid=%s rtdbQuickUrl=%s rtdbMaster=default",
                AW, uid, "https://hr-quicklogins.example/");
        // Detaching first means a repeated sign-in never leaves two config listeners or a double
        // gateway attachment.
        detachPassiveListeners();
        prevIsWatchActive = false;
        this.userId = uid;

        // Config doc: update token / active / hide flags from Firestore snapshots.
        configReg = FirebaseFirestore.getInstance()
                .collection(COLLECTION_USERS).document(uid)
                .collection(COLLECTION_CONFIG).document(DOC_APPLE)
                .addSnapshotListener(callbackExecutor, (snap, e) -> {
                    // On any listener error the flags are cleared, so after the nudge below the
                    // item list empties and canConnect returns false.
                    if (e != null) {
                        // Permission-denied here is an expected side-effect of sign-out.
                        if (isExpectedPermissionDenied(e)) {
                            Timber.d("[%s] config/apple listener cancelled (perm-denied, expected after sign-out)", TAG);
                        } else {
                            Timber.w(e, "[%s] config/apple listener error", TAG);
                        }
                        hasToken = false;
                        isWatchActive = false;
                        hideBecauseTooOld = false;
                    } else {
                        // Snapshot parsing and error-log handling are delegated; this callback
                        // only reacts to the parsed flags.
                        AppleWatchState s = AppleWatchUserState.INSTANCE.fromSnapshot(uid, snap);
                        AppleWatchErrorLogHandler.INSTANCE.handleSnapshot(uid, snap);
                        hasToken = s.getHasAppleWatchPushToken();
                        isWatchActive = s.isAppleWatchActive();
                        hideBecauseTooOld = s.getHideBecauseTooOld();
                        boolean serverShouldStart = s.getShouldStartSyncWorkout();

                        // Example: previous false and now true gives becameActive; both edges can
                        // never be true together.
                        boolean becameActive   = isWatchActive && !prevIsWatchActive;
                        boolean becameInactive = !isWatchActive && prevIsWatchActive;
                        prevIsWatchActive = isWatchActive;

                        // Inactive edge: withdraw the sync request and drop the display before
                        // anything else.
                        if (becameInactive) {
                            Timber.i("[%s] Firestore isAppleWatchActive false — stop sync", AW);
                            writeShouldStartSyncWorkout(false);
                            demoteBecauseWatchInactive("firestore-inactive");
                        }
                        // Newly active goes through beginPulseSync; still active with the server
                        // flag set, promoted but not yet connected, retries the cached-sample
                        // promotion.
                        if (isWatchActive && hasToken) {
                            if (becameActive) {
                                beginPulseSyncFromWatchActive("firestore-active");
                            } else if (serverShouldStart && isPromotedToDisplay && phase != HrPhase.CONNECTED) {
                                promoteToConnectedIfFreshSample("firestore-still-active");
                            }
                        }

                        // First snapshot after attach: re-assert a pending sync request and announce availability.
                        boolean isFirst = isFirstConfigFire;
                        // First snapshot with a token but no active watch: a server-side request
                        // still set is rewritten, which re-arms the silence anchor and starts a
                        // connect timeout that only acts while CONNECTING.
                        isFirstConfigFire = false;
                        if (isFirst && hasToken && !isWatchActive) {
                            if (serverShouldStart) {
                                writeShouldStartSyncWorkout(true);
                                handler.removeCallbacks(connectTimeoutRunnable);
                                handler.postDelayed(connectTimeoutRunnable, CONNECT_TIMEOUT_MS);
                            }
                            HrSourceSink firstSink = sink;
                            if (firstSink != null) firstSink.onSourceBecameAvailable(ID);
                        }
                    }
                    // Always nudge controller so getCurrentItems() re-reads.
                    HrSourceSink itemsSink = sink;
                    // Runs after both the success and the error branch.
                    if (itemsSink != null) itemsSink.onSourceItemsChanged(ID);
                });

        // The gateway attaches after the config listener is registered; its first sample becomes
        // the baseline.
        remoteHr.attach(uid);
    }

    private void detachPassiveListeners() {
        ListenerRegistration reg = configReg;
        if (reg != null) { reg.remove(); configReg = null; }
        // Resetting first-fire here lets the next attach re-run the first-snapshot handling.
        remoteHr.detach();
        prevIsWatchActive = false;
        isFirstConfigFire = true;
    }

    private void onRemoteRaw(int bpmU, long tsMs, String dbLabel) {
        long now = System.currentTimeMillis();
        Timber.i("[%s] remoteHR db=%s parsed bpm=%d ts=%d promoted=%b phase=%s",
                AW, dbLabel, bpmU, tsMs, isPromotedToDisplay, phase);
        // Drops exact repeats only: same timestamp and same BPM. Example: ts=1000 bpm=70 sets the
        // baseline, a repeat is dropped, ts=6000 bpm=72 counts as live.
        if (tsMs == lastProcessedRemoteTimestampMs && bpmU == latestBpm) return;
        boolean isInitialBaseline = lastProcessedRemoteTimestampMs < 0L;
        lastProcessedRemoteTimestampMs = tsMs;
        latestBpm = bpmU;

        // First sample after attach only seeds the baseline; it may be a leftover reading.
        if (isInitialBaseline) {
            Timber.i("[%s] remoteHR db=%s baseline (ts=%d bpm=%d) -- awaiting next live sample",
                    AW, dbLabel, tsMs, bpmU);
            return;
        }

        // Live sample: refresh the receipt time, restart the 15 s stale check and the 30 s silence
        // clear, and cancel a pending lost check.
        lastFreshTimestampMs = now;
        armStaleCheck(now);
        armSyncWorkoutSilenceClear(now);
        handler.removeCallbacks(lostCheckRunnable);

        // Auto-promote on a live sample while a sync is requested.
        if (!isPromotedToDisplay && isWatchActive && hasToken && shouldStartSyncWorkoutRequested) {
            isPromotedToDisplay = true;
            Timber.i("[%s] remoteHR db=%s auto-promote (live sample bpm=%d)", AW, dbLabel, bpmU);
            HrSourceSink s = sink;
            if (s != null) s.onSourceSelfReady(ID, "watch");
        }

        Timber.i("[%s] remoteHR FRESH db=%s bpm=%d -> UI", AW, dbLabel, bpmU);
        if (isPromotedToDisplay) {
            HrSourceSink s = sink;
            if (s != null) {
                s.onSourceValue(ID, bpmU, now);
                Timber.i("[%s] remoteHR -> sink bpm=%d (phase=%s)", AW, bpmU, phase);
            }
            // The first live sample while promoted turns CONNECTING or a stale ERROR back into
            // CONNECTED and stops the timeout.
            if (phase != HrPhase.CONNECTED) {
                emitPhase(HrPhase.CONNECTED, null);
                handler.removeCallbacks(connectTimeoutRunnable);
            }
        } else {
            // Not promoted — advertise the watch as ready.
            HrSourceSink s = sink;
            if (s != null) s.onSourceSelfReady(ID, "watch");
        }
    }

    private void armStaleCheck(long sampleTsMs) {
        handler.removeCallbacks(staleCheckRunnable);
        // Example: sampleTsMs equal to now gives 15000 ms; a past deadline clamps to 0 and runs at
        // once.
        long delay = sampleTsMs + STALE_THRESHOLD_MS - System.currentTimeMillis();
        handler.postDelayed(staleCheckRunnable, Math.max(0L, delay));
    }

    private void armSyncWorkoutSilenceClear(long freshTsMs) {
        // No timer without an active request; example: freshTsMs 10 s ago gives a 20 s delay.
        if (!shouldStartSyncWorkoutRequested) return;
        handler.removeCallbacks(syncWorkoutSilenceClearRunnable);
        long delay = (freshTsMs + SYNC_WORKOUT_CLEAR_SILENCE_MS) - System.currentTimeMillis();
        handler.postDelayed(syncWorkoutSilenceClearRunnable, Math.max(0L, delay));
    }

    private void handleSyncWorkoutSilenceClear() {
        if (!shouldStartSyncWorkoutRequested) return;
        // The later of the last fresh sample and the push-write time is the reference.
        long refTs = Math.max(lastFreshTimestampMs, lastPushWriteAtMs);
        // Neither a sample nor a write yet, so there is no anchor and nothing is cleared.
        if (refTs <= 0L) return;
        long silenceMs = System.currentTimeMillis() - refTs;
        if (silenceMs < SYNC_WORKOUT_CLEAR_SILENCE_MS) {
            armSyncWorkoutSilenceClear(refTs);
            return;
        }
        Timber.i("[%s] no Watch HR for %d ms — clearing shouldStartSyncWorkout", AW, silenceMs);
        writeShouldStartSyncWorkout(false);
        if (isPromotedToDisplay) demoteBecauseWatchInactive("sync-silence");
    }

    private void handleStaleCheck() {
        // Only promoted sources report staleness; the source stays promoted and the lost check
        // gets the final say.
        if (!isPromotedToDisplay) return;
        long ageMs = System.currentTimeMillis() - lastFreshTimestampMs;
        if (ageMs > STALE_THRESHOLD_MS) {
            Timber.w("[%s] stale: lastFresh=%d ms ago", TAG, ageMs);
            emitPhase(HrPhase.ERROR, HrError.STALE_DATA);
            // Give one more window for samples to resume.
            handler.removeCallbacks(lostCheckRunnable);
            handler.postDelayed(lostCheckRunnable, LOST_GRACE_AFTER_STALE_MS);
        }
    }

    private void writeShouldStartSyncWorkout(boolean active) {
        String uid = userId;
        // Without a user neither the flag nor Firestore changes.
        if (uid == null) return;
        // Set before arming, since armSyncWorkoutSilenceClear returns early while this is false.
        shouldStartSyncWorkoutRequested = active;
        if (active) {
            long anchorMs = System.currentTimeMillis();
            // The write time becomes the silence anchor.
            lastPushWriteAtMs = anchorMs;
            armSyncWorkoutSilenceClear(anchorMs);
        } else {
            // Withdrawing the request also cancels a pending silence clear.
            handler.removeCallbacks(syncWorkoutSilenceClearRunnable);
        }
        AppleWatchUserState.INSTANCE.setShouldStartSyncWorkout(uid, active);
    }

    private void emitPhase(HrPhase to, HrError err) {
        // The cached phase changes even when no sink is set, so later phase checks still see it.
        HrPhase from = phase;
        phase = to;
        Timber.i("[%s] emitPhase %s → %s err=%s promoted=%b bpm=%d sink=%b",
                AW, from, to, err, isPromotedToDisplay, latestBpm, sink != null);
        HrSourceSink s = sink;
        if (s != null) s.onSourcePhase(ID, to, err);
        else Timber.w("[%s] emitPhase: sink is NULL — controller will not see phase", AW);
    }

    // Permission-denied is expected once the user has signed out.
    private static boolean isExpectedPermissionDenied(Exception e) {
        // Used only to quiet the log; the listener error clears the flags either way.
        return e instanceof FirebaseFirestoreException &&
                ((FirebaseFirestoreException) e).getCode() == FirebaseFirestoreException.Code.PERMISSION_DENIED;
    }

    @Override
    public int latestBpm() {
        // The cached value is hidden as -1 while not promoted, even if a sample is cached.
        return isPromotedToDisplay ? latestBpm : -1;
    }

    @Override
    public int latestBatteryPercent() {
        // Always -1; no battery level is read from this source.
        return -1;
    }

    // Stable itemId while promoted, also before the first sample.
    @Override
    public String activeItemId() {
        // Matches the item id "watch" from getCurrentItems, so the sink can pair them before any
        // sample arrives.
        return isPromotedToDisplay ? "watch" : null;
    }

    @Override
    public boolean canConnect(String userId) {
        // Checks the userId argument, not the field, plus the cached token and too-old flags; the
        // watch's active state is not considered.
        return userId != null && hasToken && !hideBecauseTooOld;
    }

    @Override public void requestBattery() { /* Watch exposes no battery read */ }
}
