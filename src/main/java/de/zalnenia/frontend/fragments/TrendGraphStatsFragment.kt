/*
 * Shows aggregate workout totals (duration, distance, calories, coach rating) for a chosen
 * interval and position, and lets the user pick which of these metrics is highlighted.
 * onViewCreated binds the views and wires the tile listeners. It then triggers one initial weekly
 * fetch per shared TrendGraphViewModel and observes that model's (interval, position) pairs. Each
 * pair goes through fetchUserStats, which builds a stats database path and subscribes through
 * StatsRepository. Repository callbacks feed processStats, which formats the numbers and writes
 * them on the UI thread. The chosen metric lives in selectedIntervalType, is published to the
 * activity-scoped TrendGraphSelectedValueModel and is shown through isSelected on the four tiles.
 * onStop drops the repository listener and the next onStart re-subscribes with the last interval
 * and position.
 */
package de.zalnenia.frontend.fragments

import android.content.Context
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import de.zalnenia.ErgoApplication
import de.zalnenia.R
import de.zalnenia.backend.server.FirebaseReferences
import de.zalnenia.frontend.trendGraphFragment.StatsInterval
import de.zalnenia.model.TrendGraphSelectedValueModel
import de.zalnenia.model.TrendGraphViewModel
import de.zalnenia.model.UserStatsData
import de.zalnenia.repository.StatsRepository
import de.zalnenia.utils.UserStatsType
import java.util.Locale
import kotlin.math.abs
import timber.log.Timber

class TrendGraphStatsFragment : Fragment() {

