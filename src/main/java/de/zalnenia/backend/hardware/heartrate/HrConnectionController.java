package de.zalnenia.backend.hardware.heartrate;

import android.os.Handler;
import android.os.HandlerThread;

import de.zalnenia.backend.hardware.heartrate.events.HrAvailableDevicesChangedEvent;
import de.zalnenia.backend.hardware.heartrate.events.HrBatteryEvent;
import de.zalnenia.backend.hardware.heartrate.events.HrSourceConflictEvent;
import de.zalnenia.backend.hardware.heartrate.events.HrStateEvent;
import de.zalnenia.backend.hardware.heartrate.events.HrValueEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Single HR orchestrator.
 *
 * Single-decider principle: every connect / disconnect / publish-phase
 * decision flows through this controller. Sources signal events upward
 * through {@link HrSource.HrSourceSink}; the controller decides.
 *
 * Threading: the mutators post their work to an internal HandlerThread
 * ({@code HrControllerThread}). State machine, decisions, backoff scheduling,
 * and source callbacks are processed sequentially on that one thread.
 * {@link #requestBattery()} calls the active source directly.
 * {@link #getCurrentBpm()}, {@link #getAvailableDevices()},
 * {@link #isAutoConnectEnabled()}, {@link #getSources()},
 * {@link #getActive()} and {@link #getPhase()} are read methods that
 * may be called from any thread; the returned value may already be
 * stale by the time the caller uses it.
 *
 * Lifecycle:
 * - {@link #onUserSignedIn} resets the controller's per-session state,
 *   then calls {@link HrSource#onUserSignedIn} on every source and
 *   evaluates auto-connect.
 * - {@link #onUserSignedOut} disconnects the active source, calls
 *   {@link HrSource#onUserSignedOut} on every source, then drops the
 *   controller's per-user state.
 * - {@link #shutdown()} stops the work thread.
 *
 * Publish gate:
 * - {@code publishIfChanged} early-returns when the freshly-computed
 *   phase AND error hint match the previously published pair. A missing
 *   emit does NOT mean "the source was ignored", just "the message was a
 *   duplicate of the published state".
 *
 * Source-switch prompt:
 * - {@link #acceptSourceSwitch} / {@link #rejectSourceSwitch} are
 *   invoked by the UI to resolve a SOURCE_SELF_READY conflict. A reject
 *   records a timestamp in {@link #userPendingSelfReadyAt}, which the
 *   SOURCE_SELF_READY branch uses as a cooldown.
 */
final class HrConnectionController implements HrSource.HrSourceSink {

    private static final String TAG = "HrConnController";

    private final List<HrSource> sources;
    private final Handler workThread;
    private final HandlerThread workThreadOwner;

    private final Map<String, HrBackoff> backoffs = new HashMap<>();
    private final Map<String, Runnable> pendingBackoffTasks = new HashMap<>();

    /** Active source — null when nothing is actively pursued. Updated only on workThread. */
    private volatile HrSource activeSource;

    /** Last published phase + error hint — for "publish-only-on-change". Written on workThread only. */
    private volatile HrPhase publishedPhase = HrPhase.DISCONNECTED;
    private volatile HrError publishedError;

    /** Per-source raw state — used to evaluate the public phase mapping. */
    private final Map<String, SourceState> sourceStates = new HashMap<>();

    private static final class SourceState {
        HrPhase rawPhase = HrPhase.DISCONNECTED;
        HrError lastError;
        boolean hasEverDelivered;
    }

    /** User id the controller is active for. Workthread-only. */
    private volatile String userId;

    /** Discovery filter applied by {@link #getAvailableDevices()}; null means no filtering. */
    private Predicate<HrConnectableItem> discoveryFilter;

    /** Auto-connect gate. Written on workThread only. */
    private volatile boolean autoConnectEnabled = true;

    /** Source ids whose connection the user explicitly disconnected this session. Workthread-only. */
    private final Set<String> userDisconnectedSourceIds = new HashSet<>();

    /** Per-source cooldown: after user dismisses a source-switch prompt, suppress
     *  SOURCE_SELF_READY for this source until the cooldown expires. */
    private final Map<String, Long> userPendingSelfReadyAt = new HashMap<>();

    /** Cooldown for SOURCE_SELF_READY after a rejected source-switch prompt. */
    private static final long PENDING_REPROMPT_COOLDOWN_MS = 30_000L;

    // ----- Construction -----

    HrConnectionController(List<HrSource> sources) {
        List<HrSource> sorted = new ArrayList<>(sources);
        // Ascending priority(): the lowest value is tried first by auto-connect and fall-through.
        // Collections.sort is stable, so equal priorities keep their input order.
        Collections.sort(sorted, (a, b) -> Integer.compare(a.priority(), b.priority()));
        this.sources = Collections.unmodifiableList(sorted);
        for (HrSource s : sorted) {
            backoffs.put(s.id(), new HrBackoff());
            sourceStates.put(s.id(), new SourceState());
            s.setSink(this);
        }
        HandlerThread t = new HandlerThread("HrControllerThread");
        t.start();
        this.workThreadOwner = t;
        this.workThread = new Handler(t.getLooper());
    }

    // ----- Public API (global-only) -----

    void onTrigger(HrConnectTrigger t, String sourceId, String deviceItemId) {
        workThread.post(() -> handleConnectTrigger(t, sourceId, deviceItemId));
    }

    void onTrigger(HrDisconnectTrigger t) {
        workThread.post(() -> handleDisconnectTrigger(t));
    }

    void onUserSignedIn(String uid) {
        workThread.post(() -> {
            // uid must be non-null. A repeated sign-in with the same uid returns before source
            // sign-in, the lock reset and auto-connect.
            if (uid.equals(userId)) {
                Timber.i("[AW-Diag] HrController onUserSignedIn SKIP (same uid=%s) — AppleWatch passive listeners NOT re-attached", uid);
                return;
            }
            Timber.i("[AW-Diag] HrController onUserSignedIn uid=%s", uid);
            userId = uid;
            // Clear the per-session manual-disconnect set — the user explicitly
            // signed in, so opting back into auto-connect is intentional.
            userDisconnectedSourceIds.clear();
            // The previous user's data-stream presence must not carry over.
            for (SourceState ss : sourceStates.values()) {
                ss.hasEverDelivered = false;
            }
            // Cascade onUserSignedIn to each source.
            for (HrSource s : sources) {
                try { s.onUserSignedIn(uid); } catch (Exception e) {
                    Timber.e(e, "[%s] onUserSignedIn failed", s.id());
                }
            }
            // Then evaluate auto-connect — this may produce a doConnect.
            handleConnectTrigger(HrConnectTrigger.USER_SIGN_IN, null, null);
        });
    }

    void onUserSignedOut() {
        workThread.post(() -> {
            // Sign-out only calls disconnect(); it neither locks the source nor clears
            // activeSource. activeSource is cleared when the source's DISCONNECTED callback
            // arrives.
            handleDisconnectTrigger(HrDisconnectTrigger.USER_SIGN_OUT);
            // Cascade onUserSignedOut to each source so each closes its per-user state.
            for (HrSource s : sources) {
                try { s.onUserSignedOut(); } catch (Exception e) {
                    Timber.e(e, "[%s] onUserSignedOut failed", s.id());
                }
            }
            userId = null;
            // Clear the per-session manual-disconnect set on sign-out so a fresh
            // sign-in gets a clean slate (mirrors onUserSignedIn behaviour).
            userDisconnectedSourceIds.clear();
            // A subsequent sign-in (potentially a different user) must not
            // inherit the previous user's data-stream presence.
            for (SourceState ss : sourceStates.values()) {
                ss.hasEverDelivered = false;
            }
            // Runs last so that the sources' DISCONNECTED callbacks, queued behind this task, see
            // no pending retry and clear activeSource.
            cancelAllBackoff();
        });
    }

    void setAutoConnectEnabled(boolean enabled) {
        workThread.post(() -> {
            // Setting the same value is a no-op, so repeated enables do not re-run auto-connect.
            if (autoConnectEnabled == enabled) return;
            autoConnectEnabled = enabled;
            Timber.i("[%s] auto-connect gate → %s", TAG, enabled);
            if (enabled && activeSource == null) {
                evaluateAutoConnect();
            }
            // hysteresis: do NOT drop a currently-active source when flipping off.
        });
    }

    /**
     * Snapshot of the active source's latest BPM, read directly from the source.
     * Safe to call from any thread.
     *
     * @return current HR, or -1 if no source is active.
     */
    int getCurrentBpm() {
        HrSource a = activeSource;
        return a == null ? -1 : a.latestBpm();
    }

    /** Aggregate device list across all sources. Safe to call from any thread. */
    List<HrConnectableItem> getAvailableDevices() {
        List<HrConnectableItem> all = new ArrayList<>();
        for (HrSource s : sources) {
            try {
                all.addAll(s.getCurrentItems());
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        // Apply discovery filter if set.
        Predicate<HrConnectableItem> filter = discoveryFilter;
        if (filter != null) {
            List<HrConnectableItem> filtered = new ArrayList<>();
            for (HrConnectableItem item : all) {
                if (filter.test(item)) filtered.add(item);
            }
            return filtered;
        }
        return all;
    }

    void startDeviceDiscovery() {
        workThread.post(() -> {
            // Explicit user discovery resets backoff.
            cancelAllBackoff();
            for (HrSource s : sources) {
                try { s.startDiscovery(); } catch (Exception e) {
                    Timber.e(e, "[%s] startDiscovery failed", s.id());
                }
            }
        });
    }

    void stopDeviceDiscovery() {
        workThread.post(() -> {
            for (HrSource s : sources) {
                try { s.stopDiscovery(); } catch (Exception e) {
                    Timber.e(e, "[%s] stopDiscovery failed", s.id());
                }
            }
        });
    }

    void requestBattery() {
        // Battery requests don't change controller state, so they bypass the workThread.
        HrSource a = activeSource;
        if (a != null) {
            try { a.requestBattery(); } catch (Exception e) { Timber.e(e); }
        }
    }

    /**
     * Called by the UI when the user accepts a source-switch from the
     * SOURCE_SELF_READY conflict prompt. Disconnects the current active
     * source (if different from {@code targetSourceId}) then connects the
     * target — both on workThread.
     *
     * <p>See {@link de.zalnenia.backend.hardware.heartrate.events.HrSourceConflictEvent}.
     */
    void acceptSourceSwitch(String targetSourceId, String deviceItemId) {
        workThread.post(() -> {
            userPendingSelfReadyAt.remove(targetSourceId);
            HrSource a = activeSource;
            if (a != null && !a.id().equals(targetSourceId)) {
                // Disconnect the currently active source before switching.
                Runnable oldTask = pendingBackoffTasks.remove(a.id());
                if (oldTask != null) workThread.removeCallbacks(oldTask);
                try { a.disconnect(); } catch (Exception e) { Timber.e(e); }
            }
            doConnect(targetSourceId, deviceItemId);
        });
    }

    /**
     * Called by the UI when the user dismisses the source-switch prompt
     * (explicit reject). Installs a per-source pending-re-prompt cooldown
     * so SOURCE_SELF_READY for this source is suppressed for
     * {@link #PENDING_REPROMPT_COOLDOWN_MS}.
     */
    void rejectSourceSwitch(String targetSourceId) {
        workThread.post(() ->
                userPendingSelfReadyAt.put(targetSourceId, System.currentTimeMillis()));
    }

    /** Stop the work thread. */
    void shutdown() {
        // Drops every queued task, including pending backoff retries. After the looper quits,
        // later posts never run.
        workThread.removeCallbacksAndMessages(null);
        workThreadOwner.quitSafely();
    }

    // ----- Trigger handling (workThread) -----

    private void handleConnectTrigger(HrConnectTrigger t, String sourceId, String deviceItemId) {
        // Auto-connect triggers are blocked when the gate is off, except
        // USER_BUTTON_CONNECT (manual override always works).
        if (t != HrConnectTrigger.USER_BUTTON_CONNECT && !autoConnectEnabled) {
            Timber.d("[%s] %s ignored — gate off", TAG, t);
            return;
        }

        switch (t) {
            case USER_BUTTON_CONNECT:
                // A manual connect without a source id is ignored.
                if (sourceId == null) return;
                // Manual connect lifts any prior user-disconnect lock for this source.
                userDisconnectedSourceIds.remove(sourceId);
                HrSource a = activeSource;
                // The old source is disconnected but stays in activeSource until the new one
                // reports CONNECTED or the old one reports DISCONNECTED.
                if (a != null && !a.id().equals(sourceId)) {
                    Runnable oldTask = pendingBackoffTasks.remove(a.id());
                    if (oldTask != null) workThread.removeCallbacks(oldTask);
                    try { a.disconnect(); } catch (Exception e) { Timber.e(e); }
                } else if (a != null && a.id().equals(sourceId)) {
                    // Already active on this source — a manual click is a force-reconnect.
                    // Cancel any pending backoff retry so no second connect attempt runs in parallel.
                    Runnable prev = pendingBackoffTasks.remove(sourceId);
                    if (prev != null) workThread.removeCallbacks(prev);
                }
                // User click resets that source's backoff.
                HrBackoff b = backoffs.get(sourceId);
                if (b != null) b.reset();
                doConnect(sourceId, deviceItemId);
                break;

            case BOOT_WITH_USER:
                // Boot starts without any user-disconnect locks.
                userDisconnectedSourceIds.clear();
                // fallthrough
            case SCREEN_UNLOCK:
            case USER_SIGN_IN:
                evaluateAutoConnect();
                // On screen-unlock or sign-in, if no source is currently active,
                // ask every source for a brief known-device scan so a device that
                // just came online can self-announce via SOURCE_SELF_READY.
                if (activeSource == null
                        && (t == HrConnectTrigger.SCREEN_UNLOCK
                            || t == HrConnectTrigger.USER_SIGN_IN)) {
                    triggerBriefScanIfApplicable();
                }
                break;

            case SOURCE_SELF_READY:
                if (sourceId == null) return;
                // Reject events from sources we don't know.
                if (findSource(sourceId) == null) return;
                // User explicitly disconnected this source — veto auto-reconnect until manual reconnect.
                if (userDisconnectedSourceIds.contains(sourceId)) {
                    Timber.d("[%s] self-ready suppressed (user-disconnected): %s", TAG, sourceId);
                    return;
                }
                // The cooldown applies whether or not a source is active.
                // Cooldown: suppress this source if it was recently
                // rejected by the user (userPendingSelfReadyAt table).
                Long cooldownTs = userPendingSelfReadyAt.get(sourceId);
                // Example: rejected at t, a SELF_READY at t+29_999 is ignored, one at t+30_000
                // is handled. Expired entries stay in the map until accepted or replaced.
                if (cooldownTs != null
                        && System.currentTimeMillis() - cooldownTs < PENDING_REPROMPT_COOLDOWN_MS) {
                    return;
                }
                if (activeSource == null) {
                    // No active connection — direct connect to the announcing source.
                    doConnect(sourceId, deviceItemId);
                } else if (!Objects.equals(activeSource.id(), sourceId)) {
                    // A different source announces itself while another is active.

                    // (a) hasEverDelivered guard — if the active source has never
                    //     delivered any value yet, no data stream is at stake; silently
                    //     switch to the announcing source without a user prompt.
                    SourceState activeState = sourceStates.get(activeSource.id());
                    if (activeState != null && !activeState.hasEverDelivered) {
                        Timber.i("[%s] SOURCE_SELF_READY: silent switch %s → %s (no data delivered yet)",
                                TAG, activeSource.id(), sourceId);
                        // Silent disconnect + connect without firing HrSourceConflictEvent.
                        HrSource silentActive = activeSource;
                        Runnable pending = pendingBackoffTasks.remove(silentActive.id());
                        if (pending != null) workThread.removeCallbacks(pending);
                        HrBackoff silentBackoff = backoffs.get(silentActive.id());
                        if (silentBackoff != null) silentBackoff.reset();
                        try { silentActive.disconnect(); } catch (Exception e) { Timber.e(e); }
                        // activeSource is cleared here, unlike the prompt path, so the new
                        // source's CONNECTING can claim it and the old source's later DISCONNECTED
                        // (no longer the active target) cannot clear it.
                        activeSource = null;
                        doConnect(sourceId, deviceItemId);
                        break;
                    }

                    // (b) Default: a data stream is already running on the active source.
                    //     Emit HrSourceConflictEvent so the UI can ask the user;
                    //     activeSource stays UNCHANGED until the user responds.
                    HrConnectableItem announcing = findItem(sourceId, deviceItemId);
                    // No conflict event is posted when the announcing source has no items.
                    if (announcing != null) {
                        EventBus.getDefault().post(
                                new HrSourceConflictEvent(activeSource, announcing));
                    }
                }
                // Same source re-announcing — no-op.
                break;

            case CONNECTION_LOST:
                HrSource lost = activeSource;
                if (lost == null) return;
                HrBackoff bo = backoffs.get(lost.id());
                // A negative delay is treated as exhausted; a missing backoff behaves the same.
                long delay = bo != null ? bo.nextDelayMs() : -1L;
                if (delay < 0) {
                    // Backoff exhausted — clear pending reconnect task and fall through.
                    Runnable stale = pendingBackoffTasks.remove(lost.id());
                    if (stale != null) workThread.removeCallbacks(stale);
                    Timber.w("[%s] backoff exhausted for %s — fall through", TAG, lost.id());
                    fallthroughToNextPriority(lost);
                    publishIfChanged(null);
                } else {
                    // Schedule a retry, replacing any previously scheduled one for this source.
                    String srcId = lost.id();
                    // The retry only fires if no other source became active and the published
                    // phase is not CONNECTED. It connects with an empty item id, which leaves item
                    // choice to the source.
                    Runnable task = () -> {
                        pendingBackoffTasks.remove(srcId);
                        HrSource retrySource = findSource(srcId);
                        if (retrySource != null
                                && (activeSource == null || activeSource == retrySource)
                                && publishedPhase != HrPhase.CONNECTED) {
                            Timber.i("[%s] backoff retry → %s", TAG, srcId);
                            try { retrySource.connectItem(""); } catch (Exception e) { Timber.e(e); }
                        } else {
                            Timber.d("[%s] backoff retry skipped for %s (active=%s phase=%s)",
                                    TAG, srcId, activeSource != null ? activeSource.id() : "null", publishedPhase);
                        }
                    };
                    // put returns the replaced task, which is unscheduled so at most one retry per
                    // source is queued.
                    Runnable prev = pendingBackoffTasks.put(lost.id(), task);
                    if (prev != null) workThread.removeCallbacks(prev);
                    workThread.postDelayed(task, delay);
                    Timber.i("[%s] backoff %d ms for %s", TAG, delay, lost.id());
                }
                break;
        }
    }

    private void handleDisconnectTrigger(HrDisconnectTrigger t) {
        HrSource a = activeSource;
        if (a != null) {
            Timber.i("[%s] disconnect via %s (active=%s)", TAG, t, a.id());
            try { a.disconnect(); } catch (Exception e) { Timber.e(e); }
        }
        // Only a manual disconnect cancels backoff, locks the source and clears activeSource
        // synchronously; every other trigger just calls disconnect().
        if (t == HrDisconnectTrigger.USER_BUTTON_DISCONNECT) {
            // Explicit user decision cancels pending reconnect AND blocks
            // auto-reconnect until the next manual click.
            cancelAllBackoff();
            if (a != null) {
                userDisconnectedSourceIds.add(a.id());
                // Mark this source as DISCONNECTED and clear activeSource so
                // publishIfChanged(null) emits HrPhase.DISCONNECTED instead of
                // leaving the sticky HrStateEvent at the previous phase.
                SourceState ss = sourceStates.get(a.id());
                if (ss != null) {
                    ss.rawPhase = HrPhase.DISCONNECTED;
                    ss.hasEverDelivered = false;
                    ss.lastError = null;
                }
                activeSource = null;
                publishIfChanged(null);
            }
        }
    }

    /**
     * Screen-unlock / sign-in scan trigger. Calls
     * {@link HrSource#requestKnownDeviceScan} on every registered source;
     * each source decides for itself whether and what to scan.
     */
    private void triggerBriefScanIfApplicable() {
        String uid = userId;
        if (uid == null) return;     // no user signed in — defer
        for (HrSource s : sources) {
            try { s.requestKnownDeviceScan(uid); } catch (Exception e) { Timber.e(e); }
        }
    }

    // ----- Connect helpers -----

    private void evaluateAutoConnect() {
        // If something is already active, do nothing — single-active rule.
        if (activeSource != null) return;
        String uid = userId;
        for (HrSource s : sources) {
            // A source the user disconnected stays locked until a manual connect.
            if (userDisconnectedSourceIds.contains(s.id())) continue;
            try {
                // uid may be null when no user is signed in; each source decides what that means.
                if (s.canConnect(uid)) {
                    Timber.i("[%s] auto-connect → %s", TAG, s.id());
                    // Non-null because the constructor seeds a backoff for every source id.
                    backoffs.get(s.id()).reset();
                    doConnect(s.id(), null);
                    return;
                }
            } catch (Exception e) {
                Timber.e(e, "[%s] canConnect failed", s.id());
            }
        }
        Timber.d("[%s] auto-connect: no candidate ready", TAG);
    }

    private void doConnect(String sourceId, String deviceItemId) {
        Timber.i("[AW-Diag] HrController doConnect sourceId=%s itemId=%s userId=%s active=%s", sourceId, deviceItemId, userId, activeSource != null ? activeSource.id() : "null");
        HrSource s = findSource(sourceId);
        if (s == null) {
            Timber.w("[AW-Diag] HrController doConnect: source not found id=%s", sourceId);
            return;
        }
        // `activeSource` is not set here; it is set in onSourcePhase once the
        // source reports CONNECTING / CONNECTED.
        try {
            // An empty item id is treated like null and picks the source's first item.
            if (deviceItemId != null && !deviceItemId.isEmpty()) {
                s.connectItem(deviceItemId);
            } else {
                // No item given — connect the source's first item, or "" if it has none.
                List<HrConnectableItem> items = s.getCurrentItems();
                if (!items.isEmpty()) s.connectItem(items.get(0).itemId);
                else s.connectItem("");
            }
        } catch (Exception e) {
            Timber.e(e, "[%s] doConnect %s failed", TAG, sourceId);
        }
    }

    private void fallthroughToNextPriority(HrSource exhausted) {
        // Disconnect the exhausted source, then walk priority again.
        String uid = userId;
        // activeSource is not cleared here; it is cleared when this source reports DISCONNECTED,
        // since its pending entry is gone and its backoff is exhausted. If no other source can
        // connect, nothing is started.
        try { exhausted.disconnect(); } catch (Exception e) { Timber.e(e); }
        for (HrSource s : sources) {
            if (s == exhausted) continue;
            try {
                if (s.canConnect(uid)) {
                    Timber.i("[%s] fall-through → %s", TAG, s.id());
                    backoffs.get(s.id()).reset();
                    doConnect(s.id(), null);
                    return;
                }
            } catch (Exception e) {
                Timber.e(e, "[%s] canConnect failed in fallthrough", s.id());
            }
        }
    }

    private void cancelAllBackoff() {
        for (Runnable task : pendingBackoffTasks.values()) {
            workThread.removeCallbacks(task);
        }
        pendingBackoffTasks.clear();
        for (HrBackoff b : backoffs.values()) b.reset();
    }

    private HrSource findSource(String id) {
        for (HrSource s : sources) if (s.id().equals(id)) return s;
        return null;
    }

    /** Find a specific connectable item, falling back to the source's first item. May be null. */
    private HrConnectableItem findItem(String sourceId, String itemId) {
        if (sourceId == null) return null;
        HrSource s = findSource(sourceId);
        if (s == null) return null;
        List<HrConnectableItem> items = s.getCurrentItems();
        // With no or an unmatched item id, this falls back to the first item, or null when the
        // source has none.
        if (itemId == null) return !items.isEmpty() ? items.get(0) : null;
        for (HrConnectableItem it : items) {
            if (itemId.equals(it.itemId)) return it;
        }
        return !items.isEmpty() ? items.get(0) : null;
    }

    // ----- HrSourceSink (callback from sources, hops to workThread) -----

    @Override
    public void onSourcePhase(String sourceId, HrPhase newRawPhase, HrError error) {
        workThread.post(() -> {
            HrSource s = findSource(sourceId);
            if (s == null) return;
            // A user-disconnected source shouldn't push CONNECTING/CONNECTED back
            // into the master state. DISCONNECTED is always allowed (it's the
            // source acknowledging the disconnect).
            if (userDisconnectedSourceIds.contains(sourceId) && newRawPhase != HrPhase.DISCONNECTED) {
                Timber.d("[%s] dropping raw %s from user-disconnected source %s", TAG, newRawPhase, sourceId);
                return;
            }
            // Per-source raw-state update — drives the master-state mapping.
            SourceState ss = sourceStates.get(sourceId);
            if (ss == null) { ss = new SourceState(); sourceStates.put(sourceId, ss); }
            ss.rawPhase = newRawPhase;
            ss.lastError = error;
            // Computed before activeSource is changed below, so it reflects the state before this
            // report.
            boolean wasActiveTarget = activeSource != null && activeSource.id().equals(sourceId);

            if (newRawPhase == HrPhase.CONNECTED) {
                activeSource = s;
                // hasEverDelivered turns true on the first CONNECTED report, not on the first
                // onSourceValue, so the silent-switch guard and the STALE mapping key off reaching
                // CONNECTED.
                ss.hasEverDelivered = true;
                HrBackoff b = backoffs.get(sourceId);
                if (b != null) b.reset();
            } else if (newRawPhase == HrPhase.CONNECTING) {
                // CONNECTING never steals the slot from a different active source; only CONNECTED
                // replaces it unconditionally.
                if (activeSource == null || wasActiveTarget) {
                    activeSource = s;
                }
            } else if (newRawPhase == HrPhase.DISCONNECTED) {
                // Only clear activeSource for the active source, and only when
                // the backoff is exhausted or no retry is pending (otherwise the
                // controller is still actively trying to reconnect).
                HrBackoff b = backoffs.get(sourceId);
                boolean pending = pendingBackoffTasks.get(sourceId) != null;
                boolean exhausted = b != null && b.isExhausted();
                // The active source is kept while a retry is pending and the backoff is not
                // exhausted, so a DISCONNECTED between retries maps to CONNECTING or STALE rather
                // than DISCONNECTED.
                if (wasActiveTarget && (exhausted || !pending)) {
                    activeSource = null;
                    // Next CONNECTING/CONNECTED cycle starts with a clean slate.
                    ss.hasEverDelivered = false;
                }
            }
            publishIfChanged(error);
        });
    }

    /** Master-state computation from the active source's raw state and backoff. */
    private HrPhase computePublishedPhase() {
        HrSource a = activeSource;
        if (a == null) return HrPhase.DISCONNECTED;
        SourceState ss = sourceStates.get(a.id());
        if (ss == null) return HrPhase.DISCONNECTED;

        // Hard-error short-circuit — raw ERROR (excluding STALE_DATA handled below).
        if (ss.rawPhase == HrPhase.ERROR && ss.lastError != HrError.STALE_DATA) {
            return HrPhase.ERROR;
        }
        if (ss.rawPhase == HrPhase.CONNECTED) return HrPhase.CONNECTED;

        boolean backoffExhausted = backoffs.get(a.id()) != null
                && backoffs.get(a.id()).isExhausted();
        boolean backoffPending = pendingBackoffTasks.get(a.id()) != null;

        if (!ss.hasEverDelivered) {
            // Initial connect-phase: no STALE idle until first data arrives.
            if (backoffExhausted) return HrPhase.DISCONNECTED;
            if (ss.rawPhase == HrPhase.CONNECTING) return HrPhase.CONNECTING;
            if (backoffPending) return HrPhase.CONNECTING;
            return HrPhase.DISCONNECTED;
        }

        // Active phase — idle counts as STALE.
        if (backoffExhausted) return HrPhase.DISCONNECTED;
        // After data has flowed, a raw DISCONNECTED with a retry pending still maps to STALE.
        if (ss.rawPhase == HrPhase.DISCONNECTED && !backoffPending) return HrPhase.DISCONNECTED;
        return HrPhase.STALE;
    }

    private void publishIfChanged(HrError errorHint) {
        HrPhase computed = computePublishedPhase();
        // The hint only counts for ERROR, so an error attached to a non-error phase does not cause
        // a republish.
        if (computed != HrPhase.ERROR) errorHint = null;
        if (computed == publishedPhase && errorHint == publishedError) return;
        publishedPhase = computed;
        publishedError = errorHint;
        Timber.i("[%s] published phase → %s%s", TAG, computed,
                errorHint != null ? " (" + errorHint + ")" : "");
        HrSource a = activeSource;
        if (a != null && "apple_watch".equals(a.id())) {
            Timber.i("[AW-Diag] HrController published AppleWatch phase=%s err=%s bpm=%d",
                    computed, errorHint, getCurrentBpm());
        }
        // A sticky post replaces the previous sticky HrStateEvent, so late subscribers get only
        // the latest phase.
        EventBus.getDefault().postSticky(new HrStateEvent(computed, a, errorHint));
        // Clear stale BPM on DISCONNECTED / ERROR — the sticky HrValueEvent
        // would otherwise persist.
        if (computed == HrPhase.DISCONNECTED || computed == HrPhase.ERROR) {
            EventBus.getDefault().removeStickyEvent(HrValueEvent.class);
        }
    }

    @Override
    public void onSourceValue(String sourceId, int bpm, long timestampMillis) {
        // Only the active source's values reach the UI.
        HrSource a = activeSource;
        if (a == null || !a.id().equals(sourceId)) {
            if ("apple_watch".equals(sourceId)) {
                Timber.w("[AW-Diag] HrController onSourceValue DROPPED bpm=%d — active=%s", bpm, a != null ? a.id() : "null");
            }
            return;
        }
        if ("apple_watch".equals(sourceId)) {
            Timber.i("[AW-Diag] HrController onSourceValue → UI bpm=%d ts=%d", bpm, timestampMillis);
        }
        EventBus.getDefault().postSticky(new HrValueEvent(bpm, timestampMillis, sourceId));
    }

    @Override
    public void onSourceBattery(String sourceId, int percent) {
        // Battery is independent of active-source status — posted for whatever
        // source just sent it.
        EventBus.getDefault().post(new HrBatteryEvent(percent, sourceId));
    }

    @Override
    public void onSourceSelfReady(String sourceId, String deviceItemId) {
        onTrigger(HrConnectTrigger.SOURCE_SELF_READY, sourceId, deviceItemId);
    }

    @Override
    public void onSourceConnectionLost(String sourceId) {
        // Filtered on the caller's thread. By the time the trigger runs, the handler acts on the
        // then-active source, not on sourceId.
        HrSource a = activeSource;
        if (a == null || !a.id().equals(sourceId)) return;
        onTrigger(HrConnectTrigger.CONNECTION_LOST, sourceId, null);
    }

    @Override
    public void onSourceItemsChanged(String sourceId) {
        // UI rebuilds via controller.getAvailableDevices() on the event.
        EventBus.getDefault().post(new HrAvailableDevicesChangedEvent());
    }

    @Override
    public void onSourceNameChanged(String sourceId) {
        // Active source's display name changed. Re-emit the current
        // HrStateEvent so the UI re-reads the name immediately instead of
        // waiting for the next phase change. No-op when the renamed source
        // isn't the active one.
        workThread.post(() -> {
            HrSource a = activeSource;
            if (a != null && a.id().equals(sourceId)) {
                // Re-posts the already published pair; publishedPhase and publishedError are not
                // changed.
                EventBus.getDefault().postSticky(
                        new HrStateEvent(publishedPhase, a, publishedError));
            }
        });
    }

    @Override
    public void onSourceBecameAvailable(String sourceId) {
        // Idle source finished async work and is now ready. Re-evaluate
        // auto-connect so we don't wait for the next user-driven trigger
        // to pick this source up.
        workThread.post(() -> {
            if (activeSource == null && autoConnectEnabled) {
                Timber.i("[%s] onSourceBecameAvailable(%s) — re-evaluating auto-connect", TAG, sourceId);
                evaluateAutoConnect();
            }
        });
    }

    // ----- Read API -----

    HrSource getActive() { return activeSource; }
    HrPhase getPhase() { return publishedPhase; }
    boolean isAutoConnectEnabled() { return autoConnectEnabled; }
    List<HrSource> getSources() { return sources; }

    /** UI filter for the device picker. Pass {@code null} to clear. */
    void setDiscoveryFilter(Predicate<HrConnectableItem> filter) {
        this.discoveryFilter = filter;
    }

    /** Forget a single device. Currently a no-op. */
    void forgetDevice(String sourceId, String itemId) {
    }
}
