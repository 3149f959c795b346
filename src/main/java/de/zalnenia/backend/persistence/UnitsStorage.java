/*
 * Caches the workout unit, the performance unit and the auto-save flag in static fields, loading
 * each lazily from the preference store with a default and updating the cache before each write.
 */
package de.zalnenia.backend.persistence;

public class UnitsStorage extends PrefStorage {

    private static volatile String cachedWorkoutUnit = null;
    private static volatile String cachedPerformMeasureUnit = null;
    /**
     * Boxed Boolean, so null can mean not yet loaded, separately from a stored false.
     */
    private static volatile Boolean cachedAutoSaveRowingUIConfigEnabled = null;

    public static String getWorkoutUnit() {
        // With the default "metres", a missing key is cached as "metres", so the store is read
        // only once. A later set to null clears the cache again.
        if (cachedWorkoutUnit == null) cachedWorkoutUnit = getString("workout_measure_unit", "metres");
        return cachedWorkoutUnit;
    }

    public static void setWorkoutUnit(String unit) {
        cachedWorkoutUnit = unit;
        putString("workout_measure_unit", unit);
    }

    public static String getPerformMeasureUnit() {
        if (cachedPerformMeasureUnit == null) cachedPerformMeasureUnit = getString("performance_measure_unit", "minutes_per_distance");
        return cachedPerformMeasureUnit;
    }

    public static void setPerformMeasureUnit(String unit) {
        cachedPerformMeasureUnit = unit;
        putString("performance_measure_unit", unit);
    }

    public static boolean getAutoSaveRowingUIConfigEnabled() {
        if (cachedAutoSaveRowingUIConfigEnabled == null) cachedAutoSaveRowingUIConfigEnabled = getBoolean("is_auto_save_rui_config_enabled", true);
        // Unboxing is safe here because the line above always assigns a non-null value, defaulting
        // to true.
        return cachedAutoSaveRowingUIConfigEnabled;
    }

    public static void setAutoSaveRowingUIConfigEnabled(boolean enabled) {
        cachedAutoSaveRowingUIConfigEnabled = enabled;
        putBoolean("is_auto_save_rui_config_enabled", enabled);
    }
}
