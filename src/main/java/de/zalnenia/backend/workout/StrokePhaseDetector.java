/*
 * Turns a stream of rower samples into strokes by tracking two phases, pull and recovery, and
 * switching between them once the handle speed has stayed past a threshold in the opposite
 * direction for longer than a fixed time. onRowerSample is the single entry point: it handles
 * interval halts, updates phase timers, hands the switch decision to a simple or a complex
 * detector chosen once at construction, and accumulates energy, force and seat values for the
 * stroke in progress. In complex mode a finish is held back until subclass checks pass, and
 * samples seen while waiting are buffered and later fed through onRowerSample again once the new
 * stroke has started. Subclasses supply the phase conditions, the minimum travel, hardware
 * handling and stroke finalization, while createCoachValues rates the current stroke for the
 * configured coach mode and for both fixed modes.
 */
package de.zalnenia.backend.workout;

import android.os.Handler;

import com.google.gson.annotations.Expose;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.HardwareSample;
import de.zalnenia.backend.network.DefaultExecutorSupplier;
import de.zalnenia.backend.persistence.StrokePhaseDetectorStorage;
import de.zalnenia.frontend.Settings;

import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * detects pull and recovery phases from rower samples and builds strokes from them
 */

public abstract class StrokePhaseDetector implements AdvancedWorkoutSampleListener {
    /**
     * A phase switch needs the handle speed past the threshold for strictly more than this many
     * milliseconds: with the timer started at 1000 ms, a sample at 1120 ms does not switch, one at
     * 1121 ms does.
     */
    protected static final long STROKE_PHASE_SWITCH_THRESHOLD_MILLIS = 120;
    /**
     * In recovery a handle speed above this starts the drive timer, in pull a speed below its
     * negative starts the recovery timer, and any other speed clears that timer.
     */
    protected static final float STROKE_PHASE_SWITCH_THRESHOLD_MIN_SPEED = 0.05f;
    protected static final MathContext ACCUMULATOR_CONTEXT = MathContext.DECIMAL32;
    // rating thresholds below are indexed by coach mode: 0 = easy, 1 = hard
    protected final static float[] SLIDE_SHOOTING_OPT = new float[]{
            5.50f,
            5.00f
    };
    /**
     * Here the optimum lies below the bad value, while for the legs and length pairs the optimum
     * is the larger one; each pair goes to DigitalCoach as (bad, optimum).
     */
    protected final static float[] SLIDE_SHOOTING_BAD = new float[]{
            9.00f,
            9.00f
    };
    protected final static float[] LEGS_TOO_EARLY_OPT = new float[]{
            0.80f,
            0.85f
    };
    protected final static float[] LEGS_TOO_EARLY_BAD = new float[]{
            0.30f,
            0.55f
    };
    protected final static float[] LENGTH_BAD = new float[]{
            0.50f,
            1.20f
    };
    protected final static float[] LENGTH_OPT = new float[]{
            1.25f,
            1.45f
    };
    protected final static float[] RHYTHM_BAD_MAX = new float[]{
            0.40f,
            1.30f
    };
    protected final static float[] RHYTHM_GOOD_MAX = new float[]{
            1.60f,
            1.90f
    };
    /**
     * As with slide shooting, the constancy optimum is below the bad value, and the hard mode
     * narrows both.
     */
    protected final static float[] CONSTANCY_OPT = new float[]{
            0.05f,
            .01f
    };
    protected final static float[] CONSTANCY_BAD = new float[]{
            .5f,
            .2f
    };

    /**
     * The rewind buffer is trimmed from its oldest end down to this size just before it is
     * replayed, so a long wait loses the earliest buffered samples.
     */
    private final static int MAX_BUFFER_SIZE = 140; //Rewinding up to a maximum of 140 samples
    protected final WorkoutInterval mWorkoutInterval;
    protected final Handler mTaskHandler;
    protected StrokePhase mCurrentStrokePhase = StrokePhase.Pull;
    @Expose
    protected Stroke mCurrentStroke = new Stroke();
    protected Stroke mLastStroke = new Stroke();
    @Expose
    protected int consecutiveProperStrokes = 0;
    /**
     * mDriveBegin and mRecoveryBegin hold the sample time in milliseconds at which the current
     * timer started; 0 means the timer is not running.
     */
    protected long mDriveBegin;
    protected long mRecoveryBegin;
    @Expose
    protected RowerSample mLastRowerSample;
    @Expose
    protected double mEnergyAccumulator = 0;
    protected double mSeatSpeedAccumulator = 0;
    protected double mBoatSpeedAccumulator = 0;
    @Expose
    protected float mMaximalForce = 0.0f;
    protected float mMinSeatSpeed = 0.0f;
    protected float mPositionOfMaximalForce = 0.0f;
    @Expose
    protected double lastStrokeSpeed;
    protected long timeBuffer;
    protected int counter;
    protected long lastHandleTime;
    protected long lastHardwareTime;
    protected float mCurrentStrokeBeginBoatDistance;
    protected long mCurrentStrokeBeginMicros;
    protected long nanos;
    private boolean simpleMode = false; //load setting on creation, when changed reload all detectors
    /**
     * Wall-clock time at which the complex detector first saw the finish timer expire; 0 means no
     * finish is pending. While it is non-zero, the rewind buffer is neither trimmed nor replayed.
     */
    long strokeEndDelay = 0;
    /**
     * The sample that first met the finish timer; the stroke is finished from this sample, not
     * from the later one that confirms it.
     */
    private RowerSample originalFinishSample;
    /**
     * Samples that met the finish timer after the first one while a finish was pending; they are
     * fed back through onRowerSample once the finish is confirmed.
     */
    private final List<RowerSample> forwardBackwardsList = new ArrayList<>();
    /**
     * Wall-clock time of the last out-of-sync log, so that message appears at most once per
     * second.
     */
    private long lastLogMsg = 0;

