package de.zalnenia.backend.logging;

import android.os.Bundle;

import androidx.annotation.NonNull;

import de.zalnenia.ErgoApplication;
import de.zalnenia.kinomap.FTMSRelayedHandler;

import timber.log.Timber;

/**
 * Hardware loop frequency monitor. Call {@link #recordSample(int)} once per
 * frequency reading.
 *
 * <p>Two sinks get fed:
 * <ul>
 *   <li><b>Crashlytics keys</b> ({@code hw_loop_freq_hz} int,
 *       {@code hw_loop_state} string), written on a state change and on
 *       every {@link #CRASHLYTICS_UPDATE_EVERY_N_SAMPLES}-th sample.</li>
 *   <li><b>{@code AnalyticsEvent.HW_LOOP_ANOMALY}</b>, fired only for a
 *       degraded reading, with a {@link #ANOMALY_COOLDOWN_SAMPLES}-sample
 *       cooldown.</li>
 * </ul>
 *
 * <p>The {@code state} string is a function of {@code hwGeneration} +
 * {@code freqHz} + {@code ftmsActive}:
 * <ul>
 *   <li>{@code "normal"}: at or above the per-gen degraded threshold.</li>
 *   <li>{@code "degraded"}: below the per-gen degraded threshold.</li>
 *   <li>{@code "ftms_reduced"}: v7 in FTMS mode and rate &ge; 200
 *       (below that, {@code "degraded"}).</li>
 *   <li>{@code "idle"}: {@code freqHz <= 0}.</li>
 *   <li>{@code "unknown"}: classification failed.</li>
 * </ul>
 *
 * <p><b>Per-generation degraded thresholds:</b>
 * <ul>
 *   <li>v7: {@code < 4000 Hz}.</li>
 *   <li>v6: {@code < 1000 Hz}.</li>
 *   <li>All others (v3/v4/v5 and unmapped tags): {@code < 100 Hz}.</li>
 * </ul>
 *
 * <p>THREADING: the internal state variables ({@code sSampleCounter},
 * {@code sLastReportedState}, {@code sLastAnomalySample}) are plain
 * (non-volatile), so all calls are expected to come from one thread.
 */
public final class HwLoopFreqMonitor {

    @NonNull private static final String TAG = "HwLoopFreqMonitor";

    /**
     * Every 50 samples the Crashlytics keys are written even if the state
     * hasn't changed, so a session that never transitions still has the
     * keys set. State-change writes happen regardless of this gate.
     */
    private static final int CRASHLYTICS_UPDATE_EVERY_N_SAMPLES = 50;

    /**
     * Minimum number of samples between two {@code HW_LOOP_ANOMALY}
     * Analytics events.
     */
    private static final int ANOMALY_COOLDOWN_SAMPLES = 200;

    /** Last state written to Crashlytics keys. */
    @NonNull private static String sLastReportedState = "";

    /** Sample counter for the periodic write and the cooldown. */
    private static int sSampleCounter;

    /** Last {@code sSampleCounter} value at which a {@code HW_LOOP_ANOMALY}
     *  event was fired. Initialised so the first degraded sample fires. */
    private static int sLastAnomalySample = -ANOMALY_COOLDOWN_SAMPLES;

    private HwLoopFreqMonitor() {
        // No instances.
    }

    /**
     * Record one hardware-loop frequency sample. Writes the Crashlytics keys
     * on a state transition or every
     * {@link #CRASHLYTICS_UPDATE_EVERY_N_SAMPLES}-th sample; sends an
     * Analytics anomaly event for a degraded reading, capped by
     * {@link #ANOMALY_COOLDOWN_SAMPLES}.
     *
     * @param freqHz the loop frequency in Hz.
     */
    public static void recordSample(final int freqHz) {
        // Incremented first, so the first sample is 1 and 1 - (-200) = 201 passes the cooldown.
        // Both the modulo and the subtraction stay correct across int wrap-around, as long as
        // fewer than 2^31 samples separate two anomalies.
        sSampleCounter++;

        // Read on every sample, so a change of the generation tag takes effect on the next
        // reading.
        @NonNull final String hwGen = ErgoApplication.getHardwareGenerationTag();
        final boolean ftmsActive = isFtmsActive();
        @NonNull final String state = classifyState(hwGen, freqHz, ftmsActive);

        // Crashlytics writes on every Nth sample OR on a state transition.
        if (sSampleCounter % CRASHLYTICS_UPDATE_EVERY_N_SAMPLES == 0
                || !state.equals(sLastReportedState)) {
            // Between periodic writes the frequency key keeps the value from the last write, even
            // if later readings in the same state differed.
            Crashlytics.setInt("hw_loop_freq_hz", freqHz);
            Crashlytics.setString("hw_loop_state", state);
            sLastReportedState = state;
        }

        // Analytics event on a degraded reading only, with a
        // ANOMALY_COOLDOWN_SAMPLES rate limit.
        if ("degraded".equals(state)
                && (sSampleCounter - sLastAnomalySample) >= ANOMALY_COOLDOWN_SAMPLES) {
            // The cooldown only restarts when an instance exists. Before init, every degraded
            // sample is checked again, and the first one after init fires immediately.
            final SafeAnalytics sa = SafeAnalytics.get();
            if (sa != null) {
                sLastAnomalySample = sSampleCounter;
                final Bundle params = new Bundle();
                params.putInt(Param.HW_LOOP_FREQ_HZ.key, freqHz);
                params.putString(Param.HW_LOOP_STATE.key, state);
                params.putString(Param.HW_GENERATION.key, hwGen);
                sa.log(AnalyticsEvent.HW_LOOP_ANOMALY, params);
            }
        }
    }

    /**
     * Defensive read of {@link FTMSRelayedHandler#isFTMSPermanentModeEnabled()};
     * returns {@code false} rather than throwing.
     */
    private static boolean isFtmsActive() {
        try {
            // Any Throwable counts as FTMS off, so v7 falls back to the 4000 Hz threshold.
            return FTMSRelayedHandler.isFTMSPermanentModeEnabled();
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Classification of a hardware-loop reading into one of the
     * {@code hw_loop_state} values. No I/O.
     */
    @NonNull
    private static String classifyState(@NonNull final String hwGen,
                                        final int freqHz,
                                        final boolean ftmsActive) {
        try {
            // Checked before the FTMS branch: a reading of 0 on v7 in FTMS mode is "idle", not
            // "degraded", and never fires an anomaly.
            if (freqHz <= 0) {
                return "idle";
            }

            // Per-generation degraded threshold. The switch stays inside the
            // try so a null hwGen ends up as "unknown".
            final int degradedThreshold;
            switch (hwGen) {
                case "v7":
                    if (ftmsActive) {
                        // FTMS mode: anything below 200 Hz is degraded.
                        return freqHz >= 200 ? "ftms_reduced" : "degraded";
                    }
                    degradedThreshold = 4000;
                    break;

                case "v6":
                    degradedThreshold = 1000;
                    break;

                case "v3":
                case "v4":
                case "v5":
                    degradedThreshold = 100;
                    break;

                default:
                    // Unmapped hardware generation tag: same floor as v3-v5.
                    degradedThreshold = 100;
                    break;
            }
            // Strict comparison: v6 at 999 Hz is "degraded", at 1000 Hz it is "normal".
            return freqHz < degradedThreshold ? "degraded" : "normal";
        } catch (Throwable t) {
            Timber.w(t, "[" + TAG + "] classify failed");
            return "unknown";
        }
    }
}
