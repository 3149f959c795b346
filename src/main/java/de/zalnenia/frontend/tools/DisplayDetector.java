package de.zalnenia.frontend.tools;

/**
 * Detects the display type by checking YNH-specific system properties.
 */
public final class DisplayDetector {

    /**
     * Null means not yet detected. Once set, each value is kept for the rest of the process.
     */
    private static DisplayType cachedType;
    private static Boolean cachedIsYnH;

    /**
     * Get the display type for the current device.
     * Result is cached after first call.
     */
    public static DisplayType getDisplayType() {
        if (cachedType == null) {
            cachedType = detectInternal();
        }
        return cachedType;
    }

    /**
     * Check if the current device is a YNH device.
     * Result is cached after first call.
     */
    public static boolean isYnHDevice() {
        if (cachedIsYnH == null) {
            // The Boolean is unboxed on return. It is always set before it is read here.
            cachedIsYnH = YnHDetector.isYnHDevice();
        }
        return cachedIsYnH;
    }

    public static boolean isAUG10() {
        return getDisplayType() == DisplayType.AUG10;
    }

    public static boolean isAUG15() {
        DisplayType type = getDisplayType();
        // isAUG15 covers both MK1 and MK2. isAUG15_2 covers only MK2.
        return type == DisplayType.AUG15_MK1 || type == DisplayType.AUG15_MK2;
    }

    public static boolean isAUG15_2() {
        return getDisplayType() == DisplayType.AUG15_MK2;
    }

    /**
     * YnH device detection.
     */
    private static class YnHDetector {
        /**
         * Check if the current device is a YnH device.
         */
        public static boolean isYnHDevice() {
            // Examine YnH-specific system properties
            return hasYNHVendorProps();
        }

        /**
         * Check for any of the predefined YnH vendor properties.
         * Short-circuits as soon as a YnH marker is found.
         */
        private static boolean hasYNHVendorProps() {
            // An unset or unreadable property yields no match. Product names are matched
            // case-sensitively by prefix; board and customer are lowercased and matched anywhere.
            return getProp("persist.ynh.product").startsWith("YNH")
                    || getProp("ro.sf.innohi.product").startsWith("YNH")
                    || getProp("ro.sf.innohi.board").toLowerCase().contains("ynh")
                    || getProp("ro.ynh.customer").toLowerCase().contains("ynh");
        }
    }

    private static DisplayType detectInternal() {

        // First, check if this is a YnH device
        if (!YnHDetector.isYnHDevice()) {
            return DisplayType.UNKNOWN;
        }

        String model = getProp("ro.product.model");
        String board = getProp("ro.sf.innohi.board");
        String customer = getProp("ro.ynh.customer");
        getProp("vendor.gralloc.fb_size");
        getProp("vendor.hwc.device.primary");

        // AUG10: model field
        if ("AUG 10".equalsIgnoreCase(model)) {
            return DisplayType.AUG10;
        }

        // AUG15: "ynh962" in board or customer field means MK2, anything else MK1
        if ("AUG 15".equalsIgnoreCase(model)) {
            // ynh962 is tested first, so a field containing both markers gives MK2. This test is
            // case-sensitive, unlike the vendor check.
            if (board.contains("ynh962") || customer.contains("ynh962")) {
                return DisplayType.AUG15_MK2;
            } else if (board.contains("ynh960") || customer.contains("ynh960")) {
                return DisplayType.AUG15_MK1;
            } else {
                return DisplayType.AUG15_MK1; // Fallback to MK1
            }
        }

        // Any other model on a YNH device is UNKNOWN.
        return DisplayType.UNKNOWN;
    }

    private static String getProp(String key) {
        try {
            // SystemProperties is not in the public SDK, so it is reached by reflection. Any
            // failure returns an empty string.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            return (String) systemProperties.getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return "";
        }
    }
}
