/*
 * Static accessors for app-wide settings and device identity, each reading or writing one key
 * through the PrefStorage helpers this class extends. The hardware revision, ergo ID and device
 * model lookups fall back to an older store (TinyDB or the default shared preferences) when the
 * main value is missing. A usable value found there is copied back into the main store, so later
 * reads skip the fallback. Several accessors skip the write, or return 0 or "", while
 * ErgoApplication has no instance. Two methods hand out MMKV instances opened by ID instead of
 * going through the shared key store.
 */
package de.zalnenia.backend.persistence;

import android.preference.PreferenceManager;

import com.tencent.mmkv.MMKV;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.config.device.DeviceModel;

import timber.log.Timber;

/**
 * <p>Application level storage/persistence</p>
 */

public class ApplicationLevelStorage extends PrefStorage {

    /**
     * Returns 0 both when no application instance exists and when the key was never written, so
     * callers cannot tell the two cases apart.
     */
    public static long getSelectedTime() {
        if (ErgoApplication.getInstance() != null ) {
            return getLong("pref_keyselected_reboot_time", 0);
        }
        return 0;
    }

    
    /**
     * The write is dropped without notice while the application instance is null.
     */
    public static void setSelectedTime(long time) {
        if (ErgoApplication.getInstance() != null) {
            putLong("pref_keyselected_reboot_time", time);
        }
    }

    public static String getHardwareRevision() {
        if (ErgoApplication.getInstance() != null) {
            String revision = getString("pref_hardware_revision", "");
            // The default here is "", so an absent key and a stored empty string both take this
            // legacy path.
            if (revision.isEmpty()) {
                Timber.i("Invalid or empty data found [%s]- checking sp for Hardware revision",revision);
                Timber.i("Main Lookup failed, loading from shared prefs Hardware revision");
                String oldRevision = TinyDB.getInstance(ErgoApplication.getInstance())
                        .getString("pref_hardware_revision");
                // Revision is empty at this point, so any non-empty legacy value is copied forward
                // and returned; an empty legacy value falls through and "" is returned.
                if (!revision.equals(oldRevision)) {
                    setHardwareRevision(oldRevision);
                    return oldRevision;
                }
            }
            return revision;
        } else
            return "";
    }

    public static void setHardwareRevision(String sakuraHardwareRevision) {
        if (ErgoApplication.getInstance() != null) {
            putString("pref_hardware_revision", sakuraHardwareRevision);
        }
    }



    /**
     * Both "_invalid", the default for an absent key, and "" count as missing. The legacy read
     * uses the same default, so any legacy value other than "_invalid" is copied forward and
     * returned. That includes "", while a legacy "_invalid" yields "". Example: main store empty,
     * legacy holds "E1", so "E1" is written to the main store and returned.
     */
    public static String getKeyErgoId() {
        if (ErgoApplication.getInstance() != null) {
            String ergoID = getString("de.zalnenia.ErgoApplication.ergo_key_unique", "_invalid");
            Timber.i("Found [%s]- checking!!",ergoID);
            if ("_invalid".equals(ergoID) || "".equals(ergoID)) {
                Timber.i("Invalid or empty data found [%s]- checking sp",ergoID);
                Timber.i("Main Lookup failed, loading from shared prefs");
                String oldData = PreferenceManager.getDefaultSharedPreferences(ErgoApplication.getInstance())
                        .getString("de.zalnenia.ErgoApplication.ergo_key_unique", "_invalid");
                if (!"_invalid".equals(oldData)) {
                    Timber.i("Found restore data! [%s]",oldData);
                    setKeyErgoId(oldData);
                    return oldData;
                }
            } else {
                return ergoID;
            }
            return "";
        } else {
            Timber.w("Ergo ID LOADING IS NULL- checking!!");
            return "";
        }
    }

    public static void setKeyErgoId(String ergoID) {
        if (ErgoApplication.getInstance() != null) {
            putString("de.zalnenia.ErgoApplication.ergo_key_unique", ergoID);
        }
    }

    /**
     * Unlike the accessors above, this setter and the flag accessors below do not check for an
     * application instance.
     */
    public static void setNoPowerFragmentSkipped(boolean skipped) {
        putBoolean("no_power_skipped", skipped);
    }

    public static boolean getNoPowerFragmentSkipped() {
        return getBoolean("no_power_skipped", false);
    }
    public static void wasScreenOff(boolean screenOff) {
        putBoolean("screen_off_before_reboot", screenOff);
    }

    public static boolean getScreenOff() {
        return getBoolean("screen_off_before_reboot", false);
    }

    public static void setRebooted(boolean rebooted) {
        putBoolean("rebooted_voluntarily_today", rebooted);
    }

