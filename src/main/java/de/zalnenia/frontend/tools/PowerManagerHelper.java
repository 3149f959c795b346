/*
 * Answers whether the screen is on, and can switch it off or wake it, choosing the path by device.
 * Affected 12V tablets are those whose build incremental differs from the latest_firmware string.
 * On them the singleton polls once per second on its own scheduler thread through
 * UpdateWakeupScreen. That poll reads a screen state fetched by a root getprop command and
 * buffered for up to 30 s, while other devices ask PowerManager. Changes the poll sees go to
 * ScreenStateMonitor and may trigger a pause correction on the current activity.
 */
package de.zalnenia.frontend.tools;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.network.DefaultExecutorSupplier;
import de.zalnenia.displayManagement.screenState.ScreenStateMonitor;
import de.zalnenia.interfaces.CommandCallback;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Screen state helper. On 12V tablets that don't run the latest firmware the screen state
 * is read through a root command and polled periodically.
 */

public class PowerManagerHelper {
    /**
     * Minimum age, in ms, of the buffered state before isInteractive sends a new root query.
     */
    public static final int DISPLAY_REQUEST_TIMEOUT_MS = 30000;
    private static PowerManagerHelper sInstance;
    private final ScheduledExecutorService updateWakeUpScreenScheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Starts true, so the screen counts as on until a first answer arrives; volatile because the
     * command callback writes it while other threads read it.
     */
    volatile boolean bufferedResponse = true;
    private ScheduledFuture<?> screenUpdateFuture;
    /**
     * Time of the last screen state request, used for rate limiting the requests.
     */
    private long isBufferedResponseRefreshTime = 0;
    /**
     * Built before the constructor body runs, so ErgoApplication.getInstance() must already be
     * non-null when the singleton is first created, or this throws a NullPointerException.
     */
    private final UpdateWakeupScreen wakeUpRunnable = new UpdateWakeupScreen(ErgoApplication.getInstance().getApplicationContext());

    private PowerManagerHelper() {
        // Polling starts here only on affected 12V tablets; elsewhere it runs only after
        // resumeMonitoring is called.
        if (is12VTabletWithOutdatedFirmware())
            resumeMonitoring();
    }

    public void pauseMonitoring() {
        if (screenUpdateFuture != null && !screenUpdateFuture.isDone()) {
            // cancel(true) interrupts a running tick; run also returns early when it finds its
            // thread interrupted.
            screenUpdateFuture.cancel(true);
        }

    }

    public void resumeMonitoring() {
        // A live future is left alone, so repeated calls never stack schedules; the first tick
        // runs immediately, then every 1000 ms.
        if (screenUpdateFuture == null || screenUpdateFuture.isDone()) {
            screenUpdateFuture = updateWakeUpScreenScheduler
                    .scheduleAtFixedRate(wakeUpRunnable, 0, 1000, TimeUnit.MILLISECONDS);
        }
    }

    public static synchronized PowerManagerHelper getInstance() {
        if (sInstance == null) {
            sInstance = new PowerManagerHelper();
        }
        return sInstance;
    }

    public void destroy() {
        this.pauseMonitoring();
        try {
            this.wakeUpRunnable.destroyUpdateScreenHandler();
        } catch (Exception e) {
            Timber.e(e);
        }

    }

    private void checkRKScreenState(String[] title, CommandCallback callback) throws Exception {
        ErgoApplication.runAsRootCommandNonBlocking(title, callback);
    }

    /**
     * Unlike isInteractive, this covers every 12V tablet whatever its firmware and skips the 30 s
     * throttle, yet still returns the buffered value.
     */
    public boolean isInteractive_requestNow() {
        if (ErgoApplication.is12VTablet()) {
            return get12VScreenState(false);
        } else {
            PowerManager powerManager = (PowerManager) ErgoApplication.getInstance().getSystemService(Context.POWER_SERVICE);
            return powerManager.isInteractive();
        }
    }

    public boolean isInteractive() {
        if (is12VTabletWithOutdatedFirmware()) {
            return get12VScreenState(true);
        } else {
            PowerManager powerManager = (PowerManager) ErgoApplication.getInstance().getSystemService(Context.POWER_SERVICE);
            return powerManager.isInteractive();
        }
    }

    public boolean is12VTabletWithOutdatedFirmware() {
        // the app is not currently running
        if (ErgoApplication.getInstance() == null) {
            return false;
        }
        // we are checking only on 12V tablets
        boolean is12V = ErgoApplication.is12VTablet();
        if (!is12V) {
            return false;
        }

        // its 12V - check if they have proper firmware
        return !(Build.VERSION.INCREMENTAL.equals(ErgoApplication.getInstance().getString(R.string.latest_firmware)));
    }

