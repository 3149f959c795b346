/*
 * Keeps twelve user interface configuration names, six for rowing and six for the entertainment
 * service, in process-wide static fields that act as a cache in front of the preference store
 * inherited from PrefStorage. Each getter reads its preference key only while its field is null,
 * so after the first successful read it returns the cached value. Each setter writes the field
 * first and then persists under the same key, so a later get returns the new value without reading
 * the store again. Rowing keys take the prefix "frontend.activities.rowing.rui_config_" and
 * service keys take "frontend.activities.entertainment.rui_config_".
 */
package de.zalnenia.backend.persistence;

public class UIConfigStorage extends PrefStorage {

    // UI config cache
    private static volatile String cachedPower = null;
    /**
     * A null field means the value has not been loaded yet. Because the stored default is also
     * null, an absent key keeps the field null, and the store is read again on every call until a
     * value is set.
     */
    private static volatile String cachedCoach = null;
    private static volatile String cachedFragment = null;
    private static volatile String cachedLeft = null;
    private static volatile String cachedRight = null;
    private static volatile String cachedRightLarge = null;
    /**
     * Service fields mirror the rowing fields one for one, but their keys sit under the
     * entertainment prefix and carry a "_service" suffix.
     */
    private static volatile String cachedServicePower = null;
    private static volatile String cachedServiceCoach = null;
    private static volatile String cachedServiceFragment = null;
    private static volatile String cachedServiceLeft = null;
    private static volatile String cachedServiceRight = null;
    private static volatile String cachedServiceRightLarge = null;

    // getter
    public static String getUiConfigPower() {
        // The format call always yields a fixed key, here
        // "frontend.activities.rowing.rui_config_power". volatile makes a value cached by one
        // thread visible to callers on other threads.
        if (cachedPower == null) cachedPower = getString(String.format("frontend.activities.rowing.rui_config_%s", "power"), null);
        return cachedPower;
    }

    public static String getUiConfigCoach() {
        if (cachedCoach == null) cachedCoach = getString(String.format("frontend.activities.rowing.rui_config_%s", "coach_setting"), null);
        return cachedCoach;
    }

    public static String getUiConfigLeft() {
        if (cachedLeft == null) cachedLeft = getString(String.format("frontend.activities.rowing.rui_config_%s", "left_small"), null);
        return cachedLeft;
    }

    public static String getUiConfigFragment() {
        if (cachedFragment == null) cachedFragment = getString(String.format("frontend.activities.rowing.rui_config_%s", "bottom_fragment"), null);
        return cachedFragment;
    }

    public static String getUiConfigRight() {
        if (cachedRight == null) cachedRight = getString(String.format("frontend.activities.rowing.rui_config_%s", "right_small"), null);
        return cachedRight;
    }

    public static String getUiConfigRightLarge() {
        // The large right slot uses the bare suffix "right", while getUiConfigRight uses
        // "right_small". Swapping these suffixes would make the two slots read each other's stored
        // value.
        if (cachedRightLarge == null) cachedRightLarge = getString(String.format("frontend.activities.rowing.rui_config_%s", "right"), null);
        return cachedRightLarge;
    }

    public static String getUiConfigServicePower() {
        // For example, this key becomes
        // "frontend.activities.entertainment.rui_config_power_service".
        if (cachedServicePower == null) cachedServicePower = getString(String.format("frontend.activities.entertainment.rui_config_%s", "power_service"), null);
        return cachedServicePower;
    }

    public static String getUiConfigServiceCoach() {
        if (cachedServiceCoach == null) cachedServiceCoach = getString(String.format("frontend.activities.entertainment.rui_config_%s", "coach_setting_service"), null);
        return cachedServiceCoach;
    }

    public static String getUiConfigServiceLeft() {
        if (cachedServiceLeft == null) cachedServiceLeft = getString(String.format("frontend.activities.entertainment.rui_config_%s", "left_small_service"), null);
        return cachedServiceLeft;
    }

    public static String getUiConfigServiceFragment() {
        if (cachedServiceFragment == null) cachedServiceFragment = getString(String.format("frontend.activities.entertainment.rui_config_%s", "bottom_fragment_service"), null);
        return cachedServiceFragment;
    }

    public static String getUiConfigServiceRight() {
        if (cachedServiceRight == null) cachedServiceRight = getString(String.format("frontend.activities.entertainment.rui_config_%s", "right_small_service"), null);
        return cachedServiceRight;
    }

    public static String getUiConfigServiceRightLarge() {
        if (cachedServiceRightLarge == null) cachedServiceRightLarge = getString(String.format("frontend.activities.entertainment.rui_config_%s", "right_service"), null);
        return cachedServiceRightLarge;
    }

    // setters
    public static void setUiConfigPower(String configname) {
        // The cache is updated before the store, so callers see the new name at once. Passing null
        // clears the field, and the next get reloads whatever the store then returns for the key.
        cachedPower = configname;
        putString(String.format("frontend.activities.rowing.rui_config_%s", "power"), configname);
    }

    public static void setUiConfigCoach(String configname) {
        cachedCoach = configname;
        putString(String.format("frontend.activities.rowing.rui_config_%s", "coach_setting"), configname);
    }

    public static void setUiConfigFragment(String configname) {
        cachedFragment = configname;
        putString(String.format("frontend.activities.rowing.rui_config_%s", "bottom_fragment"), configname);
    }

    public static void setUiConfigLeft(String configname) {
        cachedLeft = configname;
        putString(String.format("frontend.activities.rowing.rui_config_%s", "left_small"), configname);
    }

    public static void setUiConfigRight(String configname) {
        cachedRight = configname;
        putString(String.format("frontend.activities.rowing.rui_config_%s", "right_small"), configname);
    }

    public static void setUiConfigRightLarge(String configname) {
        cachedRightLarge = configname;
        // Must use the same "right" suffix as getUiConfigRightLarge, or the saved value would
        // never be read back.
        putString(String.format("frontend.activities.rowing.rui_config_%s", "right"), configname);
    }

    public static void setUiConfigServicePower(String configname) {
        cachedServicePower = configname;
        // Setters and getters must build identical keys; changing a suffix in only one of them
        // would split reads from writes.
        putString(String.format("frontend.activities.entertainment.rui_config_%s", "power_service"), configname);
    }

    public static void setUiConfigServiceCoach(String configname) {
        cachedServiceCoach = configname;
        putString(String.format("frontend.activities.entertainment.rui_config_%s", "coach_setting_service"), configname);
    }

    public static void setUiConfigServiceFragment(String configname) {
        cachedServiceFragment = configname;
        putString(String.format("frontend.activities.entertainment.rui_config_%s", "bottom_fragment_service"), configname);
    }

    public static void setUiConfigServiceLeft(String configname) {
        cachedServiceLeft = configname;
        putString(String.format("frontend.activities.entertainment.rui_config_%s", "left_small_service"), configname);
    }

    public static void setUiConfigServiceRight(String configname) {
        cachedServiceRight = configname;
        putString(String.format("frontend.activities.entertainment.rui_config_%s", "right_small_service"), configname);
    }

    public static void setUiConfigServiceRightLarge(String configname) {
        cachedServiceRightLarge = configname;
        putString(String.format("frontend.activities.entertainment.rui_config_%s", "right_service"), configname);
    }
}