    public static boolean getRebooted() {
        return getBoolean("rebooted_voluntarily_today", false);
    }

    public static void setPrivacyPolicyAccepted(boolean accepted) {
        putBoolean("is_privacy_policy_accepted", accepted);
    }

    public static boolean getPrivacyPolicyAccepted() {
        return getBoolean("is_privacy_policy_accepted", false);
    }

    public static void setSpeedChartAllowed(boolean allowed) {
        putBoolean("rowing_allow_speedchart", allowed);
    }

    /**
     * Opens, or creates, the MMKV instance with this fixed ID in single-process mode and returns
     * it; callers read and write their own keys on it.
     */
    public static MMKV hasFixedGoogleBug154855417() {
        return MMKV.mmkvWithID("google_bug_154855417", MMKV.SINGLE_PROCESS_MODE);
    }

    /**
     * Opens the MMKV instance named by CalibrationStorage.FILENAME; that field is a non-final
     * static, so whatever it holds at call time decides which store is returned.
     */
    public static MMKV seatSensorWatchDog() {
        return MMKV.mmkvWithID(CalibrationStorage.FILENAME, MMKV.SINGLE_PROCESS_MODE);
    }

    public static boolean getSpeedChartAllowed() {
        return getBoolean("rowing_allow_speedchart", false);
    }

    public static void setShowSpeedChart(boolean show) {
        putBoolean("rowing_show_speedchart", show);
    }

    public static boolean getShowSpeedChart() {
        return getBoolean("rowing_show_speedchart", false);
    }

    public static void setRequireTimeStamp(boolean timeStampRequired) {
        putBoolean("lock_timestamp_required", timeStampRequired);
    }

    /**
     * Defaults to true, so a timestamp counts as required until this is explicitly set to false.
     */
    public static boolean getRequireTimeStamp() {
        return getBoolean("lock_timestamp_required", true);
    }

    public static void setLockTimeStamp(long epoch) {
        putLong("lock_timestamp", epoch);
    }

    public static long getLockTimeStamp() {
        return getLong("lock_timestamp", 0);
    }

    public static void setModel(int model) {
        putInt("de.zalnenia.ErgoApplication.unique.device.model",model);
    }

    /**
     * Stores DeviceModel ordinals and uses the UNDEFINED ordinal as the not-found marker. If the
     * main store has no real model, the default shared preferences are checked, and any model
     * found there is copied forward. Otherwise the UNDEFINED ordinal is returned. Reordering the
     * DeviceModel enum changes what already stored ints mean.
     */
    public static int getModel() {
        int fetchedModel = getInt("de.zalnenia.ErgoApplication.unique.device.model", DeviceModel.UNDEFINED.ordinal());
        if (fetchedModel==DeviceModel.UNDEFINED.ordinal()) {
            Timber.i("Main Lookup failed, loading from shared prefs");
            int oldModel = PreferenceManager.getDefaultSharedPreferences(ErgoApplication.getInstance())
                    .getInt("de.zalnenia.ErgoApplication.unique.device.model", DeviceModel.UNDEFINED.ordinal());
            if (oldModel != DeviceModel.UNDEFINED.ordinal()) {
                Timber.i("Found restore data!");
                setModel(oldModel);
                return oldModel;
            }
        } else {
            return fetchedModel;
        }
        return DeviceModel.UNDEFINED.ordinal();
    }

    public static void setAutoShutDown(boolean autoShutDown) {
        putBoolean("de.zalnenia.settings.storage.enabled.autoshutdown",autoShutDown);
    }

    /**
     * Auto shutdown reads as enabled until set, as does the toast flag below.
     */
    public static boolean getAutoShutDown() {
        return getBoolean("de.zalnenia.settings.storage.enabled.autoshutdown",true);
    }

    public static void setToastEnable(boolean enableToast) {
        putBoolean("de.zalnenia.setup.toast.done_currentstate",enableToast);
    }

    public static boolean getToastEnable() {
        return getBoolean("de.zalnenia.setup.toast.done_currentstate",true);
    }

    public static void setSavingFeatureEnable(boolean enableSaving) {
        putBoolean("os9_power_saving_feature_enabled",enableSaving);
    }

    public static boolean getSavingFeatureEnable() {
        return getBoolean("os9_power_saving_feature_enabled",false);
    }

    public static void setTableUpdated(boolean update) {
        putBoolean("de.zalnenia.databse.BLE.upgrade.flag",update);
    }

    public static boolean getTableUpdated() {
        return getBoolean("de.zalnenia.databse.BLE.upgrade.flag",false);
    }

}
