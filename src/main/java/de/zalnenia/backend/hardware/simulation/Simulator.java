/*
 * Simulates the rowing hardware board inside the app, so the controller's messages get answers and
 * samples without a device. The first getInstance call builds the singleton. It starts five
 * handler threads, points the down-message queue at simulationSender, and schedules four
 * generators that each push a FreqLvl1 to FreqLvl4 sample to the message-up handler on their own
 * interval. simulationSender decodes outgoing commands, posts fake confirmations and replies on
 * handler 4, and updates the shared stepper model. StrokeSimulation and SimulationRunnner run on a
 * separate rowing thread. They move the handle and flywheel from the simulated clock and publish
 * progress through static fields that the getters read.
 */
package de.zalnenia.backend.hardware.simulation;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import de.zalnenia.ErgoApplication;
import de.zalnenia.SimpleUncaughtExceptionHandler;
import de.zalnenia.backend.hardware.HardwareLib;
import de.zalnenia.backend.hardware.HardwareReset;
import de.zalnenia.backend.hardware.HardwareSample.FreqLvl1;
import de.zalnenia.backend.hardware.HardwareSample.FreqLvl2;
import de.zalnenia.backend.hardware.HardwareSample.FreqLvl3;
import de.zalnenia.backend.hardware.HardwareSample.FreqLvl4;
import de.zalnenia.backend.hardware.MessageDownQueue;
import de.zalnenia.backend.hardware.config.HardwareConfig;
import de.zalnenia.backend.hardware.config.MessageDownType;
import de.zalnenia.backend.hardware.config.MotorDirection;
import de.zalnenia.backend.network.DefaultExecutorSupplier;
import de.zalnenia.backend.persistence.SimulatorStorage;

import java.nio.ByteBuffer;

import timber.log.Timber;

import static de.zalnenia.ErgoApplication.getHardware;

public class Simulator {

    public final static long PAIRING_SIMULATION_TIME = 2500;
    /**
     * Milliseconds after construction before each of the four sample generators first runs.
     */
    private static final long SAMPLE_GENERATORS_START_DELAY = 5000;
    public static final String MAC_ADDRESS = "FF:FF:FF:FF:FF:FF";
    private static final String ERGO_ID_KEY_SIMULATION = "simu";
    /**
     * Indices 0 to 3 carry the sample generators and index 4 carries the fake replies, so a count
     * below 5 breaks the mHandlers[4] posts.
     */
    private static final int HANDLER_AND_THREAD_COUNT = 5;

    private static Simulator myInstance;
    /**
     * Matched case-insensitively by isSimulationKey; the first entry is ERGO_ID_KEY_SIMULATION.
     */
    public static final String[] SIMULATOR_KEYS = new String[]{
            ERGO_ID_KEY_SIMULATION, "simu0", "simu1", "simu2", "simu3", "simu4", "simu5", "simu6", "simu7", "simu8", "simu9",
            "simu10","simu11","simu12","simu13","simu14","simu15","simu16","simu17","simu18","simu19","simu20","cimu", "mimu", "pimu", "bimu", "fimu"};

