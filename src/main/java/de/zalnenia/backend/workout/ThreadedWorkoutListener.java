/*
 * Moves workout lifecycle events and samples off the caller's thread onto a dedicated
 * HandlerThread, where subclasses receive them through abstract callbacks. Each event is offered
 * to a SampleRelay; when offer returns true a drain message is posted, and DispatchHandler drains
 * the relay back into onRelayedSample on this thread, which dispatches by event type. Lifecycle
 * callbacks travel through the same relay as samples, wrapped as SafeRunnable tasks. A volatile
 * trackingEnabled flag is set and cleared by those tasks on the listener thread, and is read on
 * the caller's thread to decide whether samples are relayed at all.
 */
package de.zalnenia.backend.workout;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import de.zalnenia.backend.hardware.HardwareSample;
import de.zalnenia.backend.hardware.SampleRelay;
import de.zalnenia.backend.server.RealtimeDatabase;

import timber.log.Timber;

/**
 * Sample Listener that forwards any samples received to Subclasses, but performs the events
 * from another thread
 */
public abstract class ThreadedWorkoutListener extends HandlerThread
        implements WorkoutLifecycleListener, WorkoutIntervalLifecycleListener,
        AdvancedWorkoutSampleListener, SampleRelay.Sink {

    /**
     * A catch event has no payload, so this shared sentinel is relayed instead and recognised by
     * identity in onRelayedSample.
     */
    private static final Object CATCH_MARKER = new Object();
    private static final int MSG_DRAIN = 1;

    private final SampleRelay mRelay;
    private final Handler mHandler;

    /**
     * Unique ID of the last interval reported as over. Starts as null, and equalsIgnoreCase(null)
     * is false, so the first interval always passes the duplicate check.
     */
    private String lastIntervalID;

    /**
     * Written on the listener thread by the start and end tasks, and read on whatever thread
     * delivers samples, hence volatile. Samples that arrive after onWorkoutStarted is called but
     * before its task has run are not relayed.
     */
    private volatile boolean trackingEnabled = false;

    ThreadedWorkoutListener() {
        // The thread must be started before getLooper is called, because getLooper returns null
        // for a thread that is not alive and otherwise waits until the looper is prepared. The -1
        // is passed as the thread priority.
        super("ThreadedWorkoutListener", -1);
        // needed for handler
        this.start();
        mRelay = new SampleRelay(getClass().getSimpleName());
        mHandler = new DispatchHandler(this.getLooper(), this);
    }

    private void relayEvent(Object event) {
        // Events are only queued in the relay. A drain message is posted only when offer returns
        // true, and a single drain hands every queued event to onRelayedSample.
        if (mRelay.offer(event)) {
            Message.obtain(mHandler, MSG_DRAIN, mRelay).sendToTarget();
        }
    }

    @Override
    public void onRelayedSample(Object event) {
        // Runs on the listener thread. Any Exception from a subclass callback is caught and
        // logged, so one bad event does not stop the events that follow in the drain.
        try {
            if (event instanceof HardwareSample.SampleBase) {
                HardwareSample.SampleBase hwSample = (HardwareSample.SampleBase) event;
                // The cast follows freqLvl, not the runtime class. A sample whose level does not
                // match its subclass throws ClassCastException, which is logged by the catch
                // below, and levels outside 1 to 4 are logged and dropped.
                switch (hwSample.freqLvl) {
                    case 1:
                        onHwSample1((HardwareSample.FreqLvl1) hwSample);
                        break;
                    case 2:
                        onHwSample2((HardwareSample.FreqLvl2) hwSample);
                        break;
                    case 3:
                        onHwSample3((HardwareSample.FreqLvl3) hwSample);
                        break;
                    case 4:
                        onHwSample4((HardwareSample.FreqLvl4) hwSample);
                        break;
                    default:
                        Timber.e("Invalid relayed Sample Freq Lvl %d", hwSample.freqLvl);
                }
            } else if (event instanceof RowerSample) {
                onTRowerSample((RowerSample) event);
            } else if (event instanceof BoatSample) {
                onTBoatSample((BoatSample) event);
            } else if (event instanceof Stroke) {
                onTStroke((Stroke) event);
            } else if (event ==  CATCH_MARKER) {
                onTCatch();
            } else if (event instanceof WorkoutMonitor.SampleFreqLvl1) {
                onMonitorSample1((WorkoutMonitor.SampleFreqLvl1) event);
            } else if (event instanceof WorkoutMonitor.SampleFreqLvl2) {
                onMonitorSample2((WorkoutMonitor.SampleFreqLvl2) event);
            } else if (event instanceof Runnable) {
                ((Runnable) event).run();
            } else {
                Timber.e("Unexpected relayed event: %s", event);
            }

        } catch (Exception ex) {
            Timber.e(ex, "Fatail exception in ThreadedWorkoutListener");
        }
    }

    public abstract void onIntervalStarted(WorkoutInterval workoutInterval);
    public abstract void onIntervalOver(WorkoutInterval workoutInterval);

    public abstract void onHwSample1(HardwareSample.FreqLvl1 hardwareSample);
    public abstract void onHwSample2(HardwareSample.FreqLvl2 hardwareSample);
    public abstract void onHwSample3(HardwareSample.FreqLvl3 hardwareSample);
    public abstract void onHwSample4(HardwareSample.FreqLvl4 hardwareSample);

    public abstract void onMonitorSample1(WorkoutMonitor.SampleFreqLvl1 sample);
    public abstract void onMonitorSample2(WorkoutMonitor.SampleFreqLvl2 sample);

    /**
     * Called from the start task only when no interval in the workout is of type Dummy, and before
     * trackingEnabled becomes true.
     */
    abstract void onTrackableWorkoutStarted(Workout workout);
    public abstract void onTWorkoutOver(Workout workout);

    public abstract void onTBoatSample(BoatSample boatSample);
    public abstract void onTRowerSample(RowerSample rowerSample);
    public abstract void onTStroke(Stroke stroke);
    public abstract void onTCatch();

    // Life Cycle Listener Overrides
    @Override
    public void onWorkoutIntervalStarted(final WorkoutInterval workoutInterval) {
        // Dummy intervals are never reported as started. Other intervals are relayed regardless of
        // trackingEnabled, unlike the end-of-interval path.
        if (workoutInterval.getConfig().getType() == WorkoutIntervalConfig.Type.Dummy) {
            Timber.d("Interval start will not notify");
        } else {
            relayEvent(new SafeRunnable(() -> onIntervalStarted(workoutInterval)));
        }
    }

    @Override
    public void onWorkoutIntervalOver(final WorkoutInterval workoutInterval) {
        String uniqueID = workoutInterval.getUniqueInstanceID();
        Timber.d("Notifying listeners about interval %s", uniqueID);
        // A repeated end notification for the same unique ID, compared case-insensitively, is
        // ignored. lastIntervalID is updated even while tracking is off, so a later duplicate is
        // still suppressed.
        if (uniqueID.equalsIgnoreCase(lastIntervalID)) {
            Timber.d("Workout state already passed. Skipping");
        } else {
            lastIntervalID = uniqueID;
            if (trackingEnabled) {
                relayEvent(new SafeRunnable(() -> onIntervalOver(workoutInterval)));
            }
        }
    }

    @Override
    public void onWorkoutStarted(final Workout workout) {
        // Any Dummy interval aborts the whole task: the database is not notified, the subclass is
        // not told, and trackingEnabled stays false, so no samples flow for that workout.
        relayEvent(new SafeRunnable(() -> {
            for (WorkoutInterval interval : workout.getIntervals()) {
                if (interval.getConfig().getType() == WorkoutIntervalConfig.Type.Dummy) {
                    Timber.i("Workouts of type dummy must not be tracked");
                    return;
                }
            }
            RealtimeDatabase.notifyWorkoutStart();
            onTrackableWorkoutStarted(workout);
            // Set only after the subclass has handled the start, so samples are relayed only once
            // it is ready for them.
            trackingEnabled = true;
        }));
    }

    @Override
    public void onWorkoutOver(final Workout workout) {
        relayEvent(new SafeRunnable(() -> {
            // Cleared first, so samples that arrive while the database and subclass are notified
            // are no longer relayed.
            trackingEnabled = false;
            RealtimeDatabase.notifyWorkoutEnd();
            onTWorkoutOver(workout);
        }));
    }

    // Advanced Sample Listener Overrides
    @Override
    public void onHardwareSampleFreqLvl1(final HardwareSample.FreqLvl1 sample) {
        // The sample callbacks below share this gate, so nothing is queued while no trackable
        // workout is running.
        if (trackingEnabled) {
            relayEvent(sample);
        }
    }

    @Override
    public void onHardwareSampleFreqLvl2(final HardwareSample.FreqLvl2 sample) {
        if (trackingEnabled) {
            relayEvent(sample);
        }
    }

    @Override
    public void onHardwareSampleFreqLvl3(final HardwareSample.FreqLvl3 sample) {
        if (trackingEnabled) {
            relayEvent(sample);
        }
    }

    @Override
    public void onHardwareSampleFreqLvl4(final HardwareSample.FreqLvl4 sample) {
        if (trackingEnabled) {
            relayEvent(sample);
        }
    }

    @Override
    public void onBoatSample(final BoatSample boatSample) {
        if (trackingEnabled) {
            relayEvent(boatSample);
        }
    }

    @Override
    public void onRowerSample(final RowerSample rowerSample) {
        if (trackingEnabled) {
            relayEvent(rowerSample);
        }
    }

    @Override
    public void onStroke(final Stroke stroke) {
        if (trackingEnabled) {
            relayEvent(stroke);
        }
    }

    @Override
    public void onCatch() {
        if (trackingEnabled) {
            // The shared sentinel is relayed in place of an event object.
            relayEvent(CATCH_MARKER);
        }
    }

    @Override
    public void onMonitorSampleFreqLvl1(final WorkoutMonitor.SampleFreqLvl1 sample) {
        if (trackingEnabled) {
            relayEvent(sample);
        }
    }

    @Override
    public void onMonitorSampleFreqLvl2(final WorkoutMonitor.SampleFreqLvl2 sample) {
        if (trackingEnabled) {
            relayEvent(sample);
        }
    }

    /**
     * A null token removes every pending message and callback of this handler. The listener's
     * thread started in the constructor is then quit.
     */
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        quitSafely();
    }

    /**
     * Static nested handler that keeps an explicit reference to its listener. It ignores msg.what
     * and acts only on messages whose obj is a SampleRelay.
     */
    private static final class DispatchHandler extends Handler {
        private final ThreadedWorkoutListener mOwner;

        DispatchHandler(Looper looper, ThreadedWorkoutListener owner) {
            super(looper);
            mOwner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof SampleRelay) {
                ((SampleRelay) msg.obj).drainTo(mOwner);
            }
        }
    }

    /**
     * Wraps lifecycle tasks so that an Exception thrown by a subclass callback is logged instead
     * of escaping into the drain. Errors are not caught.
     */
    private static class SafeRunnable implements Runnable {
        private final Runnable actionRunner;

        public SafeRunnable(Runnable todo) {
            this.actionRunner = todo;
        }

        @Override
        public void run() {
            try {
                actionRunner.run();
            } catch (Exception ex) {
                Timber.e(ex, "Fatail exception in ThreadedWorkoutListener");
            }
        }
    }

}