    /**
     * The background handler is named by getName(), so a subclass override decides the name. The
     * detector mode is read only here; a later change of the stored mode affects only detectors
     * constructed afterwards.
     */
    public StrokePhaseDetector(WorkoutInterval interval) {
        mTaskHandler = DefaultExecutorSupplier.getInstance().newBackgroundHandler(getName());
        mWorkoutInterval = interval;
        this.simpleMode = getStrokePhaseDetectorIsSimpleMode();
    }

    /**
     * Any failure reading the stored mode is logged and treated as complex mode (false).
     */
    public static boolean getStrokePhaseDetectorIsSimpleMode() {
        try {
            return StrokePhaseDetectorStorage.getSppMode();
        } catch (Exception e) {
            Timber.w("Failed to load shared prefs mode simple spp");
            return false;
        }
    }

    /**
     * Persists the mode for detectors created later; a failure is only logged.
     */
    public static void setStrokePhaseDetectorMode(boolean simpleMode) {
        try {
            StrokePhaseDetectorStorage.setSppMode(simpleMode);
        } catch (Exception e) {
            Timber.w("Failed to load shared prefs mode simple spp");
        }
    }

    @Override
    public void onBoatSample(BoatSample sample) {
    }

    @Override
    public void onHardwareSampleFreqLvl1(HardwareSample.FreqLvl1 sample) {
        // Level-1 hardware samples go straight to the subclass; every other listener callback
        // except onRowerSample is empty here.
        processHWSample1(sample);
    }

    @Override
    public void onStroke(Stroke stroke) {
    }

    @Override
    public void onHardwareSampleFreqLvl2(HardwareSample.FreqLvl2 sample) {
    }

    @Override
    public void onHardwareSampleFreqLvl3(HardwareSample.FreqLvl3 sample) {
    }

    @Override
    public void onHardwareSampleFreqLvl4(HardwareSample.FreqLvl4 sample) {
    }

    @Override
    public void onMonitorSampleFreqLvl1(WorkoutMonitor.SampleFreqLvl1 sample) {
    }

    @Override
    public void onMonitorSampleFreqLvl2(WorkoutMonitor.SampleFreqLvl2 sample) {
    }

    @Override
    public void onCatch() {
    }


