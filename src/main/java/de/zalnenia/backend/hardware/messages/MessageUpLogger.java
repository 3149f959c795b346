package de.zalnenia.backend.hardware.messages;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Throttles firmware error logs to at most one per message ID per minute.
 */
public class MessageUpLogger {
    private static final long THROTTLE_INTERVAL_MS = TimeUnit.MINUTES.toMillis(1);
    private final ConcurrentHashMap<String, Long> lastLogTimestamps = new ConcurrentHashMap<>();

    /**
     * Returns true if the given message ID is allowed to be logged, false otherwise.
     *
     * @param messageID the message ID to check
     * @return true if the information should be logged, false otherwise
     */
    public boolean canLogID(byte messageID) {
        long currentTime = System.currentTimeMillis();
        // The key is the signed decimal value of the byte, so (byte) 0xFF becomes "-1".
        String compoundID = String.format("%d", messageID);

        Long lastLogTime = lastLogTimestamps.get(compoundID);

        // Only checks the throttle and never records a timestamp, so repeated calls keep returning
        // true until logExtendedError logs that ID. The comparison is strict, so exactly 60000 ms
        // later still counts as throttled.
        return lastLogTime == null || currentTime - lastLogTime > THROTTLE_INTERVAL_MS;
    }

    public void logExtendedError(byte messageId, String elaboratedErrorMessage) {
        long currentTime = System.currentTimeMillis();
        String compoundID = String.format("%d", messageId);

        Long lastLogTime = lastLogTimestamps.get(compoundID);

        if (lastLogTime == null || currentTime - lastLogTime > THROTTLE_INTERVAL_MS) {
            lastLogTimestamps.put(compoundID, currentTime);
            Timber.e("Firmware for message id=%d -> %s", messageId, elaboratedErrorMessage);
        }
    }
}
