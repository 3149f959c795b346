package de.zalnenia.backend.workout;

import de.zalnenia.backend.hardware.HardwareSample;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Central hub that routes workout samples to all subscribed listeners.
 *
 * <p>Split into two priority tiers:
 * <ul>
 *   <li><b>Priority listeners</b> — dispatched first.</li>
 *   <li><b>Normal listeners</b> — dispatched after priority listeners.</li>
 * </ul>
 *
 * <p>Within each tier, dispatch uses <b>fault isolation</b>: a listener that throws
 * inside a callback is caught and logged without preventing other listeners in the
 * same tier (or the other tier) from receiving the sample. Logging is sampled at
 * {@link #ERROR_LOG_SAMPLE_RATE} to avoid log spam for listeners that throw at high
 * frequency.
 *
 * <p><b>Timeout note:</b> callbacks are dispatched synchronously on the caller
 * thread. A listener that <i>blocks</i> (calls sleep, acquires a contested lock,
 * waits on IO) cannot be aborted by this class — it will stall the caller. All
 * listeners must do their work inline and return quickly.
 */
public class WorkoutSampleDistributor
{
    /**
     * Logging sample rate for dispatch-error throw logs. The first throw is logged;
     * subsequent throws are logged only every {@code ERROR_LOG_SAMPLE_RATE}-th time.
     * Errors are ALWAYS recorded by the total counter but not always surfaced in Timber.
     */
    private static final long ERROR_LOG_SAMPLE_RATE = 200L;

    /** Listeners dispatched FIRST. */
    private final CopyOnWriteArrayList<AdvancedWorkoutSampleListener> mPriorityListeners =
            new CopyOnWriteArrayList<>();

    /** Listeners dispatched after priority listeners. */
    private final CopyOnWriteArrayList<AdvancedWorkoutSampleListener> mNormalListeners =
            new CopyOnWriteArrayList<>();

    /** Total number of listener invocations that threw during dispatch. */
    private final AtomicLong mDispatchErrors = new AtomicLong();

    /**
     * The process-wide default EventBus, so any subscriber registered on it receives the strokes
     * posted here, not only subscribers tied to this distributor.
     */
    private final EventBus eventBus;

    public WorkoutSampleDistributor()
    {
        eventBus = EventBus.getDefault();
    }

    /**
     * Counts every failed callback but logs only a sample. The counter is never reset, so sampling
     * continues for the lifetime of this distributor.
     */
    private void reportDispatchError(AdvancedWorkoutSampleListener listener, Throwable error)
    {
        // getAndIncrement returns the count before this error, so the first error sees 0 and is
        // logged. With a rate of 200, errors #1, #201, #401 and so on reach Timber.
        long total = mDispatchErrors.getAndIncrement();
        if (total % ERROR_LOG_SAMPLE_RATE == 0)
        {
            Timber.e(error,
                    "Sample listener %s threw during dispatch (error #%d, logging every %dth)",
                    safeName(listener), total + 1, ERROR_LOG_SAMPLE_RATE);
        }
    }

    /**
     * Defensive getName: if a listener's getName() throws or returns nothing, fall back
     * to the class name so we can still report the original dispatch error.
     */
    private static String safeName(AdvancedWorkoutSampleListener l)
    {
        // Called from inside dispatch catch blocks, so it must not throw itself; any Exception
        // from getName() falls back to the class name.
        try
        {
            String n = l.getName();
            // A null or empty name also falls back to the class name, so log lines never show a
            // blank listener.
            return (n != null && !n.isEmpty()) ? n : l.getClass().getName();
        }
        catch (Exception e)
        {
            return l.getClass().getName();
        }
    }

    /**
     * Priority listeners always run before normal ones for the same sample. Iteration uses a
     * snapshot of each CopyOnWriteArrayList, so a listener added or removed during dispatch, even
     * by a callback, takes effect from the next sample and never causes
     * ConcurrentModificationException.
     */
    public void onHardwareSampleFreqLvl1(HardwareSample.FreqLvl1 hardwareSample)
    {
        for (AdvancedWorkoutSampleListener listener : mPriorityListeners)
        {
            // Only Exception is caught. An Error from a listener propagates to the caller and
            // skips every listener after it, in both tiers.
            try { listener.onHardwareSampleFreqLvl1(hardwareSample); }
            catch (Exception e) { reportDispatchError(listener, e); }
        }
        for (AdvancedWorkoutSampleListener listener : mNormalListeners)
        {
            try { listener.onHardwareSampleFreqLvl1(hardwareSample); }
            catch (Exception e) { reportDispatchError(listener, e); }
        }
    }

    /**
     * Same order and fault isolation as onHardwareSampleFreqLvl1; every other dispatch method
     * follows that pattern too.
     */
    public void onHardwareSampleFreqLvl2(HardwareSample.FreqLvl2 hardwareSample)
    {
        for (AdvancedWorkoutSampleListener listener : mPriorityListeners)
        {
            try { listener.onHardwareSampleFreqLvl2(hardwareSample); }
            catch (Exception e) { reportDispatchError(listener, e); }
        }
        for (AdvancedWorkoutSampleListener listener : mNormalListeners)
        {
            try { listener.onHardwareSampleFreqLvl2(hardwareSample); }
            catch (Exception e) { reportDispatchError(listener, e); }
        }
    }

    public void onHardwareSampleFreqLvl3(HardwareSample.FreqLvl3 hardwareSample)
    {
        for (AdvancedWorkoutSampleListener listener : mPriorityListeners)
        {
            try { listener.onHardwareSampleFreqLvl3(hardwareSample); }
            catch (Exception e) { reportDispatchError(listener, e); }
        }
        for (AdvancedWorkoutSampleListener listener : mNormalListeners)
        {
            try { listener.onHardwareSampleFreqLvl3(hardwareSample); }
            catch (Exception e) { reportDispatchError(listener, e); }
        }
    }

    public void onHardwareSampleFreqLvl4(HardwareSample.FreqLvl4 hardwareSample)
    {
        for (AdvancedWorkoutSampleListener listener : mPriorityListeners)
        {
            try { listener.onHardwareSampleFreqLvl4(hardwareSample); }
            catch (Exception e) { reportDispatchError(listener, e); }
        }
        for (AdvancedWorkoutSampleListener listener : mNormalListeners)
        {
            try { listener.onHardwareSampleFreqLvl4(hardwareSample); }
            catch (Exception e) { reportDispatchError(listener, e); }
        }
    }

    public void onBoatSample(BoatSample boatSample)
    {
        for (AdvancedWorkoutSampleListener listener : mPriorityListeners)
        {
            try { listener.onBoatSample(boatSample); }
            catch (Exception e) { reportDispatchError(listener, e); }
        }
        for (AdvancedWorkoutSampleListener listener : mNormalListeners)
        {
            try { listener.onBoatSample(boatSample); }
            catch (Exception e) { reportDispatchError(listener, e); }
        }
    }

    public void onRowerSample(RowerSample rowerSample)
    {
        for (AdvancedWorkoutSampleListener listener : mPriorityListeners)
        {
            try { listener.onRowerSample(rowerSample); }
            catch (Exception e) { reportDispatchError(listener, e); }
        }
        for (AdvancedWorkoutSampleListener listener : mNormalListeners)
        {
            try { listener.onRowerSample(rowerSample); }
            catch (Exception e) { reportDispatchError(listener, e); }
        }
    }

    public void onStroke(final Stroke stroke)
    {
        for (AdvancedWorkoutSampleListener listener : mPriorityListeners)
        {
            try { listener.onStroke(stroke); }
            catch (Exception e) { reportDispatchError(listener, e); }
        }
        for (AdvancedWorkoutSampleListener listener : mNormalListeners)
        {
            try { listener.onStroke(stroke); }
            catch (Exception e) { reportDispatchError(listener, e); }
        }
        // Posted only after both tiers have run, so EventBus subscribers see the stroke last. A
        // listener that threw an Exception does not prevent the post. This is the only dispatch
        // method that also posts to EventBus.
        eventBus.post(stroke);
    }

    /**
     * Carries no payload and, unlike onStroke, posts nothing to EventBus.
     */
    public void onCatch()
    {
        for (AdvancedWorkoutSampleListener listener : mPriorityListeners)
        {
            try { listener.onCatch(); }
            catch (Exception e) { reportDispatchError(listener, e); }
        }
        for (AdvancedWorkoutSampleListener listener : mNormalListeners)
        {
            try { listener.onCatch(); }
            catch (Exception e) { reportDispatchError(listener, e); }
        }
    }

    public void onMonitorSampleFreqLvl1(WorkoutMonitor.SampleFreqLvl1 monitorSample)
    {
        for (AdvancedWorkoutSampleListener listener : mPriorityListeners)
        {
            try { listener.onMonitorSampleFreqLvl1(monitorSample); }
            catch (Exception e) { reportDispatchError(listener, e); }
        }
        for (AdvancedWorkoutSampleListener listener : mNormalListeners)
        {
            try { listener.onMonitorSampleFreqLvl1(monitorSample); }
            catch (Exception e) { reportDispatchError(listener, e); }
        }
    }

    public void onMonitorSampleFreqLvl2(WorkoutMonitor.SampleFreqLvl2 monitorSample)
    {
        for (AdvancedWorkoutSampleListener listener : mPriorityListeners)
        {
            try { listener.onMonitorSampleFreqLvl2(monitorSample); }
            catch (Exception e) { reportDispatchError(listener, e); }
        }
        for (AdvancedWorkoutSampleListener listener : mNormalListeners)
        {
            try { listener.onMonitorSampleFreqLvl2(monitorSample); }
            catch (Exception e) { reportDispatchError(listener, e); }
        }
    }

    /** Default: adds to the normal listener tier. */
    public void addListener(AdvancedWorkoutSampleListener listener)
    {
        // Listeners added this way run after all priority listeners.
        addListener(listener, false);
    }

    /**
     * Adds a listener to the specified priority tier.
     *
     * @param listener     the listener to add
     * @param highPriority {@code true} to dispatch BEFORE normal-priority listeners
     */
    public void addListener(AdvancedWorkoutSampleListener listener, boolean highPriority)
    {
        // Null is logged and ignored rather than stored, so the dispatch loops never meet a null
        // entry.
        if (listener == null)
        {
            Timber.w("Tried to add a null sample listener");
            return;
        }

        CopyOnWriteArrayList<AdvancedWorkoutSampleListener> targetList =
                highPriority ? mPriorityListeners : mNormalListeners;
        CopyOnWriteArrayList<AdvancedWorkoutSampleListener> otherList =
                highPriority ? mNormalListeners : mPriorityListeners;

        // Reject duplicate adds across BOTH tiers. Without this check, the same
        // listener could be registered in both tiers and dispatched twice.
        if (otherList.contains(listener))
        {
            Timber.e("The listener %s is already registered in the other priority tier!",
                    safeName(listener));
            return;
        }

        // addIfAbsent compares with equals(), so a second add to the same tier is a logged no-op
        // and the existing order within the tier is kept.
        if (targetList.addIfAbsent(listener))
        {
            Timber.d("Added new listener %s to group of active listeners (highPriority=%s)",
                    safeName(listener), highPriority);
        }
        else
        {
            Timber.w("The listener %s has already been registered!", safeName(listener));
        }
    }

    public synchronized void removeSampleListener(final AdvancedWorkoutSampleListener listener)
    {
        if (listener == null)
        {
            Timber.w("You are removing a listener that is null !!!!");
            return;
        }

        // Non-short-circuit | so both lists are always tried; with || a hit in the priority tier
        // would skip the normal one. Since addListener keeps a listener in only one tier, at most
        // one side is normally true.
        boolean removed = mPriorityListeners.remove(listener) | mNormalListeners.remove(listener);
        if (removed)
        {
            Timber.v("Removed listener %s from group of active listeners", safeName(listener));
        }
        else
        {
            Timber.e("The listener %s can not be removed as it is not registered !",
                    safeName(listener));
        }
    }

    /**
     * Timestamped with wall-clock time at construction. The constructor is package-private, so
     * only code in this package creates instances.
     */
    public static class CatchEvent
    {
        private final long when_ms;

        CatchEvent()
        {
            when_ms = System.currentTimeMillis();
        }
    }

}
