/*
 * Loads the current user's statistics for the interval chosen in the settings and passes them to a
 * UiCallback. showStatsStartMenu reads the stored choice and the user id, maps the choice to a
 * type string and a database path, then subscribes through StatsRepository. Each piece of data,
 * missing data or error the repository reports is forwarded to the callback. removeListener ends
 * the subscription, and without a user id the callback gets onEmpty and nothing is subscribed.
 */
package de.zalnenia.frontend.userprofileview;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.persistence.StatsStorage;
import de.zalnenia.backend.server.FirebaseReferences;
import de.zalnenia.model.UserStatsData;
import de.zalnenia.repository.StatsRepository;
import de.zalnenia.utils.UserStatsType;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class StatsStartMenuHelper {

    private static final String TAG = "[StatsStartMenuHelper]";

    private final StatsRepository statsRepository;

    /**
     * onStats receives the data, onEmpty covers both a missing user and missing data, and onError
     * receives the repository's exception.
     */
    public interface UiCallback {
        void onStats(UserStatsData stats, UserStatsType type);
        void onEmpty();
        void onError(Exception e);
    }

    /**
     * Default Constructor
     */
    public StatsStartMenuHelper() {
        this(new StatsRepository());
    }

    /**
     * Constructor for DI
     *
     * @param statsRepository Repository for loading UserStats from
     */
    public StatsStartMenuHelper(StatsRepository statsRepository) {
        this.statsRepository = statsRepository;
    }

    /**
     * Loads the stats of the current user for the selected interval.
     *
     * @param ui Callback for UI
     */
    public void showStatsStartMenu(UiCallback ui) {

        Timber.d("%s showStatsStartMenu() called", TAG);

        // The stored selection is read only when the application instance exists; otherwise it is
        // null and later resolves to "total".
        String selectedVal =
                ErgoApplication.getInstance() != null
                        ? StatsStorage.getSelectedStats()
                        : null;

        Timber.d("%s Retrieved selectedVal from storage: %s", TAG, selectedVal);

        String userId =
                ErgoApplication.getUserManager() != null
                        ? ErgoApplication.getUserManager().getIfisUser()
                        : null;

        Timber.d("%s Retrieved userId: %s", TAG, userId);

        if (userId == null) {
            Timber.w("%s User ID is null — returning empty state", TAG);
            ui.onEmpty();
            return;
        }

        FirebaseReferences.Stats.UserStatsRef userStatsReference =
                new FirebaseReferences.Stats.UserStatsRef(userId);

        String statsType = getSelectedStatsType(selectedVal, userId);
        String dbPath = userStatsReference.ofNow(statsType);

        Timber.i(
                "%s Selected interval: %s | Resolved type: %s | DB Path: %s",
                TAG,
                selectedVal,
                statsType,
                dbPath
        );

        // statsType is passed on as a string, and startObservingStats converts it to a
        // UserStatsType.
        startObservingStats(statsType, dbPath, ui);
    }

    /**
     * Starts listening for realtime stats.
     */
    private void startObservingStats(
            String selectedVal,
            String dbPath,
            UiCallback ui
    ) {

        // onError logs this requested type, whereas onDataReceived and onNoData log the type the
        // repository passes back.
        var type = UserStatsType.fromString(selectedVal);

        Timber.i(
                "%s startObservingStats() — Type: %s | DB Path: %s",
                TAG,
                type,
                dbPath
        );

        statsRepository.observeStats(
                dbPath,
                type,
                new StatsRepository.StatsCallback() {

                    @Override
                    public void onDataReceived(
                            UserStatsData values,
                            UserStatsType type
                    ) {

                        Timber.d(
                                "%s Stats received — Type: %s | Duration: %d ms | Distance: %.2f m | Calories: %.2f kcal | Workouts: %d",
                                TAG,
                                type,
                                values.getDurationMs(),
                                values.getDistanceMeters(),
                                values.getCaloriesKCal(),
                                values.getWorkoutCount()
                        );

                        ui.onStats(values, type);
                    }

                    @Override
                    public void onNoData(UserStatsType type) {

                        Timber.w(
                                "%s No stats available — Type: %s | Path: %s",
                                TAG,
                                type,
                                dbPath
                        );

                        ui.onEmpty();
                    }

                    @Override
                    public void onError(Exception exception) {

                        Timber.e(
                                exception,
                                "%s Failed observing stats — Type: %s | Path: %s",
                                TAG,
                                type,
                                dbPath
                        );

                        ui.onError(exception);
                    }
                }
        );
    }

    /**
     * Removes all active listeners.
     */
    public void removeListener() {

        Timber.d("%s removeListener() called — removing repository listener", TAG);

        // Delegates to the repository given at construction. UserStatsHeader passes its own
        // repository, so this removes the subscription started from there.
        statsRepository.removeListener();
    }

    /**
     * Maps localized interval name to stats type.
     */
    private String getSelectedStatsType(
            String selectedValue,
            String userId
    ) {

        Timber.d(
                "%s Resolving selected stats type — raw value: %s | userId: %s",
                TAG,
                selectedValue,
                userId
        );

        // The stored preference is expected to be a localized label followed by the user id. Keys
        // are rebuilt on each call from the current string resources and user id, so a value saved
        // for another user matches no key and falls back to "total". Example: the daily label
        // followed by "abc" maps to "daily" when userId is "abc", but to "total" when userId is
        // "xyz".
        Map<String, String> map = new HashMap<>();

        map.put(
                ErgoApplication.getInstance().getString(R.string.pref_choose_value_daily) + userId,
                "daily"
        );

        map.put(
                ErgoApplication.getInstance().getString(R.string.pref_choose_value_weekly) + userId,
                "weekly"
        );

        map.put(
                ErgoApplication.getInstance().getString(R.string.pref_choose_value_monthly) + userId,
                "monthly"
        );

        map.put(
                ErgoApplication.getInstance().getString(R.string.pref_choose_value_yearly) + userId,
                "yearly"
        );

        // A null selection also ends up as "total", because a HashMap accepts a null lookup key.
        String result = map.getOrDefault(
                selectedValue,
                "total"
        );

        Timber.d(
                "%s Resolved stats type: %s",
                TAG,
                result
        );

        return result;
    }
}
