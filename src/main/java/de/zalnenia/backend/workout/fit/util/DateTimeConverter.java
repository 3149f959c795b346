package de.zalnenia.backend.workout.fit.util;

import java.time.Instant;

public class DateTimeConverter {

    public static final long FIT_EPOCH_MS = 631065600000L; // Millisekunden von 1970 bis 1989 (FIT-Epoche)

    /**
     * Konvertiert einen FIT DateTime-Wert (Sekunden seit 1989-12-31) in einen ISO 8601 String.
     */
    public static String fitTimestampToISO8601(long fitTimestamp) {
        // FIT timestamps count seconds from 1989-12-31T00:00:00Z, so 0 becomes 631065600000 ms and
        // prints as "1989-12-31T00:00:00Z".
        long fitTimestampMs = fitTimestamp * 1000L;
        long unixTimestampMs = fitTimestampMs + FIT_EPOCH_MS;
        return Instant.ofEpochMilli(unixTimestampMs).toString();
    }

    /**
     * Konvertiert einen ISO 8601 String in einen FIT DateTime-Wert (Sekunden seit 1989-12-31).
     */
    public static String parseDateTime(String iso8601DateTime) {

        try {
            Instant instant = Instant.parse(iso8601DateTime);
            return String.valueOf(instant.minusMillis(FIT_EPOCH_MS).getEpochSecond());
        } catch (Exception e) {
            // Ignore
        }
        // Input that Instant.parse rejects is returned unchanged, so callers may get the ISO
        // string back instead of seconds.
        return iso8601DateTime;
    }
}
