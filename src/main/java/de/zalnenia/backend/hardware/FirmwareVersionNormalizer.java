package de.zalnenia.backend.hardware;

/**
 * Converts a raw firmware-version integer into the single-integer firmware version,
 * depending on the hardware generation tag.
 * Unknown hardware generations are treated as {@link #LEGACY_BASELINE}.
 */
public final class FirmwareVersionNormalizer {

    /**
     * Firmware version returned for unknown hardware generations.
     */
    public static final int LEGACY_BASELINE = 235;

    /**
     * Static utility; not meant to be instantiated.
     */
    private FirmwareVersionNormalizer() {
    }

    /**
     * Normalizes a raw firmware-version integer into a single-integer firmware version.
     *
     * @param rawFirmwareVersion the raw firmware version
     * @param hwGenerationTag    the hardware generation tag (for example {@code v6})
     * @return the single-integer firmware version, or {@code 0} for an invalid/unset input
     */
    public static int normalize(long rawFirmwareVersion, String hwGenerationTag) {
        // Invalid firmware
        if (rawFirmwareVersion <= 0) {
            // Checked before the tag, so an invalid raw value gives 0 even for unknown
            // generations.
            return 0;
        }

        // A null tag becomes an empty string and falls to the default. Matching ignores case, so
        // "V6" also matches.
        switch(hwGenerationTag == null ? "" : hwGenerationTag.toLowerCase()){
            case "v6":
            // Examples: 9999 gives 9999, 12345 gives 345, 10000 gives 0. Both results fit in an
            // int.
            case "v7":
                // Values up to four digits are used as they are, larger ones are reduced to the last three digits
                return (rawFirmwareVersion <= 9999)
                        ? (int) rawFirmwareVersion
                        : (int) (rawFirmwareVersion % 1000L);

            default:
                // Unknown generation
                return LEGACY_BASELINE;
        }
    }

    /**
     * Returns the raw firmware-version integer as a string, or "0" for an invalid/unset input.
     */
    public static String raw(long rawFirmwareVersion) {
        // Uses the same "<= 0 is invalid" rule as normalize.
        return rawFirmwareVersion <= 0 ? "0" : Long.toString(rawFirmwareVersion);
    }
}
