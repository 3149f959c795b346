package de.zalnenia.utils;

import java.util.Locale;

/**
 * The stats periods, named as in the stats paths (daily, weekly, monthly, yearly, total).
 */
public enum UserStatsType {
    DAILY, WEEKLY, MONTHLY, YEARLY, TOTAL;

    /**
     * Unknown or null values give DAILY, as the stats paths do.
     */
    public static UserStatsType fromString(String value) {
        if (value == null) return DAILY;
        switch (value.toLowerCase(Locale.ROOT).trim()) {
            case "weekly": return WEEKLY;
            case "monthly": return MONTHLY;
            case "yearly": return YEARLY;
            case "total": return TOTAL;
            default: return DAILY;
        }
    }
}
