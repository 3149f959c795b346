/*
 * Runs root shell commands one after another, waiting for each with a timeout and pausing between
 * them. Builder calls append steps in order and set defaults and callbacks. Execution then goes
 * either to a private single daemon thread through runAsync or to the caller's thread through
 * runBlocking. The first failure, timeout or interrupt stops the remaining steps and is passed to
 * onError; otherwise onComplete runs. Every run shuts the executor down, so each instance supports
 * only one asynchronous run.
 */
package de.zalnenia.displayManagement;

import de.zalnenia.utils.ExtensionsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import timber.log.Timber;

public final class RootCommandChain {
    private static final long DEFAULT_TIMEOUT_MS = 30_000;
    private static final long DEFAULT_DELAY_MS   = 400;

    private final List<Step> steps = new ArrayList<>();
    private long defaultTimeoutMs = DEFAULT_TIMEOUT_MS;
    private long defaultDelayMs   = DEFAULT_DELAY_MS;

    private Runnable onComplete;
    private OnError onError;

    /**
     * A daemon thread does not keep the process alive, and a single thread runs submitted work
     * strictly in order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "RootCommandChain");
        t.setDaemon(true);
        return t;
    });

    public RootCommandChain step(String command, String description) {
        steps.add(new Step(command, description, null));
        return this;
    }

    /**
     * A null delay falls back to defaultDelayMs, while 0 disables the pause after this step.
     */
    public RootCommandChain step(String command, String description, Long delayAfterMs) {
        steps.add(new Step(command, description, delayAfterMs));
        return this;
    }

    /**
     * A null command marks a pure delay step, which sleeps even when it is the last step.
     */
    public RootCommandChain delay(long ms, String reason) {
        steps.add(new Step(null, "delay: " + reason, ms));
        return this;
    }

    /** Run asynchronously (returns immediately). */
    public void runAsync() {
        executor.submit(this::runInternal);
    }

    /** Run synchronously (blocking). Useful if you want to control threading yourself. */
    public void runBlocking() {
        runInternal();
    }

    private void runInternal() {
        try {
            int total = steps.size();
            for (int i = 0; i < total; i++) {
                Step s = steps.get(i);
                if (s.command == null) {
                    // pure delay step
                    long wait = s.delayAfterMs != null ? s.delayAfterMs : defaultDelayMs;
                    Timber.i("⏳ [%d/%d] %s — sleeping %d ms", i + 1, total, s.description, wait);
                    Thread.sleep(wait);
                    continue;
                }

                Timber.i("▶️  [%d/%d] %s\n$ %s", i + 1, total, s.description, s.command);

                String result = runRootBlocking(s.command, defaultTimeoutMs);

                Timber.i("✅ [%d/%d] %s — result: %s", i + 1, total, s.description, result);

                long wait = s.delayAfterMs != null ? s.delayAfterMs : defaultDelayMs;
                // No pause follows the final command. In the AUG15 chain (default 1000, then 300,
                // then 0) it sleeps 1000 ms and then 300 ms.
                if (wait > 0 && i < total - 1) {
                    Timber.i("⏸ Sleeping %d ms before next step…", wait);
                    Thread.sleep(wait);
                }
            }

            if (onComplete != null) onComplete.run();
        } catch (Throwable t) {
            Timber.e(t, "❌ Root command chain aborted.");
            if (onError != null) onError.onError(t);
        } finally {
            // This also runs after runBlocking, which leaves the executor unusable for a later
            // runAsync.
            executor.shutdown();
        }
    }

    /**
     * Turns the callback-based root call into a blocking one: either callback stores its value and
     * releases the latch. A null result comes back as the text "null" through String.valueOf.
     */
    private static String runRootBlocking(String cmd, long timeoutMs) throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<Object> resultRef = new AtomicReference<>();
        AtomicReference<Throwable> errRef = new AtomicReference<>();

        ExtensionsKt.runAsRootShellCommand(
                new String[]{ cmd },
                false,
                res -> { resultRef.set(res); latch.countDown(); return null; },
                err -> { errRef.set(new RuntimeException("cmd failed: " + cmd + " | " + err)); latch.countDown(); return null; }
        );

        // A callback that fires after the timeout sets the references but is ignored, since this
        // method has already thrown.
        if (!latch.await(timeoutMs, TimeUnit.MILLISECONDS)) {
            throw new TimeoutException("Timeout after " + timeoutMs + " ms for: " + cmd);
        }
        if (errRef.get() != null) throw new ExecutionException(errRef.get());
        return String.valueOf(resultRef.get());
    }

    /** Optional tuning */
    public RootCommandChain defaultDelayMs(long ms) { this.defaultDelayMs = ms; return this; }
    /**
     * The timeout applies to each command separately, not to the whole chain.
     */
    public RootCommandChain defaultTimeoutMs(long ms) { this.defaultTimeoutMs = ms; return this; }

    /** Optional callbacks */
    public RootCommandChain onComplete(Runnable r) { this.onComplete = r; return this; }
    public RootCommandChain onError(OnError h) { this.onError = h; return this; }

    private static final class Step {
        final String command;   // null for pure delay
        final String description;
        final Long delayAfterMs; // nullable (use defaultDelayMs if null)
        Step(String cmd, String desc, Long delay) {
            this.command = cmd;
            this.description = desc;
            this.delayAfterMs = delay;
        }
    }

    public interface OnError { void onError(Throwable t); }
}
