/*
 * Holds a process-wide set of values driven by Firebase Remote Config. The constructor sets
 * defaults, and each successful fetch and activation overwrites them. init applies the Firebase
 * settings and defaults, then starts a periodic fetch on one daemon thread. forceRefresh and
 * fetchNow queue extra fetches on that same thread, and every completion listener here also runs
 * there, so applyValues calls never overlap. applyValues also writes static fields on other
 * classes and can start a Firestore lookup that later replaces the event city name, while the
 * getters and the OTA canary check read the volatile fields from any thread.
 */
package de.zalnenia.backend.server;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.persistence.LanguageStorage;
import de.zalnenia.frontend.activities.rowing.map.core.ErgoMapFeature;
import de.zalnenia.frontend.activities.rowing.map.markers.MyMarker;
import de.zalnenia.frontend.activities.rowing.map.markers.OpponentMarker;
import de.zalnenia.frontend.tools.ConstantsKt;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public final class RemoteConfigManager {

    /**
     * Passed to Firebase as the minimum fetch interval; fetchAndActivate calls inside this window
     * can be answered from cached values, while forceRefresh passes 0 to skip it.
     */
    private static final long FIREBASE_MIN_FETCH_INTERVAL_SECONDS = 3600L; // 60 min

    /**
     * The schedule period is shorter than the 60-minute Firebase minimum, so a scheduled run can
     * fall inside that window and reuse the cached config.
     */
    private static final long FETCH_INTERVAL_MINUTES = 45L; // fetch every 45 min

    /**
     * volatile is needed for the double-checked locking in getInstance to publish a fully
     * constructed instance.
     */
    private static volatile RemoteConfigManager sInstance;

    /**
     * One thread runs every fetch and every completion listener one after another; as a daemon it
     * does not keep the process alive.
     */
    private final ScheduledExecutorService scheduler =
            Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "RemoteConfigFetch");
                t.setDaemon(true);
                return t;
            });

    /**
     * Posts OnRefreshComplete callbacks to the main thread, since the Firebase listeners run on
     * the scheduler thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * volatile because the scheduler thread writes these fields while getters read them from other
     * threads.
     */
    private volatile String EVENT_CITY_NAME;
    private volatile String EVENT_CITY_IMG_URI;
    private volatile String EVENT_CITY_POLYLINE;
    private volatile boolean AUTO_DIAG_FORCE;
    private volatile boolean OS_OTA_CANARY_MODE;
    private volatile String OS_OTA_CANARY_ERGO_IDS;


    /**
     * These values apply until the first applyValues; canary mode starts on, so only the two
     * listed IDs pass isOsOtaAllowedFor before remote values arrive.
     */
    private RemoteConfigManager() {
        EVENT_CITY_NAME = "Lissabon";
        EVENT_CITY_IMG_URI = "https://event-assets.example/lissabon_icon.png";
        EVENT_CITY_POLYLINE = "gu`kFno{w@jElHjI_A|qAmkCa@iK_ZiqE_Qcm@}e@{VaEo_@kTa_AuqAe{B}U_qByLa{BgR}aBil@igF{nAezAam@ap@ohEwgByfHepAebD_|EixGciCqxEmc@ybB{dAaiAu_@";
        AUTO_DIAG_FORCE = false;
        OS_OTA_CANARY_MODE = true;
        OS_OTA_CANARY_ERGO_IDS = "v6yb3,w6um";
    }


    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static RemoteConfigManager getInstance() {
        if (sInstance == null) {
            synchronized (RemoteConfigManager.class) {
                if (sInstance == null) {
                    sInstance = new RemoteConfigManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Each call adds another fixed-rate task, so call it once; the zero initial delay queues the
     * first fetch immediately.
     */
    public void init(Context appContext) {
        FirebaseRemoteConfig frc = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(FIREBASE_MIN_FETCH_INTERVAL_SECONDS)
                .build();
        frc.setConfigSettingsAsync(settings);
        frc.setDefaultsAsync(R.xml.remote_config_defaults);

        scheduler.scheduleAtFixedRate(
                this::performFetch,
                0L,
                FETCH_INTERVAL_MINUTES,
                TimeUnit.MINUTES
        );
    }

    /**
     * fetch(0) ignores the minimum interval. On success it activates, applies the values and
     * reports true; a failed fetch or a thrown exception reports false. A null callback is
     * allowed.
     */
    public void forceRefresh(OnRefreshComplete callback) {
        scheduler.execute(() -> {
            try {
                FirebaseRemoteConfig frc = FirebaseRemoteConfig.getInstance();
                frc.fetch(0L).addOnCompleteListener(scheduler, task -> {
                    if (task.isSuccessful()) {
                        frc.activate().addOnCompleteListener(scheduler, activateTask -> {
                            applyValues(frc);
                            if (callback != null) {
                                mainHandler.post(() -> callback.onComplete(true));
                            }
                        });
                    } else {
                        Timber.w("[RemoteConfigManager] forceRefresh failed");
                        if (callback != null) {
                            mainHandler.post(() -> callback.onComplete(false));
                        }
                    }
                });
            } catch (Exception e) {
                Timber.e(e, "[RemoteConfigManager] forceRefresh error");
                if (callback != null) {
                    mainHandler.post(() -> callback.onComplete(false));
                }
            }
        });
    }

    /**
     * Queues performFetch, which goes through fetchAndActivate and so honours the 60-minute
     * minimum interval.
     */
    public void fetchNow() {
        scheduler.execute(this::performFetch);
    }

    // =========================================================================
    // OS Canary gate
    // =========================================================================

    public boolean isOsOtaAllowedFor(String ergoID) {
        // With canary mode off, every device is allowed, even a null ID.
        if (!OS_OTA_CANARY_MODE) return true;
        if (ergoID == null) return false;
        // Reads the volatile list once, so a concurrent applyValues cannot swap it partway through
        // the loop.
        String allowed = OS_OTA_CANARY_ERGO_IDS;
        if (allowed == null || allowed.trim().isEmpty()) return false;
        // Entries are trimmed but ergoID is not, and matching is case-sensitive; for "a, b" and
        // ergoID "b", the entry " b" trims to "b" and matches.
        for (String id : allowed.split(",")) {
            if (ergoID.equals(id.trim())) return true;
        }
        return false;
    }

    // =========================================================================
    // Internal helpers
    // =========================================================================

    private void performFetch() {
        try {
            FirebaseRemoteConfig frc = FirebaseRemoteConfig.getInstance();
            // task.getResult() is true only when the fetched config differed from the active one
            // and was activated.
            frc.fetchAndActivate()
                    .addOnCompleteListener(scheduler, task -> {
                        if (task.isSuccessful()) {
                            Timber.i("[RemoteConfigManager] fetch complete, updated=%b", task.getResult());
                            // Runs on the scheduler thread.
                            applyValues(frc);
                        } else {
                            Timber.w("[RemoteConfigManager] periodic fetch failed");
                        }
                    });
        } catch (Exception e) {
            Timber.e(e, "[RemoteConfigManager] performFetch error");
        }
    }

    private void applyValues(FirebaseRemoteConfig frc) {
        // Keys without a remote or XML default get Firebase's static defaults ("" or false), so
        // these fields are always overwritten, never left at the constructor values.
        EVENT_CITY_NAME = frc.getString("EVENT_CITY_NAME");
        EVENT_CITY_IMG_URI = frc.getString("EVENT_CITY_IMG_URI");
        EVENT_CITY_POLYLINE = frc.getString("EVENT_CITY_POLYLINE");
        AUTO_DIAG_FORCE = frc.getBoolean("AUTO_DIAG_FORCE");
        OS_OTA_CANARY_MODE = frc.getBoolean("OS_OTA_CANARY_MODE");
        OS_OTA_CANARY_ERGO_IDS = frc.getString("OS_OTA_CANARY_ERGO_IDS");

        // Resolve displayed city name from Firestore localized fields when a pointer is
        // configured; otherwise the raw RC value stays.
        String cityPointer = frc.getString("EVENT_CITY_DATABASE_POINTER");
        // The Firestore answer arrives after this method returns, so the raw EVENT_CITY_NAME
        // written above shows briefly until the lookup replaces it.
        if (cityPointer != null && !cityPointer.trim().isEmpty()) {
            resolveCityNameFromFirestore(cityPointer.trim());
        }

        // Static fields on other classes are updated on the scheduler thread each time values are
        // applied.
        MyMarker.FIREBASE_MAP_UPDATE_PERIOD = frc.getLong("FIREBASE_MAP_UPDATE_PERIOD");

        OpponentMarker.EXTRAPOLATION_MAX_POSITIVE_ERROR = frc.getLong("EXTRAPOLATION_MAX_POSITIVE_ERROR");

        ConstantsKt.NETFLIX_VERSION_CONFIG = frc.getLong("NETFLIX_VERSION");

        // Only values that came from the remote source enable these; otherwise false.
        FirebaseRemoteConfigValue ardValue = frc.getValue("ARD_MEDIATHEK_ENABLED");
        // A value coming only from the XML or static defaults has a non-remote source, so the flag
        // stays false until the server sends one.
        ConstantsKt.ARD_MEDIATHEK_ENABLED =
                ardValue.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE
                        ? ardValue.asBoolean()
                        : false;
        FirebaseRemoteConfigValue zdfValue = frc.getValue("ZDF_MEDIATHEK_ENABLED");
        ConstantsKt.ZDF_MEDIATHEK_ENABLED =
                zdfValue.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE
                        ? zdfValue.asBoolean()
                        : false;

        // The generic limit and the A21 limit combine as a minimum; for example, generic 10 and
        // A21 6 give 6 on non-Android-9 devices, while Android 9 keeps 10.
        long maxOpGeneric = frc.getLong("MAX_OPPONENTS_ON_MAP");
        if (!ErgoApplication.isAndroid9()) {
            long maxOpA21 = frc.getLong("MAX_OPPONENTS_ON_MAP_A21");
            ErgoMapFeature.MAX_OPPONENTS_ON_MAP = Math.min(maxOpGeneric, maxOpA21);
        } else {
            ErgoMapFeature.MAX_OPPONENTS_ON_MAP = maxOpGeneric;
        }
    }

    /**
     * Fetches the given Firestore document and picks the city name for the selected/default
     * language, writing the result to EVENT_CITY_NAME.
     * Called from the scheduler thread — never from the main thread.
     */
    private void resolveCityNameFromFirestore(String documentPath) {
        // Firestore errors raised synchronously are logged here; asynchronous failures are handled
        // in the listener and leave EVENT_CITY_NAME unchanged.
        try {
            FirebaseFirestore.getInstance()
                    .document(documentPath)
                    .get()
                    .addOnCompleteListener(scheduler, task -> {
                        if (!task.isSuccessful()) {
                            Timber.w(task.getException(),
                                    "[RemoteConfigManager] Firestore city-name fetch failed (path=%s) — keeping RC fallback",
                                    documentPath);
                            return;
                        }
                        DocumentSnapshot snapshot = task.getResult();
                        // A missing document is a successful task, so it needs its own check apart
                        // from the failure branch.
                        if (snapshot == null || !snapshot.exists()) {
                            Timber.w("[RemoteConfigManager] Firestore city-name doc missing (path=%s) — keeping RC fallback", documentPath);
                            return;
                        }
                        // Prefer the user's explicitly selected language;
                        // fall back to the device locale language when nothing is selected.
                        String lang = LanguageStorage.getSelectedLanguage();
                        if (lang == null || lang.isEmpty()) {
                            lang = Locale.getDefault().getLanguage();
                        }
                        // For language "de" this reads "name_de"; if that is null or empty it uses
                        // "name", and if both are unusable the current city name stays.
                        String localized = snapshot.getString("name_" + lang);
                        String fallback = localized != null && !localized.isEmpty()
                                ? localized
                                : snapshot.getString("name");
                        if (fallback != null && !fallback.isEmpty()) {
                            EVENT_CITY_NAME = fallback;
                            Timber.i("[RemoteConfigManager] city name from Firestore (path=%s, lang=%s) = %s", documentPath, lang, fallback);
                        } else {
                            Timber.w("[RemoteConfigManager] Firestore doc has no usable name field (path=%s) — keeping RC fallback", documentPath);
                        }
                    });
        } catch (Exception e) {
            Timber.e(e, "[RemoteConfigManager] resolveCityNameFromFirestore error (path=%s)", documentPath);
        }
    }

    // =========================================================================
    // Getters
    // =========================================================================

    public String getEventCityImgUri() { return EVENT_CITY_IMG_URI; }
    /**
     * Returns either the remote value or a later Firestore localized name, whichever was written
     * last.
     */
    public String getEventCityName()   { return EVENT_CITY_NAME; }
    public String getEventCityPolyline() { return EVENT_CITY_POLYLINE; }
    public boolean isAutoDiagForce()   { return AUTO_DIAG_FORCE; }

    // =========================================================================
    // Callback interface
    // =========================================================================

    public interface OnRefreshComplete {
        /**
         * Always invoked on the main thread through mainHandler.
         */
        void onComplete(boolean success);
    }
}