    /**
     * One full handle cycle in milliseconds: calculate takes the clock modulo this value, and
     * simulateOneStroke loops for this long in real time.
     */
    public static final int STROKE_TIME_MS = 4200;
    /**
     * Static: the constructor sets it, and checkStart may later overwrite it; runSimulationProfile
     * does nothing while it is false.
     */
    private static boolean isActive = false;
    /**
     * Replies to a VersionNumber request with the available firmware version as the installed one,
     * so the two match; failures are only logged, which keeps handler 4 running.
     */
    final Runnable fakeVersionNumberRunnable = new Runnable() {
        @Override
        public void run() {
            Timber.d("Sending fake Version number");
            long availableFirmwareVersion = getHardware().getBackgroundThread().getAvailableFirmwareVersion();
            try {
                getHardware().getBackgroundThread().getRunningController().handleInstalledVersionNumber(availableFirmwareVersion);
            } catch (Exception e) {
                Timber.d(e, "Failed to fake version");
            }
        }
    };
    /**
     * Answers each Ping 100 ms later by stamping the controller's last sign of life with
     * wall-clock time.
     */
    final Runnable fakePingRunnable = new Runnable() {
        @Override
        public void run() {
            getHardware().getBackgroundThread().getRunningController().setLastSignOfLife(System.currentTimeMillis());
        }
    };
    /**
     * Shared by simulationSender (ratio, direction, calibration), the level 1, 2 and 4 generators,
     * and the flywheel formula in StrokeSimulation.
     */
    final StepperEncoder stepperSimulation = new StepperEncoder();
    /**
     * Installed by the constructor through overrideSender, so every buffer the down queue would
     * transmit arrives here instead.
     */
    public MessageDownQueue.Sender simulationSender = new MessageDownQueue.Sender() {
        @Override
        public void send(final ByteBuffer bb) {
            // The relative get reads byte 0 (the type) and advances the position; every later read
            // uses an absolute index from the buffer start, so byte 1 is the counter and the
            // payload starts at offset 2.
            final byte dataId = bb.get();
            MessageDownType messageDownType = MessageDownType.convert(dataId);
            if (messageDownType != MessageDownType.Ping)
                Timber.d("Found data id : %d which resolved as %s", dataId, messageDownType);
            // The confirmation echoes byte 1 after 30 ms, which places it ahead of the 100 ms
            // version or ping reply for the same message.
            if (messageDownType.requiresConfirmation) {
                mHandlers[4].postDelayed(new FakeConfirmation(bb.get(1)), 30);
            }
            switch (messageDownType) {
                case VersionNumber:
                    mHandlers[4].postDelayed(fakeVersionNumberRunnable, 100);
                    break;
                case Ping:
                    mHandlers[4].postDelayed(fakePingRunnable, 100);
                    break;
                case ICVT:
                    Timber.i("Received ICVT  command");
                    // Payload is two 4-byte floats: ratio at offsets 2 to 5, rpm at offsets 6 to
                    // 9.
                    float mICVT = bb.getFloat(2);
                    float mRPM = bb.getFloat(6);
                    Timber.i("Parsing results as [mICVT] %f and [mRPM ]%f ", mICVT, mRPM);
                    stepperSimulation.setDesiredICVT(mICVT, mRPM);
                    break;
                case StepperDirection:
                    Timber.i("Received stepper direction");
                    // Only a byte equal to the ordinal of MotorDirection.Down means down; any
                    // other value drives up and clears the block.
                    stepperSimulation.setDirection(bb.get(2) == MotorDirection.Down.ordinal());
                    break;
                case StepperMicroSteps:
                    Timber.i("Received stepper microsteps");
                    break;
                case ICVTCalibration:
                    Timber.i("Received calibration command!");
                    // Runs 30 ms later and reads the backing array directly: an int at offset 2 is
                    // the position, and byte 6 above zero means calibrated, so signed values from
                    // 128 to 255 count as not calibrated.
                    mHandlers[4].postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            boolean calibrated = bb.array()[6] > 0;
                            int calibrationPosition = bb.getInt(2);
                            Timber.d("Is calibrated %b at %d", calibrated, calibrationPosition);
                            byte[] array = bb.array();
                            short pos = 0;
                            // Dumps every byte with its index for debugging.
                            for (byte i : array) {
                                Timber.d("Found data %x at index %d", i, pos++);
                            }
                            sample4Generator.fakeCalibrationState(calibrated, calibrationPosition);
                        }
                    }, 30);
                    break;
                case ResetCommand:
                    // Also restarts the simulated clock, which moves the stroke curve back to its
                    // phase start.
                    onBoardReset();
                    break;
                default:
                    break;
            }
        }
    };
    final FlywheelSimulator flywheel = new FlywheelSimulator();
    final HandleEncoder handle = new HandleEncoder();
    final HardwareSampleSimulationUnwrapper mSimuUnwrapper = new HardwareSampleSimulationUnwrapper();
    final StrokeSimulation strokeSimulator = new StrokeSimulation();
    private final HandlerThread[] mHandlerThreads = new HandlerThread[HANDLER_AND_THREAD_COUNT];
    final Handler[] mHandlers = new Handler[HANDLER_AND_THREAD_COUNT];
    /**
     * Simulated clock restarted at construction and on board reset; it drives the stroke phase and
     * every encoder timestamp.
     */
    final ArduinoClock mClock;
    private final HardwareSample1Generator sample1Generator;
    private final HardwareSample2Generator sample2Generator;
    private final HardwareSample3Generator sample3Generator;
    final HardwareSample4Generator sample4Generator;
    /**
     * A separate thread, so the blocking stroke loop never delays the four sample generators.
     */
    final Handler mRowingHandler;
    private SimulationRunnner mSimulationProfileRunner;

    /**
     * Order matters: each thread is started before its looper is read, the sender is overridden
     * before the generators exist, and the generators fire only after
     * SAMPLE_GENERATORS_START_DELAY.
     */
    private Simulator() {

        for (int i = 0; i < mHandlerThreads.length; i++) {
            mHandlerThreads[i] = new HandlerThread("Simulator-" + i);
            DefaultExecutorSupplier.getInstance().registerHandlerThread(mHandlerThreads[i]);
            mHandlerThreads[i].setPriority(Thread.MAX_PRIORITY);
            mHandlerThreads[i].setUncaughtExceptionHandler(new SimpleUncaughtExceptionHandler());
            mHandlerThreads[i].start();
            // HandlerThread.getLooper blocks until the started thread has prepared its looper.
            mHandlers[i] = new Handler(mHandlerThreads[i].getLooper());
        }
        isActive = true;
        this.mClock = new ArduinoClock();
        mClock.restart();
        // Requires the hardware background thread and its running controller to exist when the
        // singleton is first created.
        getHardware().getBackgroundThread().getRunningController().getMessageDownQueue().overrideSender(simulationSender);
        sample1Generator = new HardwareSample1Generator();
        sample2Generator = new HardwareSample2Generator();
        sample3Generator = new HardwareSample3Generator();
        sample4Generator = new HardwareSample4Generator();

        mHandlers[0].postDelayed(sample1Generator, SAMPLE_GENERATORS_START_DELAY);
        mHandlers[1].postDelayed(sample2Generator, SAMPLE_GENERATORS_START_DELAY);
        mHandlers[2].postDelayed(sample3Generator, SAMPLE_GENERATORS_START_DELAY);
        mHandlers[3].postDelayed(sample4Generator, SAMPLE_GENERATORS_START_DELAY);

        // Unlike the five generator threads, the rowing thread keeps the default priority and
        // uncaught-exception handler.
        final HandlerThread t = new HandlerThread("RowingSimulation");
        DefaultExecutorSupplier.getInstance().registerHandlerThread(t);
        t.start();
        mRowingHandler = new Handler(t.getLooper());
    }

    public static Timber.Tree log() {
        return Timber.tag("Simulator");
    }

    /**
     * Builds the pairing result intent with the key and the fixed MAC address. When the
     * application instance exists it also persists the pairing, and saveFoundDevice throws for a
     * key that isSimulationKey rejects.
     */
    public static Intent createPairedIntent(String key) {
        Intent foundErgoIntent = new Intent();
        foundErgoIntent.putExtra("de.zalnenia.backend.hardware.bluetooth.BluetoothPairService.KEY", key);
        foundErgoIntent.putExtra("de.zalnenia.backend.hardware.bluetooth.BluetoothPairService.LASTDEVICE", MAC_ADDRESS);
        if (ErgoApplication.getInstance() != null)
            saveFoundDevice(ErgoApplication.getInstance().getApplicationContext(), key);
        return foundErgoIntent;
    }

    private static void saveFoundDevice(Context context, String key) {
        Timber.d("Saving mac and key %s", MAC_ADDRESS);
        SimulatorStorage.setActionErgoFound(true);
        SimulatorStorage.setKeyLastDevice(MAC_ADDRESS);
        // The found flag and last device are already written when this check runs, so a rejected
        // key throws after those two writes but before the ERGO_ID write.
        if (!isSimulationKey(key))
            throw new RuntimeException("Simulation Data Error!");
        SimulatorStorage.setKeyErgoId(key);
        SimulatorStorage.removeKey("de.zalnenia.backend.hardware.bluetooth.BluetoothPairService.ERGO_NOT_FOUND");
    }

    /**
     * Synchronized lazy singleton; the first caller runs the whole constructor, including thread
     * startup, on its own thread.
     */
    public synchronized static Simulator getInstance() {
        if (myInstance == null) {
            myInstance = new Simulator();
        }
        return myInstance;
    }

    /**
     * Null returns false and leaves isActive alone; otherwise isActive is overwritten, so a
     * non-simulation id switches the simulator off even after construction set it on.
     */
    public static boolean checkStart(String ergo_id) {
        if (ergo_id == null)
            return false;
        isActive = isSimulationKey(ergo_id);
        return isActive;
    }

    /**
     * Case-insensitive, so "SIMU3" matches "simu3"; null returns false.
     */
    public static boolean isSimulationKey(String keyIn) {
        if (keyIn == null)
            return false;
        for (String key : SIMULATOR_KEYS)
            if (keyIn.equalsIgnoreCase(key))
                return true;
        return false;
    }

    /**
     * Toggles rowing and returns true when it starts, false when it asks to stop. Stopping only
     * sets the flag: the current stroke breaks at its next loop check, and the next scheduled run
     * clears isStarted.
     */
    public static boolean startRowing() {
        final boolean isCurrentlyRowing = getInstance().strokeSimulator.isStarted;
        if (!isCurrentlyRowing) {
            Timber.i("Rowing simulation is starting.....");
            new HardwareReset().perform();
            getInstance().strokeSimulator.stop = false;
            getInstance().mRowingHandler.post(getInstance().strokeSimulator);
        } else {
            getInstance().strokeSimulator.stop = true;
            Timber.i("Rowing simulation stopping ");
        }
        return !isCurrentlyRowing;
    }

    /**
     * boardRebooted is then reported by the level-4 generator until its counter clears it.
     * sample4Generator is assigned after the sender is installed, so a reset arriving in between
     * sees null and is ignored.
     */
    void onBoardReset() {
        if (sample4Generator != null) {
            sample4Generator.baseSample.boardRebooted = true;
            mClock.restart();
        }
    }

    /**
     * Right-shifts microseconds into the sample timestamp unit; with a shift of 3, 4000 µs would
     * become 500, rounding down.
     */
    long wrapMicrosecondTimestamp(long hardwareMicros) {
        return hardwareMicros >> (HardwareConfig.HIGH_FREQ_SAMPLE_MICROS_RSHIFT);
    }

    /**
     * No-op while inactive. A null profile becomes four actions: 10 strokes, 300000 ms by time,
     * 100 strokes followed by a 180000 ms end delay, then 300000 ms again. Without append, every
     * pending rowing callback is removed, including a queued StrokeSimulation run, before the
     * runner is posted. With append, it waits behind whatever the rowing thread already holds.
     */
    public void runSimulationProfile(SimulationProfile profile, boolean append) {
        if (!active()) return;
        if (profile == null) {
            profile = new SimulationProfile("Standard");
            profile.addAction(SimulationConfig.byCount("Standard-10-Strokes", 10));
            profile.addAction(SimulationConfig.byTime("Timed-1-mins", 5 * 60 * 1000L));
            profile.addAction(SimulationConfig.byCount("Standard-100-Strokes", 100).setEndDelayMS(3 * 60 * 1000L));
            profile.addAction(SimulationConfig.byTime("Timed-1-mins", 5 * 60 * 1000L));
        }
        SimulationRunnner runnner = new SimulationRunnner(profile);
        if (!append) {
            mRowingHandler.removeCallbacksAndMessages(null);
            strokeSimulator.isStarted = false;
        }
        mRowingHandler.post(runnner);
    }

    /**
     * Sets stop, clears the rowing queue, and removes every pending generator callback so none
     * reschedules. The threads and the singleton stay, so a later getInstance returns this
     * instance with nothing scheduled.
     */
    public void destroy() {
        strokeSimulator.stop = true;
        mRowingHandler.removeCallbacksAndMessages(null);
        strokeSimulator.isStarted = false;
        for (Handler mHandler : mHandlers) mHandler.removeCallbacksAndMessages(null);
    }

    public static boolean active() {
        return isActive;
    }

    /**
     * Percent (0 to 100) of the current stroke's real time, written by simulateOneStroke on the
     * rowing thread.
     */
    static int lastHandleProgress = 0;

    public static int getHandleProgress() {
        return lastHandleProgress;
    }

    /**
     * Last text stored by postAndLog.
     */
    static String lastMessage = "";

    /**
     * Runs a profile's actions one after another on the rowing thread; each action's run is called
     * synchronously, so the loop advances only when that action returns. A per-action lifecycle
     * callback makes every loop iteration one full stroke and copies status into the static
     * fields.
     */
    public class SimulationRunnner implements Runnable {
        /**
         * Set by abortAll; read through checkSpecialAbortCondition and again after each action
         * returns.
         */
        boolean abort = false;
        private final SimulationProfile mProfile;

        public SimulationRunnner(SimulationProfile mProfile) {
            this.mProfile = mProfile;
        }

        /**
         * Timber receives the raw pattern and arguments, while lastMessage stores the
         * String.format result; ("Starting action %d ", 2) stores "Starting action 2 ". Without
         * arguments the text is stored as is.
         */
        public void postAndLog(String msg, Object... args) {
            if (args != null && args.length > 0) {
                String formatted = String.format(msg, args);
                Timber.d(msg, args);
                msg = formatted;
            } else
                Timber.d(msg);
            lastMessage = msg;
        }

        @Override
        public void run() {
            // Clears any stop left by startRowing so this profile's strokes run in full.
            strokeSimulator.stop = false;
            postAndLog("Starting a profile");
            postAndLog("Fetching runnables");
            // Called here for the count and the null check; the loop below calls asRunnable again
            // and iterates the array from that second call.
            SimpleSimulationRunnable[] runnables = mProfile.asRunnable();
            if (runnables == null) {
                Timber.wtf("Runnables are not present");
                return;
            }
            postAndLog("Fetched %d actions to perform ", runnables.length);
            lastRunnablesMax = runnables.length;
            int runnableIndex = 0;
            for (SimulationRunnable runnnable : mProfile.asRunnable()) {
                postAndLog("Starting action %d ", runnableIndex++);
                // Counts started actions: the first action sets 1, and min keeps the value at or
                // below lastRunnablesMax.
                lastRunnablesProgress = Math.min(runnableIndex,lastRunnablesMax);
                // Null entries are skipped but still raise runnableIndex and the progress count.
                if (runnnable == null) {
                    Timber.wtf("The runner is null!!!");
                    continue;
                }
                postAndLog("Setting callback -> ");
                final String name = runnnable.mConfig.getName();
                SimulationLifecycle cb = new SimulationLifecycle() {
                    @Override
                    public void prepare() {
                        lastRunnablesMessage = name + " is active ";
                        postAndLog("Preparing the runnable");
                        lastKnownProgress = 0;
                    }

                    @Override
                    public void loop() {
                        Timber.d("Loop action running");
                        strokeSimulator.simulateOneStroke();
                        Timber.d("Loop action completed");
                    }


                    @Override
                    public void exit(boolean abortTriggered) {
                        lastRunnablesMessage = name + " is stopping ";
                        postAndLog("Completed runnable");
                        if (abortTriggered)
                            lastKnownProgress = 0;
                        else
                            lastKnownProgress = 100;

                    }

                    @Override
                    public void onProgress(long max, long progress) {
                    }

                    // The integer overload is the one that updates status; the long overload above
                    // ignores its values.
                    @Override
                    public void onProgress(int progressInteger0To100) {
                        // The extra "%" argument prints the percent sign, as in "Progress of X is
                        // 40%".
                        postAndLog("Progress of %s is %d%s", name, progressInteger0To100, "%");
                        lastKnownProgress = progressInteger0To100;
                    }

                    @Override
                    public boolean checkSpecialAbortCondition() {
                        return abort;
                    }

                    @Override
                    public Handler getExecutionHandler() {
                        return null;
                    }
                };
                postAndLog("Created callback for %s", name);
                runnnable.setCallback(cb);
                postAndLog("Set callback completed");
                postAndLog("Running %s", name);
                runnnable.run();
                postAndLog("Running of %s completed", name);
                // Abort is only noticed after the current action returns; that action is then told
                // to abort, and the remaining actions are skipped.
                if (abort) {
                    runnnable.abort();
                    break;
                }
            }

        }

        public void abortAll() {
            this.abort = true;
        }
    }

    /**
     * Status for display: number of actions, the current action's name with its state, and how
     * many actions have started.
     */
    static int lastRunnablesMax;
    static String lastRunnablesMessage;
    static int lastRunnablesProgress;

    /**
     * A null message falls back to "no message".
     */
    public static String getLastKnownMessage() {
        return lastMessage == null ? "no message" : lastMessage;
    }

    static int lastKnownProgress = 0;

    public static int getLastProgressResult() {
        return lastKnownProgress;
    }

    public static int getLastRunnablesMax() {
        return lastRunnablesMax;
    }

    public static String getLastRunnablesMessage() {
        return lastRunnablesMessage == null ? "no message" : lastRunnablesMessage;
    }

    public static int getLastRunnablesProgress() {
        return lastRunnablesProgress;
    }

    /**
     * Models the stepper that sets the ratio. Position changes only through setDesiredICVT,
     * setDirection, setPosition and reset, and jumps straight to its target without stepwise
     * movement over time.
     */
    private class StepperEncoder extends EncoderEmulator {

        boolean stepperEncoderMinSet;
        int stepperEncoderMin;
        boolean blockedDown;
        /**
         * Starts at the minimum ratio; read by the level-2 sample and by the flywheel formula.
         */
        float mICVT = HardwareConfig.ICVT_RATIO_MIN;
        private float mRPM;
        private float microPosition;
        private float MAX_INCREMENTS_PER_MICROSECOND;
        private float mDesiredICVT;

        @Override
        protected void setPosition(int position) {
            this.position = position;
            microPosition = (position * HardwareConfig.sInstance.STEPPER_MICROSTEPS_PER_ENCODER_STEP);
        }

        @Override
        public void run() {

        }

        /**
         * reset runs after this class's field initializers, so onReset's values are the ones in
         * force, and HardwareConfig.sInstance must already exist.
         */
        StepperEncoder() {
            super.reset();
        }

        /**
         * rpm and desired ratio are stored, and the block cleared, on every call. Only a ratio
         * that differs by exact float comparison moves the current ratio and the encoder position.
         */
        void setDesiredICVT(float ratio, float mRPM) {
            blockedDown = false;
            this.mRPM = mRPM;
            this.mDesiredICVT = ratio;
            if (ratio == this.mICVT)
                return;
            mICVT = ratio;
            position = (int) Math.round(HardwareLib.ratioToStepperEncoderDelta(ratio));

        }

        @Override
        void onReset() {
            MAX_INCREMENTS_PER_MICROSECOND = HardwareConfig.sInstance.STEPPER_MICROSTEPS_PER_ENCODER_STEP;
            stepperEncoderMinSet = false;
            stepperEncoderMin = Integer.MIN_VALUE;
            mDesiredICVT = 0;
        }

        /**
         * Driven down, the stepper runs to its end stop (encoder 0, the lowest ratio) and stays
         * blocked there, so the board keeps unblocking it (counted in level 2).
         */
        void setDirection(boolean down) {
            // Driving up only clears the block; position and ratio stay where they were.
            blockedDown = down;
            if (down) {
                position = 0;
                mICVT = HardwareConfig.ICVT_RATIO_MIN;
            }
        }

        /**
         * Reported as the controller's desired ratio in level 4; 0 until the first ICVT command.
         */
        float getDesiredRatio() {
            return mDesiredICVT;
        }


        float getRPM() {
            return mRPM;
        }

        /**
         * Uncalibrated stores -1 here, unlike the Integer.MIN_VALUE that onReset sets.
         */
        void setCalibration(boolean calibrated, int currentPosition) {
            if (calibrated) {
                stepperEncoderMin = currentPosition;
            } else {
                stepperEncoderMin = -1;
            }
            stepperEncoderMinSet = calibrated;
        }
    }

    /**
     * Flywheel counter: StrokeSimulation adds to the double simulationPosition, and
     * updateFromSimulation rounds it into position. The timestamp moves only when the rounded
     * value changes.
     */
    private class FlywheelSimulator implements Runnable {


        double simulationPosition;
        private long position = 0;
        private long positionTimeStampMicros;
        private Long previousPosition;

        FlywheelSimulator() {
        }

        long getPositionFromSimulation() {
            return Math.round(simulationPosition);
        }

        @Override
        public void run() {

        }

        public int setPositionByAbsHandle(double val) {
            return 0;
        }

        void setPosition(long position) {
            if (position == this.position)
                return;
            this.position = position;
            positionTimeStampMicros = mClock.getMicros();
        }

        void setSimulationPosition(double newPostiion) {
            this.simulationPosition = newPostiion;
        }

        /**
         * Returns the absolute change since the previous call: 40 then 35 gives 5. The first call
         * returns the position itself.
         */
        long getPositionDelta() {
            long result = previousPosition == null ? position : position - previousPosition;
            previousPosition = position;
            return Math.abs(result);
        }

        public void updateFromSimulation() {
            setPosition(Math.round(simulationPosition));
        }

        long getPosition() {
            return position;
        }

        long getPositionTimeStampMicros() {
            return positionTimeStampMicros;
        }
    }

    /**
     * Handle counter whose position is the rounded handle height that StrokeSimulation sets on
     * each step.
     */
    private class HandleEncoder extends EncoderEmulator {


        public HandleEncoder() {
            super();
        }


        public int getPosition() {
            return position;
        }

        @Override
        void onReset() {

        }

        @Override
        public void run() {

        }


    }

    /**
     * Handle curve over one 4200 ms cycle. A quadratic start runs from 0 to 750 ms (0 to 1000),
     * then a line to 1100 ms (about 2000), then a parabola peaking near 2167 at 1400 ms and back
     * to 2000 at 1700 ms. A return line then reaches 0 at 4200 ms. The segments meet within about
     * 1 unit, and the first two count as drive.
     */
    private class StrokeSimulation implements Runnable {
        private static final double PARABOLIC_A = -0.0018518518190830946;
        private static final double PARABOLIC_Y0 = 2166.666654869914;
        private static final int PARABOLIC_X0 = -1400;
        private static final double LINEAR_UP_M = 2.857142925262451;
        private static final double LINEAR_UP_N = -1142.0;

        private static final double RETURN_M = -0.8;
        private static final int RETURN_N = 3360;
        private static final double START_COEFFICENT_A = 0.0017777777777777779;


        /**
         * 4,200,000 µs.
         */
        private static final long STROKE_TIME_US = STROKE_TIME_MS * 1000;
        /**
         * Divides handle travel times the ratio to give flywheel counts.
         */
        private static final double FLYWHEEL_TRANSMISISON_C1 = 16.83893662;
        private double handlePosition;
        private double prevHandlePosition;

        boolean stop = false;
        boolean strokePhaseIsDrive;
        boolean strokePhaseIsRecovery;
        boolean isStarted = false;


        /**
         * Reschedules itself 4870 ms after each start, and a stroke takes about 4200 ms, so
         * roughly 670 ms pass between strokes. With stop set, it clears isStarted and the queue,
         * and its stroke loop breaks after a single step.
         */
        @Override
        public void run() {
            this.isStarted = true;
            if (!stop)
                mRowingHandler.postDelayed(this, 4870L);
            else {
                isStarted = false;
                mRowingHandler.removeCallbacksAndMessages(null);
            }
            simulateOneStroke();
        }

        /**
         * Loops for STROKE_TIME_US of real elapsed time, but each step reads the phase from the
         * simulated clock, so a stroke can begin anywhere in the cycle.
         */
        public void simulateOneStroke() {
            long startUs = SystemClock.elapsedRealtimeNanos() / 1000;
            long elapsedUs = 0;
            while (elapsedUs < STROKE_TIME_US) {
                calculate(mClock.getMillis());
                try {
                    // Sleeps for a requested 500 ns between steps; the actual pause depends on the
                    // platform.
                    Thread.sleep(0, 500);
                } catch (Exception e) {
                    Timber.e(e);
                }
                long endUs = SystemClock.elapsedRealtimeNanos() / 1000;
                elapsedUs = endUs - startUs;
                // Stop is checked before the progress update, so an interrupted stroke leaves the
                // last progress value in place.
                if (stop)
                    break;
                // Double division: 1,050,000 µs elapsed gives 105,000,000 / 4,200,000 = 25.
                lastHandleProgress = (int) Math.round((100l * elapsedUs / (STROKE_TIME_US * 1d)));
            }


        }

        /**
         * delta is taken before handlePosition is updated, so the flywheel moves by the handle
         * change between the two previous calls, one step behind the curve.
         */
        private long calculate(long simuMillis) {
            long strokeTime = simuMillis % STROKE_TIME_MS;
            double delta = prevHandlePosition - handlePosition;
            prevHandlePosition = handlePosition;
            if (strokeTime < 750) {
                handlePosition = handleStartCalulation(strokeTime);
                updateStrokePhase(true);
            } else if (strokeTime < 1100) {
                handlePosition = handleLinearUpCalulation(strokeTime);
                updateStrokePhase(true);
            } else if (strokeTime < 1700) {
                handlePosition = handleParabolicCalulation(strokeTime);
                updateStrokePhase(false);
            } else {
                handlePosition = handleReturnCalulation(strokeTime);
                updateStrokePhase(false);
            }
            // The absolute value lets both drive and return push the flywheel forward; it never
            // counts backwards.
            double absDelta = Math.abs(delta);
            // Same monitor that HardwareSample1Generator takes on strokeSimulator, so a sample
            // never reads positions and timestamps from different steps.
            synchronized (this) {
                flywheel.setSimulationPosition(calculateFlywheelPosition(absDelta, flywheel.simulationPosition));
                flywheel.updateFromSimulation();
                handle.setSimulationPosition(handlePosition);
                handle.updateFromSimulation();
            }
            return Math.round(handlePosition);
        }


        private double handleParabolicCalulation(long strokeTime) {
            // At 1100 ms: -0.0018518 × (-300)² + 2166.67 = 2000.
            return PARABOLIC_A * Math.pow(strokeTime + PARABOLIC_X0, 2) + PARABOLIC_Y0;
        }

        private double calculateFlywheelPosition(double deltaDiffrence, double lastMeasuredPos) {
            // Handle delta 10 at ratio 1.0 adds 10 / 16.839 ≈ 0.594 counts.
            double newPosition = lastMeasuredPos + (deltaDiffrence * stepperSimulation.mICVT) / FLYWHEEL_TRANSMISISON_C1;
            return newPosition;
        }

        private double flywheelSlowDownSpeed(long strokeTime, double velocity) {
            return 0;
        }


        private double handleLinearUpCalulation(long strokeTime) {
            // At 750 ms: 2.857 × 750 − 1142 ≈ 1000.9; at 1100 ms, about 2000.9.
            return LINEAR_UP_M * strokeTime + LINEAR_UP_N;
        }

        private double handleReturnCalulation(long strokeTime) {
            // At 1700 ms: 3360 − 1360 = 2000; at 4200 ms it reaches 0.
            return RETURN_M * strokeTime + RETURN_N;
        }

        private double handleStartCalulation(long strokeTime) {
            // At 750 ms: 0.0017778 × 562500 = 1000.
            return START_COEFFICENT_A * (strokeTime * strokeTime);
        }


        /**
         * The two flags are always opposite.
         */
        private void updateStrokePhase(boolean isDriving) {
            strokePhaseIsDrive = isDriving;
            strokePhaseIsRecovery = !isDriving;
        }

    }

    /**
     * Base for simulated encoders: the double simulation position is rounded into an int position,
     * stamped with clock micros when it changes.
     */
    private abstract class EncoderEmulator implements Runnable {
        int position = 0;
        private double simulationPosition;

        private long positionTimeStampMicros = 0;

        void reset() {
            position = 0;
            simulationPosition = 0d;
            positionTimeStampMicros = 0;
            onReset();
        }

        /**
         * An unchanged position keeps the old timestamp, so the timestamp marks the last change
         * rather than the last update.
         */
        void setPosition(int position) {
            if (position == this.position)
                return;
            this.position = position;
            positionTimeStampMicros = mClock.getMicros();
        }

        public void updateFromSimulation() {
            setPosition((int) Math.round(simulationPosition));
        }

        public long getPositionTimeStampMicros() {
            return positionTimeStampMicros;
        }

        abstract void onReset();

        public void setSimulationPosition(double handlePosition) {
            this.simulationPosition = handlePosition;
        }
    }

    /**
     * Run on handler 4 30 ms after a message that requires confirmation; confirms that message's
     * counter on the down queue.
     */
    private class FakeConfirmation implements Runnable {
        private final byte counter;

        FakeConfirmation(byte counter) {
            this.counter = counter;
        }

        @Override
        public void run() {
            getHardware().getBackgroundThread().getRunningController().getMessageDownQueue().confirm(counter);
        }
    }

    /**
     * Confirms its counter on the down queue, the same way FakeConfirmation does.
     */
    private class FakeICVTResponse implements Runnable {
        public byte counter;

        public FakeICVTResponse(byte counter) {
            this.counter = counter;
        }

        @Override
        public void run() {
            getHardware().getBackgroundThread().getRunningController().getMessageDownQueue().confirm(counter);
        }
    }

    private class HardwareSample1Generator implements Runnable {
        /**
         * postDelayed takes milliseconds, so the configured interval is divided by 1000; 10000
         * becomes 10 ms.
         */
        private final long INTERVAL = HardwareConfig.SAMPLE_FREQ_LVL_1_INTERVAL / 1000;

        private FreqLvl1 baseSample;

        public HardwareSample1Generator() {
            this.baseSample = new FreqLvl1();
            baseSample.seatCounter = 0;
            baseSample.seatCounterTimestampMicros = 0;
            baseSample.handleCounter = 0;
            baseSample.handleCounterTimestampMicros = 0;
            baseSample.stepperEncoderPosition = 0;
            baseSample.stepperEncoderTimestampMicros = 0;
            baseSample.flywheelCounter = 0;
            baseSample.flywheelCounterTimestampMicros = 0;
            baseSample.hardwareMicros = 0;
        }

        @Override
        public void run() {
            // Holding the strokeSimulator monitor keeps calculate from changing the flywheel or
            // handle between these reads.
            synchronized (strokeSimulator) {
                long logicalFlywheel = wrapMicrosecondTimestamp(flywheel.getPositionTimeStampMicros());
                long handleMicros = wrapMicrosecondTimestamp(handle.getPositionTimeStampMicros());
                long clockMicros = wrapMicrosecondTimestamp(mClock.getMicros());
                mSimuUnwrapper.inflatTimers(this.baseSample, logicalFlywheel, handleMicros, clockMicros);
                // The rounded flywheel position is cast to int and passed through the background
                // thread's flywheel inflateCounter.
                baseSample.flywheelCounter = getHardware().getBackgroundThread().getFlywheel().inflateCounter((int) flywheel.getPosition());
                baseSample.handleCounter = handle.getPosition();
                baseSample.stepperEncoderPosition = stepperSimulation.position;
            }
            // The seat timestamp is simply the current clock; no seat movement is simulated.
            baseSample.seatCounterTimestampMicros = wrapMicrosecondTimestamp(mClock.getMicros());
            getHardware().getBackgroundThread().getRunningController().getMessageUpHandler().finalizeHandleMessageUpSampleFreqLvl1(baseSample);
            // The next sample is built from the one just sent, using FreqLvl1.add.
            baseSample = baseSample.add(new FreqLvl1());
            // Reschedules itself; only destroy's removeCallbacksAndMessages stops the chain.
            mHandlers[0].postDelayed(this, INTERVAL);
        }
    }

    private class HardwareSample2Generator implements Runnable {
        private final long INTERVAL = HardwareConfig.SAMPLE_FREQ_LVL_2_INTERVAL / 1000;

        private FreqLvl2 baseSample;

        HardwareSample2Generator() {
            this.baseSample = new FreqLvl2();
            baseSample.icvtNumUnblocks = 0;
            baseSample.estimatedMicroStepPosition = 0;
            baseSample.strokePhaseIsDrive = false;
            baseSample.estimatedICVT = 0;
        }


        @Override
        public void run() {
            // While the stepper is held down, each level-2 run adds one unblock.
            if (stepperSimulation.blockedDown) baseSample.icvtNumUnblocks++;
            getHardware().getBackgroundThread().getRunningController().getMessageUpHandler().finalizeHandleMessageUpSampleFreqLvl2(baseSample);
            // Ratio and stroke phase are written after the sample is handed off, into the object
            // that add uses to build the next sample.
            baseSample.estimatedICVT = stepperSimulation.mICVT;
            // Drive is reported only while the stroke simulation is marked started.
            baseSample.strokePhaseIsDrive = strokeSimulator.isStarted && strokeSimulator.strokePhaseIsDrive;
            baseSample = baseSample.add(new FreqLvl2());
            mHandlers[1].postDelayed(this, INTERVAL);
        }
    }

    private class HardwareSample3Generator implements Runnable {
        private final long INTERVAL = HardwareConfig.SAMPLE_FREQ_LVL_3_INTERVAL / 1000;

        FreqLvl3 baseSample;
        boolean blockedDOWN;
        boolean blockedUP;

        HardwareSample3Generator() {
            this.baseSample = new FreqLvl3();
            baseSample.icvtBlockDetectionBits = 0;
            baseSample.stepperDelta = 0;
            // Fixed rate reported in every level-3 sample.
            baseSample.numCalculationsPerSecond = 200;
            blockedDOWN = false;
            blockedUP = false;
        }

        @Override
        public void run() {
            // Down sets bit value 2 and up sets 1; OR keeps bits already present in the sample.
            baseSample.icvtBlockDetectionBits |= blockedDOWN ? 2 : 0;
            baseSample.icvtBlockDetectionBits |= blockedUP ? 1 : 0;
            getHardware().getBackgroundThread().getRunningController().getMessageUpHandler().finalizeHandleMessageUpSampleFreqLvl3(baseSample);
            baseSample = baseSample.add(new FreqLvl3());
            mHandlers[2].postDelayed(this, INTERVAL);
        }
    }

    /**
     * Level-4 status: reboot flag, calibration end stop and desired ratio, mostly copied from
     * stepperSimulation on each run.
     */
    private class HardwareSample4Generator implements Runnable {
        private final long INTERVAL = HardwareConfig.SAMPLE_FREQ_LVL_4_INTERVAL / 1000;

        FreqLvl4 baseSample;
        private short rebootCounter;

        public HardwareSample4Generator() {
            this.baseSample = new FreqLvl4();
            baseSample.stepperEncoderMin = Integer.MIN_VALUE;
            baseSample.stepperEncoderMinSet = false;
            baseSample.seatConnected = false;
            // Starts flagged, so the first samples report a reboot.
            baseSample.boardRebooted = true;
            baseSample.flywheelQuality = 1;
            // Overwritten on the first run by the stepper's desired ratio, which stays 0 until an
            // ICVT command.
            baseSample.icvtControllerDesiredRatio = 0.65f;
        }


        @Override
        public void run() {
            // Counts runs that begin with the flag set. The run that brings the counter to 8
            // clears the flag before sending, and a run that starts without the flag resets the
            // counter.
            if (baseSample.boardRebooted) {
                if (++rebootCounter >= 8)
                    baseSample.boardRebooted = false;
            } else
                rebootCounter = 0;
            baseSample.icvtControllerDesiredRatio = stepperSimulation.getDesiredRatio();
            baseSample.stepperEncoderMinSet = stepperSimulation.stepperEncoderMinSet;
            baseSample.stepperEncoderMin = stepperSimulation.stepperEncoderMin;
            getHardware().getBackgroundThread().getRunningController().getMessageUpHandler().finalizeHandleMessageUpSampleFreqLv14(baseSample);
            baseSample = baseSample.add(new FreqLvl4());
            mHandlers[3].postDelayed(this, INTERVAL);
        }

        /**
         * Called from the calibration handler in simulationSender; the new values reach a sample
         * on the next level-4 run.
         */
        void fakeCalibrationState(boolean calibrated, int currentPosition) {
            Timber.i("Faking calibration state");
            stepperSimulation.setCalibration(calibrated, currentPosition);
        }
    }


}
