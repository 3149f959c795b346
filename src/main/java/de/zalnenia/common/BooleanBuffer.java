/*
 * Caches a boolean from a slow supplier so getValue returns at once, while refreshes run on a
 * shared background executor once refreshIntervalMillis has passed. Both volatile fields are
 * written on that executor and read by callers of getValue.
 */
package de.zalnenia.common;

import de.zalnenia.backend.network.DefaultExecutorSupplier;

import java.util.concurrent.ExecutorService;

import timber.log.Timber;

public class BooleanBuffer {
    private final BooleanSupplier valueSupplier;
    private final long refreshIntervalMillis;
    private final ExecutorService executorService;
    private volatile long lastUpdateTimeMillis;
    private volatile boolean cachedValue;

    public BooleanBuffer(BooleanSupplier valueSupplier, long refreshIntervalMillis) {
        this.valueSupplier = valueSupplier;
        this.refreshIntervalMillis = refreshIntervalMillis;
        this.lastUpdateTimeMillis = 0;
        this.executorService = DefaultExecutorSupplier.getInstance().forGeneralBackgroundThreads();
    }

    public boolean getValue() {
        // lastUpdateTimeMillis stays 0 until a background refresh succeeds, so calls before then
        // read the supplier on the caller's thread, and its exceptions reach the caller.
        if (lastUpdateTimeMillis == 0) { // Erster Abruf
            cachedValue = valueSupplier.getAsBoolean();
        }

        // Asynchrone Aktualisierung starten, wenn die Zeit abgelaufen ist
        if (System.currentTimeMillis() - lastUpdateTimeMillis > refreshIntervalMillis) {
            executorService.submit(this::refreshValue);
        }

        return cachedValue;
    }

    private void refreshValue() {
        try {
            // Wert von der umständlichen Quelle abrufen
            cachedValue = valueSupplier.getAsBoolean();
            // Set only after a successful read, so a failing supplier leaves the old value in
            // place and the next getValue submits another refresh.
            lastUpdateTimeMillis = System.currentTimeMillis();
        } catch (Exception e) {
            // Hier ggf. Fehler behandeln
            Timber.e(e, "Error reading data!");
        }
    }

    /**
     * Funktionales Interface für die `getAsBoolean`-Methode
     */
    @FunctionalInterface
    public interface BooleanSupplier {
        boolean getAsBoolean();
    }
}