    /**
     * With refresh true, a call 10 s after the last query returns the buffer untouched, while at
     * 31 s a new query goes out. The value returned is whatever bufferedResponse holds when
     * control comes back, so this query's answer may only appear in a later call.
     */
    private boolean get12VScreenState(boolean refresh) {
        if (refresh) {
            // throttle the requests
            long delta = System.currentTimeMillis() - isBufferedResponseRefreshTime;
            if (delta < DISPLAY_REQUEST_TIMEOUT_MS) {
                return bufferedResponse;
            }

            // it's overdue -- lets refresh it and then return the cached value
            Timber.d("Buffer timeout - reqeusting the real state");

        }

        String[] commands = new String[]{"getprop sys.screen.state"};

        try {

            checkRKScreenState(commands, new CommandCallback() {
                @Override
                public void onCommandCompleted(String s) {
                    // Output such as "on\n" counts as on; any other text sets the buffer to off.
                    bufferedResponse = s.replace("\n", "").equals("on");
                }

                @Override
                public void onCommandFailure(String s) {
                    Timber.e(s, "Something failed.");
                }
            });

            // Stamped when the query is sent, whatever the callback later reports; if sending
            // throws, the stamp stays old and the next call retries.
            isBufferedResponseRefreshTime = System.currentTimeMillis();

            return bufferedResponse;

        } catch (Exception e) {
            Timber.e(e, "Failed to request the screen state.");
        }

        return bufferedResponse;

    }

    /**
     * Sets the screen state to "sleep" AKA off, through YNHAPI on affected 12V tablets
     * and through {@link PowerManager} otherwise
     */
    public void sleepNow() {
        if (is12VTabletWithOutdatedFirmware()) {
            try {
                // The YNHAPI sleep runs on the hardware executor so the caller is not blocked; the
                // catch only covers a failed submission.
                DefaultExecutorSupplier.getInstance().forHardware().submit(new Runnable() {
                    @Override
                    public void run() {
                        DisplayAccess.sleep();
                    }
                });
            } catch (Exception e) {
                Timber.e(e, "Failed to enter sleep by UI command");
            }

        } else {

            PowerManager pm = (PowerManager) ErgoApplication.getInstance().getSystemService(Context.POWER_SERVICE);

            try {
                // goToSleep is reached by reflection; lookup or invocation errors are only logged
                // and the screen is left as it was.
                Method method = pm.getClass().getMethod("goToSleep", long.class);
                method.invoke(pm, SystemClock.uptimeMillis());
            } catch (IllegalAccessException e) {
                Timber.e(e);
            } catch (InvocationTargetException e) {
                Timber.e(e);
            } catch (NoSuchMethodException e) {
                Timber.e(e);
            }
        }
    }

    /**
     * Uses YNHAPI to wake the screen up on the hardware executor.
     */
    public static void wakeScreenUp() {
        try {
            // Submitted on every device; DisplayAccess.wakeUp itself skips non-YNH devices and
            // logs its own failures.
            DefaultExecutorSupplier.getInstance().forHardware().submit(new Runnable() {
                @Override
                public void run() {
                    DisplayAccess.wakeUp();
                }
            });
        } catch (Exception e) {
            Timber.e(e, "Failed to enter sleep by UI command");
        }

    }

    private static class UpdateWakeupScreen implements Runnable {

        private static final long SCREEN_CHECK_DELAY_MS = 1000;
        private final WeakReference<Context> ref;
        /**
         * Null until the first successful tick, so the first reading only seeds it and never
         * counts as a change.
         */
        private Boolean previousScreenState = null;

        UpdateWakeupScreen(Context context) {
            this.ref = new WeakReference<>(context);
        }

        private static String screenStateToString(Boolean b) {
            if (b == null) {
                return "unknown";
            } else if (b) {
                return "on";
            } else {
                // FALSE meaning, is not intertactive
                return "off";
            }
        }

        @Override
        public void run() {
            Thread.currentThread().setName("PowerManagerHelper-0");
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY + 2);

            if (Thread.currentThread().isInterrupted()) {
                return;
            }

            try {
                // Goes through isInteractive, so on affected tablets ticks within 30 s of the last
                // query read the buffer.
                boolean currentInteractiveState = PowerManagerHelper.getInstance().isInteractive();

                if (previousScreenState != null && currentInteractiveState != previousScreenState) {
                    // signal a state change
                    Timber.i("ErgoActivity -- Device changed state! from %s to %s",
                            screenStateToString(previousScreenState),
                            screenStateToString(currentInteractiveState));

                    ScreenStateMonitor.getInstance().notify(currentInteractiveState, "poll");

                    if (ErgoApplication.getCurrentActivity() != null) {
                        boolean isActive = !ErgoApplication.getCurrentActivity().isInPause();
                        // Only a screen that is off while the activity is not paused gets
                        // corrected; the opposite mismatch is just logged.
                        if (isActive != currentInteractiveState) {
                            Timber.i("ErgoActivity -- Device Pause mode is incorrect (%b in activity, %b from API)", isActive, currentInteractiveState);

                            if (!currentInteractiveState) {
                                ErgoApplication.getCurrentActivity().pauseModeCorrection();
                            }
                        }
                    }
                }
                previousScreenState = currentInteractiveState;
            } catch (Exception e) {
                Timber.e(e, "Error occurred while processing screen state.");
            }
        }

        public void destroyUpdateScreenHandler() {
            if (ref != null) {
                ref.clear();
            }
        }
    }
}