    /**
     * Order matters: halt handling first, then lazy stroke and last-sample setup, phase timers,
     * phase detection, accumulators, and finally the replay of buffered samples, each of which
     * re-enters this method and so replays the rest of the buffer through nested calls.
     */
    @Override
    public void onRowerSample(RowerSample rowerSample) {

        try {
            // While the interval is halted, a sample only closes the stroke in progress (on the
            // first halted sample) and clears state; nothing is accumulated. The debug line is
            // logged only on the first halted sample of each halt.
            if (mWorkoutInterval != null && mWorkoutInterval.isHalted()) {
                if (!mHaltBranchLogged) {
                    mHaltBranchLogged = true;
                    Timber.d("[PauseDebug] Halt-branch fired: status=%s, mCurrentStroke=%s, mDriveBegin=%d, mRecoveryBegin=%d, phase=%s, fwdBwdListSize=%d, strokeEndDelay=%d, simpleMode=%s",
                            mWorkoutInterval.getStatus(),
                            mCurrentStroke != null ? "non-null" : "null",
                            mDriveBegin, mRecoveryBegin,
                            mCurrentStrokePhase,
                            forwardBackwardsList.size(),
                            strokeEndDelay, simpleMode);
                }
                if (mCurrentStroke != null) {
                    Timber.w("Stroke %s", "Finalizing current stroke, because interval was halted");
                    // The stroke cut short by the halt is finalized as not proper, then dropped so
                    // the next active sample starts a fresh one.
                    mCurrentStroke.proper = false;
                    // A failure in the subclass finalization is logged and does not stop the reset
                    // below.
                    try {
                        finalizeCurrentStroke(rowerSample);
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                    mCurrentStroke = null;
                }
                // consecutiveProperStrokes is cleared here because resetTransientStateForHalt
                // leaves it alone.
                consecutiveProperStrokes = 0;
                resetTransientStateForHalt();
                return;
            } else {
                // Re-arms the one-time halt log for the next halt.
                mHaltBranchLogged = false;
            }

            // mCurrentStroke is null for the first sample after a halt
            if (mCurrentStroke == null) {
                // Starts the new stroke from this sample; initializeNewStroke keeps mLastStroke
                // unchanged because mCurrentStroke is null.
                initializeNewStroke(rowerSample);
                mCurrentStroke.proper = false; //the first stroke after a halt is not counted as proper
                Timber.d("[PauseDebug] First sample after null: initialized, forced proper=false. consecutiveProper=%d, fwdBwdListSize=%d, strokeEndDelay=%d",
                        consecutiveProperStrokes, forwardBackwardsList.size(), strokeEndDelay);
            }
            // On the first sample after start or a halt the previous sample is the current one, so
            // the seat integration below adds zero and the entry-id difference is 0, which logs an
            // out-of-sync message.
            if (mLastRowerSample == null) {
                mLastRowerSample = rowerSample;
            }

            // Phase times are in milliseconds from the hardware clock, e.g. hardwareMicros
            // 2,500,000 gives 2500.
            long sampleMillis = rowerSample.hardwareMicros / 1000L;

            // timer for drive and recovery
            if (isPullCompletedCondition(rowerSample)) {
                // While the pull-completed condition holds, the drive timer is started once and
                // the recovery timer cleared; otherwise the recovery timer is started and, outside
                // recovery, the drive timer cleared. The phase detection below then updates both
                // timers again from the handle speed.
                if (mDriveBegin == 0) {
                    mDriveBegin = sampleMillis;
                }
                mRecoveryBegin = 0;
            } else {
                if (mRecoveryBegin == 0) {
                    mRecoveryBegin = sampleMillis;

                }
                if (mCurrentStrokePhase != StrokePhase.Recovery) {
                    mDriveBegin = 0;
                }
            }

            // The minimum handle position is taken from the previous sample, so the current
            // sample's position enters only on the next call.
            if (mLastRowerSample.handlePosition < mCurrentStroke.minHandlePos) {
                mCurrentStroke.minHandlePos = mLastRowerSample.handlePosition;
            }

            // Phase detection runs before the accumulators, so for a sample that triggers a finish
            // the force and seat checks below already compare against the newly started stroke.
            handleStrokePhaseDetection(rowerSample, sampleMillis);

            // calculate force and energy values
            if (!Float.isNaN(rowerSample.energy) && !Float.isInfinite(rowerSample.energy)) {
                // NaN or infinite energy values are skipped because a single one would turn the
                // whole sum into NaN or infinity.
                mEnergyAccumulator += (double) rowerSample.energy;
            }

            // collect informations
            if (rowerSample.force > mMaximalForce) {
                if (strokeEndDelay != 0) {
                    Timber.v("Considering update 6");
                }
                // initializeNewStroke resets the maximum force to 0 for each stroke, so only
                // positive forces register.
                mMaximalForce = rowerSample.force;
                mPositionOfMaximalForce = rowerSample.handlePosition;

            }
            // The minimum seat speed counts only once the seat is at least 0.1 below the stroke's
            // starting seat position; it starts at 0, so only negative speeds are kept.
            if (rowerSample.seatSpeed < mMinSeatSpeed && rowerSample
                    .seatPosition <= mCurrentStroke.beginSeatPosition - 0.1f) {
                if (strokeEndDelay != 0) {
                    Timber.i("Considering update 7");
                }
                mMinSeatSpeed = rowerSample.seatSpeed;
            }

            // calculate distance moved by the seat by integrating their speed
            float dSeatPosition = rowerSample.seatSpeed * (rowerSample.seatMicros - mLastRowerSample.seatMicros);
            // dSeatPosition is the seat speed times the seat clock elapsed since the previous
            // sample; it is summed only in recovery past the same 0.1 seat offset, skipping NaN or
            // infinite values.
            if (mCurrentStrokePhase == StrokePhase.Recovery && rowerSample.seatPosition <= mCurrentStroke.beginSeatPosition - 0.1f) {
                if (strokeEndDelay != 0) {
                    Timber.i("Considering update 8");
                }
                if (!Float.isNaN(dSeatPosition) && !Float.isInfinite(dSeatPosition)) {
                    mSeatSpeedAccumulator += (double) dSeatPosition;
                }
            }

            // Consecutive samples are expected to have entry_id values one apart; any other gap,
            // including a replayed older sample following a newer one, is logged at most once per
            // second.
            long currentEntryId = rowerSample != null ? rowerSample.entry_id : 0;
            long lastEntryId = mLastRowerSample != null ? mLastRowerSample.entry_id : 0;
            long entryIdDiff = currentEntryId - lastEntryId;

            if (entryIdDiff != 1) {
                if (System.currentTimeMillis() - lastLogMsg > 1000) {
                    Timber.e("Messages are not in sync, compared %d", entryIdDiff);
                    lastLogMsg = System.currentTimeMillis();
                }
            }

            // The previous sample is updated before replaying, so the first replayed sample is
            // compared against this one.
            mLastRowerSample = rowerSample;
            // Replay happens only in complex mode, only when no finish is pending and the buffer
            // has samples; in simple mode nothing is ever added to the buffer.
            if (!simpleMode) {
                if (strokeEndDelay == 0 && forwardBackwardsList.size() > 0) {
                    // Trims the oldest samples, e.g. 150 buffered drops 10 and keeps the newest
                    // 140.
                    if (forwardBackwardsList.size() > MAX_BUFFER_SIZE) {
                        try {
                            Timber.w("Sample buffer too large. Skipping some values");
                            int removed = forwardBackwardsList.size() - MAX_BUFFER_SIZE;
                            if (removed > 0) {// might be zero
                                forwardBackwardsList.subList(0, removed).clear();
                            }
                        } catch (Exception e) {
                            Timber.e(e, "Failed to clear buffer");
                        }
                    }
                    try {
                        Timber.d("Rewinding data--- %d items left", forwardBackwardsList.size());
                        // Removes the oldest sample and processes it as if it had just arrived;
                        // that call replays the next one at its end, so the buffer drains through
                        // nested calls unless a new finish becomes pending, in which case
                        // qualifying samples are buffered again.
                        onRowerSample(forwardBackwardsList.remove(0));
                    } catch (Exception e) {
                        Timber.e(e, "while rewinding data");
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed so the sample stream continues; state updated
            // before the failure stays as it is.
            Timber.e(e, "Catched severe error ");
        }
    }

    /**
     * Simple mode switches phase as soon as a timer passes the threshold, without the
     * pending-finish buffer or the return-path check.
     */
    private void handleStrokePhaseDetectionSimple(RowerSample rowerSample, long sampleMillis) {
        // state switching
        switch (mCurrentStrokePhase) {
            case Recovery:
                // Catch positions and time are overwritten on every sample where the
                // recovery-completed condition holds, so the last such sample before the switch
                // wins.
                if (isReceoveryCompletedCondition(rowerSample)) {
                    mCurrentStroke.catchHandlePosition = rowerSample.handlePosition;
                    mCurrentStroke.catchSeatPosition = rowerSample.seatPosition;
                    mCurrentStroke.catchMillis = sampleMillis;
                }

                // Recorded once per stroke: the handle travel at the first sample where the seat
                // has moved 0.1 below its starting position.
                if (mCurrentStroke.recovery10cmThreshold == 0.0f && rowerSample.seatPosition <= mCurrentStroke.beginSeatPosition - 0.1f) {
                    mCurrentStroke.recovery10cmThreshold = mCurrentStroke.beginHandlePosition - rowerSample.handlePosition;
                }

                // update recovery / drive times
                if (rowerSample.handleSpeed > STROKE_PHASE_SWITCH_THRESHOLD_MIN_SPEED) {
                    // E.g. handle speeds of 0.06 from 2000 ms on start the timer at 2000 and a
                    // sample at 2121 ms triggers the catch; one speed at or under 0.05 clears it
                    // and the count starts over.
                    if (mDriveBegin == 0) {
                        mDriveBegin = sampleMillis;
                    }
                } else {
                    mDriveBegin = 0;
                }

                // check if recovery changes phase to draw
                if (mDriveBegin != 0 && (sampleMillis - mDriveBegin) > STROKE_PHASE_SWITCH_THRESHOLD_MILLIS) {
                    // handleCatch sets the phase to Pull; the timer is cleared so the next
                    // detection starts afresh.
                    handleCatch(rowerSample);
                    // catch
                    mDriveBegin = 0;
                }

                break;
            case Pull:
                // Finish positions and time follow the last sample meeting the pull-completed
                // condition; the boat distance comes from the newest cached boat sample when there
                // is one, otherwise it keeps its earlier value, and without an interval it is set
                // to 0.
                if (isPullCompletedCondition(rowerSample)) {
                    mCurrentStroke.finishHandlePosition = rowerSample.handlePosition;
                    mCurrentStroke.finishSeatPosition = rowerSample.seatPosition;
                    mCurrentStroke.finishMillis = sampleMillis;
                    if (mWorkoutInterval != null) {
                        WorkoutCache cache = mWorkoutInterval.getCache();
                        if (cache.hasBoatSamples()) {
                            BoatSample lastBoatSample = cache.getLastBoatSample();
                            if (lastBoatSample != null) {
                                mCurrentStroke.finishBoatDistance = lastBoatSample.distance;
                            } else {
                                Timber.e("Failed to get lastSample for finish boat distance!");
                            }
                        }
                    } else {
                        Timber.w("failed to load interval ! ! !");
                        mCurrentStroke.finishBoatDistance = 0;
                    }
                }

                // update recovery / drive times
                if (rowerSample.handleSpeed < -STROKE_PHASE_SWITCH_THRESHOLD_MIN_SPEED) {
                    if (mRecoveryBegin == 0) {
                        mRecoveryBegin = sampleMillis;
                    }
                } else {
                    mRecoveryBegin = 0;
                }

                // check if pull changes phase to recovery
                if (mRecoveryBegin != 0 && (sampleMillis - mRecoveryBegin) > STROKE_PHASE_SWITCH_THRESHOLD_MILLIS && (mCurrentStroke.finishHandlePosition - mCurrentStroke.minHandlePos) > getMinimumTravelDistance_m()) {
                    // A finish also needs the handle to have travelled more than the minimum
                    // distance, e.g. a finish at 1.30 with a minimum handle position of 0.40 gives
                    // 0.90, which passes any minimum below 0.90.
                    handleFinish(rowerSample);
                    // finish
                    mRecoveryBegin = 0;
                }
                break;
        }
    }

    /**
     * Complex mode differs only in the pull branch: the finish is first marked pending and is
     * taken, from the first qualifying sample, only once the travel and the subclass return-path
     * check both pass.
     */
    private void handleStrokePhaseDetectionComplex(RowerSample rowerSample, long sampleMillis) {
        // state switching
        switch (mCurrentStrokePhase) {
            case Pull:
                if (isPullCompletedCondition(rowerSample)) {
                    if (strokeEndDelay != 0) {
                        Timber.v("Considering update 1");
                    }
                    mCurrentStroke.finishHandlePosition = rowerSample.handlePosition;
                    mCurrentStroke.finishSeatPosition = rowerSample.seatPosition;
                    mCurrentStroke.finishMillis = sampleMillis;
                    if (mWorkoutInterval != null) {
                        WorkoutCache cache = mWorkoutInterval.getCache();
                        if (cache.hasBoatSamples()) {
                            BoatSample lastBoatSample = cache.getLastBoatSample();
                            if (lastBoatSample != null) {
                                mCurrentStroke.finishBoatDistance = lastBoatSample.distance;
                            } else {
                                Timber.e("Failed to get lastSample for finish boat distance!");
                            }
                        }
                    } else {
                        Timber.w("failed to load interval ! ! !");
                        mCurrentStroke.finishBoatDistance = 0;
                    }
                }

                // update recovery / drive times
                if (rowerSample.handleSpeed < -STROKE_PHASE_SWITCH_THRESHOLD_MIN_SPEED) {
                    if (mRecoveryBegin == 0) {
                        mRecoveryBegin = sampleMillis;
                    }
                } else {
                    mRecoveryBegin = 0;
                }

                // check if pull changes phase to recovery; samples arriving meanwhile are buffered for rewinding
                if (mRecoveryBegin != 0 && (sampleMillis - mRecoveryBegin) > STROKE_PHASE_SWITCH_THRESHOLD_MILLIS) {
                    Timber.d("Would consider this stroke completed");
                    // The first expiry records the wall-clock time and the sample; every later
                    // qualifying sample goes into the rewind buffer instead.
                    if (strokeEndDelay == 0) {
                        strokeEndDelay = System.currentTimeMillis();
                        originalFinishSample = rowerSample;
                    } else {
                        forwardBackwardsList.add(rowerSample);
                    }
                    // When confirmed, the stroke is finished from originalFinishSample, the
                    // pending state is cleared, and the buffered samples are replayed at the end
                    // of onRowerSample in the new Recovery phase. Until then the finish stays
                    // pending and each sample that still meets the timer is buffered.
                    if ((mCurrentStroke.finishHandlePosition - mCurrentStroke.minHandlePos) > getMinimumTravelDistance_m() && checkReturnPathMinLength(rowerSample, mCurrentStroke)) {
                        Timber.i("Stroke will be considered completed now! at %d ms", System.currentTimeMillis() - strokeEndDelay);
                        // finish
                        handleFinish(originalFinishSample);
                        mRecoveryBegin = 0;
                        strokeEndDelay = 0;
                    }
                }
                break;
            case Recovery:

                // Same catch handling as the simple detector, with extra logs when a finish is
                // still pending.
                if (isReceoveryCompletedCondition(rowerSample)) {
                    if (strokeEndDelay != 0) {
                        Timber.i("Considering update 2");
                    }
                    mCurrentStroke.catchHandlePosition = rowerSample.handlePosition;
                    mCurrentStroke.catchSeatPosition = rowerSample.seatPosition;
                    mCurrentStroke.catchMillis = sampleMillis;
                }

                if (mCurrentStroke.recovery10cmThreshold == 0.0f && rowerSample.seatPosition <= mCurrentStroke.beginSeatPosition - 0.1f) {
                    if (strokeEndDelay != 0) {
                        Timber.i("Considering update 3");
                    }
                    mCurrentStroke.recovery10cmThreshold = mCurrentStroke.beginHandlePosition - rowerSample.handlePosition;
                }

                // update recovery / drive times
                if (rowerSample.handleSpeed > STROKE_PHASE_SWITCH_THRESHOLD_MIN_SPEED) {
                    if (mDriveBegin == 0) {
                        if (strokeEndDelay != 0) {
                            Timber.i("Considering update 4");
                        }
                        mDriveBegin = sampleMillis;
                    }
                } else {
                    mDriveBegin = 0;
                }

                // check if recovery changes phase to draw
                if (mDriveBegin != 0 && (sampleMillis - mDriveBegin) > STROKE_PHASE_SWITCH_THRESHOLD_MILLIS) {
                    if (strokeEndDelay != 0) {
                        Timber.i("Considering update 5");
                    }
                    handleCatch(rowerSample);
                    // catch
                    mDriveBegin = 0;
                }

                break;
        }
    }

    /**
     * simpleMode is fixed at construction, so a detector always takes the same path.
     */
    private void handleStrokePhaseDetection(RowerSample rowerSample, long sampleMillis) {
        if (simpleMode) {
            handleStrokePhaseDetectionSimple(rowerSample, sampleMillis);
        } else {
            handleStrokePhaseDetectionComplex(rowerSample, sampleMillis);
        }
    }

    public void free() {
    }

    /**
     * Used both for the phase timers in onRowerSample and to record finish positions during pull.
     */
    protected abstract boolean isPullCompletedCondition(RowerSample rowerSample);

    /**
     * Decides on which recovery samples the catch positions and time are recorded.
     */
    protected abstract boolean isReceoveryCompletedCondition(RowerSample rowerSample);

    protected abstract void processHWSample1(HardwareSample.FreqLvl1 hardwareSample);

    /**
     * Handle travel, finish minus minimum handle position, that must be exceeded before a finish
     * is taken in either mode.
     */
    protected abstract float getMinimumTravelDistance_m();

    /**
     * Extra condition for confirming a pending finish; only the complex detector calls it.
     */
    protected abstract boolean checkReturnPathMinLength(RowerSample rowerSample, Stroke currentStroke);

    /**
     * Called when a stroke ends, from createStroke and on a halt with proper set to false; it
     * receives the sample ending the stroke while mCurrentStroke still holds that stroke.
     */
    protected abstract void finalizeCurrentStroke(RowerSample rowerSample);

    /**
     * switches from pull to recovery phase
     */
    protected void handleFinish(RowerSample rowerSample) {
        // The phase is switched before the stroke is replaced, so finalizeCurrentStroke already
        // sees Recovery.
        mCurrentStrokePhase = StrokePhase.Recovery;
        // create a new stroke but keep catch handle position
        Timber.d("[PauseDebug] handleFinish: posting stroke with proper=%s, consecutiveProper=%d",
                mCurrentStroke != null ? String.valueOf(mCurrentStroke.proper) : "<null>", consecutiveProperStrokes);
        createStroke(rowerSample);
        mCurrentStroke.catchHandlePosition = rowerSample.handlePosition;
    }

    /**
     * Starts the pull phase on the same stroke object; no new stroke is created at the catch. The
     * catch handle position stands as the finish until pull samples update it.
     */
    protected void handleCatch(RowerSample rowerSample) {
        mCurrentStrokePhase = StrokePhase.Pull;
        mCurrentStroke.finishHandlePosition = rowerSample.handlePosition;
        // The global distributor is notified only if one exists.
        if (ErgoApplication.getSampleDistributor() != null) {
            ErgoApplication.getSampleDistributor().onCatch();
        }

    }

    /**
     * finalizes the current stroke and starts a new one
     *
     * @param rowerSample the sample from which the new stroke starts
     */
    protected void createStroke(RowerSample rowerSample) {
        // Finalize must come first: initializeNewStroke replaces mCurrentStroke and moves the old
        // stroke to mLastStroke.
        finalizeCurrentStroke(rowerSample);
        initializeNewStroke(rowerSample);
    }

    /**
     * Fills three rating sets on mCurrentStroke: one for the configured coach mode and one each
     * for the easy and hard thresholds. The seat-dependent ratings and the five-part average are
     * used only when a seat sensor is connected; otherwise the average has three parts.
     */
    protected void createCoachValues(final WorkoutCache cache) {
        // The mode indexes the two-element threshold arrays, so only 0 or 1 can be used.
        int mode = Settings.getCoachMode();
        mCurrentStroke.rhythmRating = DigitalCoach.rhythmRating(mCurrentStroke, RHYTHM_BAD_MAX[mode], RHYTHM_GOOD_MAX[mode]);
        mCurrentStroke.strokeLengthRating = DigitalCoach.lengthRating(mCurrentStroke, LENGTH_BAD[mode], LENGTH_OPT[mode]);
        mCurrentStroke.constancyRating = DigitalCoach.constancyRating(
                mCurrentStroke,
                cache.getStrokeCache(),
                CONSTANCY_BAD[mode],
                CONSTANCY_OPT[mode]
        );
        if (Settings.isSeatSensorConnected()) {
            mCurrentStroke.recoveryRating = DigitalCoach.slideShootingRating(mCurrentStroke, SLIDE_SHOOTING_BAD[mode], SLIDE_SHOOTING_OPT[mode]);
            mCurrentStroke.orderOfMovementRating = DigitalCoach.legsEarlyRating(mCurrentStroke, LEGS_TOO_EARLY_BAD[mode], LEGS_TOO_EARLY_OPT[mode]);

            mCurrentStroke.averageRating = DigitalCoach.averageRating(
                    mCurrentStroke.constancyRating,
                    mCurrentStroke.rhythmRating,
                    mCurrentStroke.recoveryRating,
                    mCurrentStroke.strokeLengthRating,
                    mCurrentStroke.orderOfMovementRating
            );
        } else {
            mCurrentStroke.averageRating = DigitalCoach.averageRating(
                    mCurrentStroke.constancyRating,
                    mCurrentStroke.rhythmRating,
                    mCurrentStroke.strokeLengthRating
            );
        }

        // easy coach values
        mCurrentStroke.easyCoachValues.rhythmRating = DigitalCoach.rhythmRating(mCurrentStroke, RHYTHM_BAD_MAX[0], RHYTHM_GOOD_MAX[0]);
        // Index 0 is used whatever the configured mode, so with mode 0 these repeat the ratings
        // above.
        mCurrentStroke.easyCoachValues.strokeLengthRating = DigitalCoach.lengthRating(mCurrentStroke, LENGTH_BAD[0], LENGTH_OPT[0]);
        mCurrentStroke.easyCoachValues.constancyRating = DigitalCoach.constancyRating(
                mCurrentStroke,
                cache.getStrokeCache(),
                CONSTANCY_BAD[0],
                CONSTANCY_OPT[0]
        );

        if (Settings.isSeatSensorConnected()) {
            mCurrentStroke.easyCoachValues.recoveryRating = DigitalCoach.slideShootingRating(mCurrentStroke, SLIDE_SHOOTING_BAD[0], SLIDE_SHOOTING_OPT[0]);
            mCurrentStroke.easyCoachValues.orderOfMovementRating = DigitalCoach.legsEarlyRating(mCurrentStroke, LEGS_TOO_EARLY_BAD[0], LEGS_TOO_EARLY_OPT[0]);
            mCurrentStroke.easyCoachValues.averageRating = DigitalCoach.averageRating(
                    mCurrentStroke.easyCoachValues.constancyRating,
                    mCurrentStroke.easyCoachValues.rhythmRating,
                    mCurrentStroke.easyCoachValues.recoveryRating,
                    mCurrentStroke.easyCoachValues.strokeLengthRating,
                    mCurrentStroke.easyCoachValues.orderOfMovementRating
            );
        } else {
            mCurrentStroke.easyCoachValues.averageRating = DigitalCoach.averageRating(
                    mCurrentStroke.easyCoachValues.constancyRating,
                    mCurrentStroke.easyCoachValues.rhythmRating,
                    mCurrentStroke.easyCoachValues.strokeLengthRating
            );
        }

        // hard coach values
        mCurrentStroke.hardCoachValues.rhythmRating = DigitalCoach.rhythmRating(mCurrentStroke, RHYTHM_BAD_MAX[1], RHYTHM_GOOD_MAX[1]);
        // Index 1 is used whatever the configured mode, so with mode 1 these repeat the main
        // ratings.
        mCurrentStroke.hardCoachValues.strokeLengthRating = DigitalCoach.lengthRating(mCurrentStroke, LENGTH_BAD[1], LENGTH_OPT[1]);
        mCurrentStroke.hardCoachValues.constancyRating = DigitalCoach.constancyRating(
                mCurrentStroke,
                cache.getStrokeCache(),
                CONSTANCY_BAD[1],
                CONSTANCY_OPT[1]
        );

        if (Settings.isSeatSensorConnected()) {
            mCurrentStroke.hardCoachValues.recoveryRating = DigitalCoach.slideShootingRating(mCurrentStroke, SLIDE_SHOOTING_BAD[1], SLIDE_SHOOTING_OPT[1]);
            mCurrentStroke.hardCoachValues.orderOfMovementRating = DigitalCoach.legsEarlyRating(mCurrentStroke, LEGS_TOO_EARLY_BAD[1], LEGS_TOO_EARLY_OPT[1]);

            mCurrentStroke.hardCoachValues.averageRating = DigitalCoach.averageRating(
                    mCurrentStroke.hardCoachValues.constancyRating,
                    mCurrentStroke.hardCoachValues.rhythmRating,
                    mCurrentStroke.hardCoachValues.recoveryRating,
                    mCurrentStroke.hardCoachValues.strokeLengthRating,
                    mCurrentStroke.hardCoachValues.orderOfMovementRating
            );
        } else {
            mCurrentStroke.hardCoachValues.averageRating = DigitalCoach.averageRating(
                    mCurrentStroke.hardCoachValues.constancyRating,
                    mCurrentStroke.hardCoachValues.rhythmRating,
                    mCurrentStroke.hardCoachValues.strokeLengthRating
            );
        }
    }

    /**
     * call this whenever a new stroke begins
     *
     * @param rowerSample the sample from which the new stroke starts
     */
    protected void initializeNewStroke(RowerSample rowerSample) {
        // A null current stroke, as after a halt, leaves mLastStroke pointing at the stroke before
        // the halt.
        if (mCurrentStroke != null) {
            mLastStroke = mCurrentStroke;
        }

        mCurrentStroke = new Stroke();
        // Catch, finish and begin all start at this sample, so every position and time field has a
        // value until the phases overwrite it.
        mCurrentStroke.catchSeatPosition = rowerSample.seatPosition;
        mCurrentStroke.catchMillis = rowerSample.hardwareMicros / 1000;
        mCurrentStroke.catchHandlePosition = rowerSample.handlePosition;

        mCurrentStroke.finishSeatPosition = rowerSample.seatPosition;
        mCurrentStroke.finishMillis = rowerSample.hardwareMicros / 1000;
        mCurrentStroke.finishHandlePosition = rowerSample.handlePosition;

        mCurrentStroke.beginHandlePosition = rowerSample.handlePosition;
        mCurrentStroke.beginSeatPosition = rowerSample.seatPosition;
        mCurrentStroke.beginMillis = rowerSample.hardwareMicros / 1000;

        mCurrentStroke.maxForcePosition = rowerSample.handlePosition;
        // Each new stroke starts as proper; onRowerSample clears this for the first stroke after a
        // halt.
        mCurrentStroke.proper = true;

        mCurrentStroke.minHandlePos = rowerSample.handlePosition;
        mCurrentStrokeBeginMicros = rowerSample.getMicros();
        // The boat distance at stroke begin comes from the simulator when the interval has one,
        // otherwise it is 0.
        if (mWorkoutInterval != null && mWorkoutInterval.getBoatSimulator() != null) {
            mCurrentStrokeBeginBoatDistance = mWorkoutInterval.getBoatSimulator().getCurrentDistance();
        } else {
            mCurrentStrokeBeginBoatDistance = 0;
        }
        // Only the force and seat-speed extremes are reset; the energy and seat accumulators are
        // not reset here.
        mMaximalForce = 0;
        mMinSeatSpeed = 0;
    }

    @Override
    public String getName() {
        return "SPhaseDetector";
    }

    /**
     * Set when the first halted sample logs its debug line and cleared by the first active sample.
     */
    private boolean mHaltBranchLogged = false;

    /**
     * Resets phase timers, the rewind buffer and the accumulators when the interval is halted.
     * mLastStroke is kept.
     */
    protected void resetTransientStateForHalt() {
        // Back to Pull with all timers cleared and no pending finish, so a finish pending before
        // the halt is never confirmed afterwards.
        mCurrentStrokePhase = StrokePhase.Pull;
        mDriveBegin = 0;
        mRecoveryBegin = 0;
        strokeEndDelay = 0;
        originalFinishSample = null;
        forwardBackwardsList.clear();
        // Clearing the previous sample makes onRowerSample re-seed it from the first active
        // sample.
        mLastRowerSample = null;
        mEnergyAccumulator = 0;
        mSeatSpeedAccumulator = 0;
        mBoatSpeedAccumulator = 0;
        mMaximalForce = 0;
        mPositionOfMaximalForce = 0;
        mMinSeatSpeed = 0;
        lastStrokeSpeed = 0;
    }

    /**
     * Pull runs from catch to finish and Recovery from finish to catch; detection starts in Pull
     * and returns to it after every halt.
     */
    enum StrokePhase {
        Pull,
        Recovery
    }
}