    /**
     * One repository per fragment instance; its listener is removed in onStop and re-attached
     * through fetchUserStats in onStart.
     */
    private val statsRepository = StatsRepository()
    private var statCalories: LinearLayout? = null
    private var statCoach: LinearLayout? = null
    private var statHours: LinearLayout? = null
    private var statKm: LinearLayout? = null
    private var totalStatDistance: TextView? = null
    private var totalStatKcal: TextView? = null
    private var totalStatRating: TextView? = null
    private var totalStatTime: TextView? = null
    /**
     * Holds the selected metric's localized label, not an interval. An empty string means unset
     * and fillSelectedType replaces it with the distance label. selectTypeBackground matches it
     * against getString results.
     */
    var selectedIntervalType: String? = ""
    /**
     * Activity-scoped, so other fragments of the same activity see the selectedType written by
     * handleTypeSelection.
     */
    private val viewModelSelectedValue: TrendGraphSelectedValueModel by activityViewModels()
    /**
     * Captured in onAttach and cleared in onDestroy; selectTypeBackground resolves every label
     * through it.
     */
    private var mContext: Context? = null
    /**
     * Remembered together with lastPosition so onStart can resume the same subscription after
     * onStop. A null lastPosition means nothing was fetched yet, and onStart then does nothing.
     */
    private var lastInterval: StatsInterval? = null
    private var lastPosition: Int? = null
    /**
     * Set only in onStop, so the first onStart after creation does not fetch; onViewCreated
     * handles that case.
     */
    private var statsStopped = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.all_stats_layout, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)

        try {
            // Hides the coach tile when seat sensor usage is not allowed. If the check throws, the
            // tile stays visible and only an error is logged.
            if (ErgoApplication.getInstance() != null && !ErgoApplication.isSeatSensorUsageAllowed()) {
                statCoach?.visibility = View.GONE
            }
        } catch (e: Exception) {
            Timber.e(e, "Failed to hide coach stats on Eight Sport")
        }

        // Listeners and the default label must be in place before selectTypeBackground runs, so
        // the distance tile is highlighted on first display.
        listeners()
        fillSelectedType()
        selectTypeBackground()

        // The owner is the activity, so hasRunOnce survives recreation of this fragment within
        // that activity.
        val sharedViewModel: TrendGraphViewModel by viewModels({ requireActivity() })
        if (!sharedViewModel.hasRunOnce) {
            // The initial weekly fetch at position 5 happens only the first time. Later view
            // creations depend on the LiveData below, which delivers its current value, if any, to
            // a new observer.
            fetchUserStats(StatsInterval.WEEKLY,5)
            sharedViewModel.hasRunOnce = true
            Timber.i("has not run once")
        }

        Timber.i("Observing ViewModel data")
        // Every emitted pair restarts the stats subscription: first is the interval, second the
        // position.
        sharedViewModel.trendGraphFragSelectedValues.observe(viewLifecycleOwner) { pair ->
            val interval = pair.first
            val position = pair.second
            Timber.i("trendGraphStatsFragment, interval %s and position %s ", interval, position)
            fetchUserStats(interval, position)
        }
    }

    private fun fetchUserStats(intervalData: StatsInterval?, position: Int) {
        Timber.i("fetchUserStats() called with intervalData: %s", intervalData?.name)
        lastInterval = intervalData
        lastPosition = position
        // Maps the interval to the lowercase key used both in the database path and by
        // UserStatsType.fromString; a null interval falls back to "weekly".
        val selectedVal = when (intervalData) {
            StatsInterval.YEARLY -> "yearly".also { Timber.d("Interval mapped to 'yearly'") }
            StatsInterval.MONTHLY -> "monthly".also { Timber.d("Interval mapped to 'monthly'") }
            StatsInterval.WEEKLY -> "weekly".also { Timber.d("Interval mapped to 'weekly'") }
            StatsInterval.DAILY -> "daily".also { Timber.d("Interval mapped to 'daily'") }
            null -> "weekly"
        }

        val userId = ErgoApplication.getUserManager()?.getIfisUser()
        if (userId == null) {
            Timber.w("User ID is null. Postponing stats observation.")
        }
        
        Timber.d("Resolved user ID for stats reference: %s", userId)
        // The path combines the user id with the interval key and the position through
        // FirebaseReferences.
        val referencePath = FirebaseReferences.Stats.UserStatsRef(userId)
            .ofPosition(selectedVal, position).also {
                Timber.i("Database path for stats: %s", it)
            }
        
        Timber.i("Starting to observe user stats for interval: %s", selectedVal)
        startObservingStats(selectedVal, referencePath)
    }

    private fun startObservingStats(selectedVal: String, dbPath: String) {
        val userStatsType = UserStatsType.fromString(selectedVal)
        Timber.i(
            "startObservingStats() called — Interval: %s | DB Path: %s | StatsType: %s",
            selectedVal, dbPath, userStatsType
        )

        // The callback routes data and no-data deliveries to processStats; errors are only logged,
        // so the labels keep their previous values.
        statsRepository.observeStats(
            dbPath,
            userStatsType,
            object : StatsRepository.StatsCallback {

                override fun onDataReceived(stats: UserStatsData, type: UserStatsType) {
                    Timber.d(
                        "Stats data received — Type: %s | Duration: %d ms | Distance: %.2f m | Calories: %.2f kcal | Workouts: %d",
                        type, stats.durationMs, stats.distanceMeters, stats.caloriesKCal, stats.workoutCount
                    )

                    // The coach rating is computed only when seat sensor usage is allowed;
                    // otherwise it is 0.0. Any exception thrown while computing it also yields 0.0
                    // rather than reaching the other fields.
                    val rating = try {
                        if (ErgoApplication.getInstance() != null && ErgoApplication.isSeatSensorUsageAllowed()) {
                            (stats.coach.easy.total / stats.coach.workouts).toDouble()
                        } else {
                            0.0
                        }
                    } catch (e: Exception) {
                        Timber.e(e, "Failed to calculate coach rating")
                        0.0
                    }

                    processStats(
                        stats.durationMs,
                        stats.distanceMeters,
                        stats.caloriesKCal,
                        rating,
                        stats.workoutCount.toLong()
                    )
                }

                override fun onNoData(type: UserStatsType) {
                    Timber.w(
                        "No stats data available for Interval: %s | DB Path: %s | StatsType: %s",
                        selectedVal, dbPath, type
                    )
                    // Zeros replace the previous interval's numbers on screen: duration shows "0
                    // (s)", distance "0,00", calories "0,0" and rating "0".
                    processStats(0, 0.0, 0.0, 0.0, 0)
                }

                override fun onError(e: Exception) {
                    Timber.e(
                        e,
                        "Failed to observe stats — Interval: %s | DB Path: %s | StatsType: %s",
                        selectedVal, dbPath, userStatsType
                    )
                }
            }
        )
    }

    private fun processStats(duration: Long, distance: Double, kcal: Double, rating: Double, totalCount: Long) {
        // Callbacks can arrive after the fragment is detached, and requireActivity below would
        // throw then.
        if (!isAdded) {
            Timber.w("Fragment not attached, skipping processStats.")
            return
        }

        Timber.i(
            "processing the stats,  kcal %s duration %s distance %s ",
            kcal,
            duration,
            distance
        )
        // The UI writes are posted to the main thread because the shown code does not fix which
        // thread the callback runs on.
        requireActivity().runOnUiThread {
            setDuration(duration)
            Timber.d("Setting the distance here right 1%s", distance/1000.0f)
            // Converts meters to kilometers with a comma decimal from the German locale, e.g.
            // 12340.0 m becomes "12,34".
            setDistance(String.format(Locale.GERMANY, "%.2f", distance/1000.0f))
            // One decimal place, e.g. 250.46 kcal becomes "250,5"; the rating below is rounded to
            // a whole number, e.g. 3.6 becomes "4".
            setKcal(String.format(Locale.GERMANY, "%.1f", kcal))
            setRating(String.format(Locale.GERMANY, "%.0f", rating))
        }
    }

    private fun fillSelectedType() {
        // Only the empty string triggers the default; a null value set from outside stays null.
        if (selectedIntervalType == "") {
            selectedIntervalType = getString(R.string.distance)
        }
    }

    /**
     * The duration, distance and calories tiles always get listeners. The coach tile gets one only
     * when seat sensor usage is allowed, so it stays unclickable otherwise.
     */
    private fun listeners() {
        statHours?.setOnClickListener {
            val type = getString(R.string.duration)
            handleTypeSelection(type)
        }

        statKm?.setOnClickListener {
            val type = getString(R.string.distance)
            handleTypeSelection(type)
        }

        statCalories?.setOnClickListener {
            val type = getString(R.string.calories)
            handleTypeSelection(type)
        }
        
        try {
            if (ErgoApplication.getInstance() != null && ErgoApplication.isSeatSensorUsageAllowed()) {
                statCoach?.setOnClickListener {
                    val type = getString(R.string.trainer_avg)
                    handleTypeSelection(type)
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "Failed to set coach listener")
        }
    }

    /**
     * Updates the local label, then the highlight, then publishes the label to the shared model.
     * Listeners run on the main thread, which LiveData's value setter requires.
     */
    private fun handleTypeSelection(type: String) {
        selectedIntervalType = type
        selectTypeBackground()
        viewModelSelectedValue.selectedType.value = type
        Timber.i("Selected element is $type")
    }

    private fun initViews(view: View) {
        totalStatTime = view.findViewById(R.id.time)
        totalStatDistance = view.findViewById(R.id.distance)
        totalStatKcal = view.findViewById(R.id.kcal)
        totalStatRating = view.findViewById(R.id.rating)
        statHours = view.findViewById(R.id.ll_hours)
        statKm = view.findViewById<LinearLayout>(R.id.llKm)
        statCalories = view.findViewById<LinearLayout>(R.id.llCal)
        statCoach = view.findViewById<LinearLayout>(R.id.llCoach)
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // Re-applies the highlight when menu visibility turns on while the fragment is visible,
        // because the label may have changed while it was hidden.
        if (menuVisible && isVisible) {
            selectTypeBackground()
        }
    }

    private fun selectTypeBackground() {
        // Maps the label to its tile, with two fallbacks. The coach label falls back to distance
        // when the coach is not allowed or the check fails. An unknown label selects calories.
        if (!isAdded) return
        
        try {
            var currentType = selectedIntervalType
            
            // If coach/trainer is selected but not allowed on Eight Sport devices, fallback to distance
            try {
                if (currentType == mContext?.getString(R.string.trainer_avg)) {
                    if (ErgoApplication.getInstance()?.let { ErgoApplication.isSeatSensorUsageAllowed() } != true) {
                        currentType = mContext?.getString(R.string.distance)
                        Timber.d("Coach/trainer not available on Eight Sport, switching to distance")
                    }
                }
            } catch (e: Exception) {
                Timber.w(e, "Error checking device type in selectTypeBackground")
                currentType = mContext?.getString(R.string.distance)
            }
            
            // If mContext is null, every branch key is null, so a null currentType matches the
            // first branch and selects calories.
            val selectedView = when (currentType) {
                mContext?.getString(R.string.calories) -> statCalories
                mContext?.getString(R.string.duration) -> statHours
                mContext?.getString(R.string.trainer_avg) -> statCoach
                mContext?.getString(R.string.distance) -> statKm
                else -> statCalories
            }
            updateSelectedBackground(selectedView)
        } catch (e: Exception) {
            Timber.e(e, "Failed to select type background")
        }
    }

    /**
     * Clears all four tiles before setting one, so at most one tile is selected at a time; a null
     * selectedView leaves none selected.
     */
    private fun updateSelectedBackground(selectedView: LinearLayout?) {
        if (!isAdded) return
        
        // Reset background for all components
        statHours?.isSelected = false
        statKm?.isSelected = false
        statCalories?.isSelected = false
        statCoach?.isSelected = false

        // Set background for the selected component
        selectedView?.isSelected = true
    }

    fun setDistance(distance: String) {
        Timber.d("Setting the distance here wrong %s", distance)
        totalStatDistance?.let {
            // Any minus sign, as in a negative distance such as "-0,50", is shown as "0,0".
            if (distance.contains("-")) {
                it.text = "0,0"
            } else {
                it.text = distance
            }
        }
    }

    private fun setKcal(calories: String) {
        totalStatKcal?.text = calories
    }

    private fun setRating(rating: String) {
        totalStatRating?.text = rating
    }
    /**
     * Writes preformatted text directly; the Long overload below builds that text.
     */
    fun setDuration(duration: String) {
        totalStatTime?.text = duration
    }

    /**
     * Converts milliseconds to whole seconds, truncated and made non-negative. Below 60 s, e.g.
     * 45000 ms, it shows "45 (s)". Below an hour, formatElapsedTime gives "MM:SS", e.g. 754 s
     * gives "12:34". Cutting the last three characters leaves "12", shown as "00:12", i.e. hours
     * and minutes. From an hour on the full "H:MM:SS" is shown, e.g. 3723 s gives "1:02:03".
     */
    fun setDuration(ms: Long) {
        val s = abs(ms/1000)
        if(s < 60) {
            Timber.i("Time value is too low. Returning - ")
            setDuration("$s (s)")
            return
        }
        if(s < 3600) {
            var duration = DateUtils.formatElapsedTime(s)
            duration = duration.substring(0, duration.length - 3)
            setDuration("00:$duration")
            return
        }
        setDuration(DateUtils.formatElapsedTime(s))
    }

    override fun onStart() {
        super.onStart()
        // Re-subscribes only after a stop, reusing the interval and position from the last fetch.
        if (statsStopped) {
            statsStopped = false
            lastPosition?.let { fetchUserStats(lastInterval, it) }
        }
    }

    override fun onStop() {
        // The listener is removed before super.onStop so no repository updates arrive while the
        // fragment is stopped.
        statsRepository.removeListener()
        statsStopped = true
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clear view references to prevent memory leaks
        statCalories = null
        statCoach = null
        statHours = null
        statKm = null
        totalStatDistance = null
        totalStatKcal = null
        totalStatRating = null
        totalStatTime = null
        mContext = null
    }
}
