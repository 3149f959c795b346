/*
 * Shows one bar chart of a user's workout statistics for a week, a month or a year, picked by an
 * interval and a relative position that arrive through an activity-scoped view model. The position
 * observer stores the interval in package-level state and starts a Firestore range query over
 * document IDs. Each query's completion callback parses the results into a date-keyed map, draws
 * only if the interval is still the same, and then records the period it fetched. The
 * selected-type observer redraws the last loaded data for the current interval with the new
 * metric. Both paths set the axis title, which also clears the chart, so a draw has to follow it.
 */
package de.zalnenia.frontend.fragments

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.google.firebase.firestore.FieldPath
import com.google.firebase.firestore.FirebaseFirestore

import de.zalnenia.ErgoApplication
import de.zalnenia.R
import de.zalnenia.backend.server.FirebaseReferences
import de.zalnenia.frontend.trendGraphFragment.StatsInterval
import de.zalnenia.frontend.trendGraphFragment.parseStatsDocuments
import de.zalnenia.frontend.trendGraphFragment.statsIntervalType
import de.zalnenia.frontend.trendGraphFragment.typeSelected
import de.zalnenia.model.TrendGraphSelectedValueModel
import de.zalnenia.model.TrendGraphViewModel
import de.zalnenia.model.UserStatsData

import java.text.SimpleDateFormat
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Locale

import timber.log.Timber

/**
 * Keeps the last fetched map for each interval, so a metric change can redraw without a new query.
 * Position 5 is the current period, and each lower position steps one week, month or year back,
 * because every helper subtracts (5 - position).
 */
class TrendGraphSlidingFragment : Fragment() {

    /**
     * Set in onAttach and cleared in onDestroy. Every string lookup goes through it, so while it
     * is null no metric name matches and each score falls to 0.
     */
    private var mContext: Context? = null
    /**
     * Formats the week range shown in the title with US month abbreviations, for example "03 Mar
     * 2025 - 09 Mar 2025".
     */
    val outputFormat = SimpleDateFormat("dd MMM yyyy", Locale.US)

    private var title: TextView? = null
    private var barChart: BarChart? = null
    private var axisTitle: TextView? = null

    /**
     * Each of these three maps is replaced by a new map only after its query succeeds, so a failed
     * fetch leaves the previous results in place.
     */
    private var weeklyStats: LinkedHashMap<String, UserStatsData>? = null
    private var dailyStats: LinkedHashMap<String, UserStatsData>? = null
    private var monthlyStats:  LinkedHashMap<String, UserStatsData>? = null

    /**
     * Assigned in the same success callback that sets weeklyStats, so the weeklyStats null check
     * in the type observer ensures this lateinit has been assigned before it is read.
     */
    private lateinit var mStartWeek: LocalDate
    /**
     * mMonth is 1-based (1 to 12), as produced by getTargetYearAndMonth.
     */
    private var mMonth: Int? = null

    private var mYear: Int? = null

    /**
     * Last position received from the view model; it is only stored here.
     */
    private var selectedFragPosition: Int? = null

    /**
     * Mirrors the flag the host passes to setMenuVisibility.
     */
    private var fragmentVisible = false

    /**
     * Scoped to the activity, so every fragment under the same activity shares this selected-type
     * stream.
     */
    private val viewModelSelectedValue: TrendGraphSelectedValueModel by activityViewModels()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.trend_graph_sliding_layout, container, false)
        title = view.findViewById(R.id.graphTitleTrend)
        barChart = view.findViewById(R.id.chartTrendGraph)
        barChart?.setNoDataText(getString(R.string.no_data))
        axisTitle = view.findViewById(R.id.axisTitle)

        Timber.i("Trend graph fragment created")
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val model = ViewModelProvider(requireActivity()).get(TrendGraphViewModel::class.java)

        // The flag lives in the activity-scoped view model, so it is set once per activity and
        // stays set across fragment instances.
        if (!model.hasRunOnce) {
            model.hasRunOnce = true
            Timber.i("has not run once")
        }

        Timber.i("Observing ViewModel data")


        // Observe ViewModel data
        viewModelSelectedValue.selectedType.observe(viewLifecycleOwner) { type ->
            if (type == null) return@observe

            // Until a weekly fetch has succeeded there is no data to redraw, so type changes are
            // ignored; this holds for every interval, not only weekly.
            if (statsIntervalType == null || weeklyStats == null) {
                return@observe
            }

            Timber.i("Selected type received: %s | Current interval type: %s", type, statsIntervalType)

            var finalType: String? = type

            try {
                val context = ErgoApplication.getInstance()
                // When seat-sensor usage is not allowed, the trainer_avg metric is replaced by
                // distance; if the distance string can't be resolved, the original type is kept.
                if (context != null && !ErgoApplication.isSeatSensorUsageAllowed()) {
                    if (type == mContext?.getString(R.string.trainer_avg)) {
                        finalType = mContext?.getString(R.string.distance)
                                ?: type
                        Timber.d("Coach data not available on Eight Sport, falling back to distance")
                    }
                }
            } catch (e: Exception) {
                Timber.e(e, "Failed to check seat sensor in TrendGraphSlidingFragment")
            }

            // Written to package-level state, so the value is visible to anything else that reads
            // typeSelected, and all three chart builders pick the metric from it.
            typeSelected = finalType

            // Clears the chart before the branch below redraws it; the DAILY and null branches
            // only log, so they leave the chart empty.
            setAxisTitle(finalType,statsIntervalType)

            when (statsIntervalType) {
                StatsInterval.WEEKLY -> {
                    Timber.d("Displaying weekly stats")
                    // Redraws from cached weekly data, without a new query.
                    showStatsDaysOfWeek(weeklyStats, mStartWeek)
                }

                StatsInterval.DAILY -> {
                    Timber.d("Interval mapped to DAILY, no specific action implemented yet")
                }

                StatsInterval.MONTHLY -> {
                    Timber.d("Displaying daily stats for the selected month")
                    // mYear and mMonth are only assigned in the monthly and yearly success
                    // callbacks, so this branch draws nothing until such a fetch has completed.
                    if (mYear != null && mMonth != null) showMonthDailyStats(dailyStats, mYear!!, mMonth!!)
                }

                StatsInterval.YEARLY -> {
                    Timber.d("Displaying yearly stats")
                    // Uses the cached yearly map; mYear comes from the last successful yearly
                    // fetch, not from the current position.
                    if (mYear != null) showYearsMonthStatsData(monthlyStats, mYear!!)
                }

                null -> {
                    Timber.w("Stats interval type is null, defaulting to weekly behavior")
                }
            }
        }

        // The pair carries the interval first and the position second; each emission starts a
        // fresh query for that period.
        model.trendGraphFragSelectedValues.observe(viewLifecycleOwner) { data ->
            val interval = data.first
            val position = data.second

            Timber.i("Trend graph update: interval=%s | position=%s", interval, position)

            selectedFragPosition = position
            // Set before the fetch starts, so a callback that finishes after the user has switched
            // intervals sees the new value and skips drawing.
            statsIntervalType = interval

            when (interval) {
                StatsInterval.WEEKLY -> {
                    Timber.d("Fetching weekly stats for position: %s", position)
                    fetchUserStatsForWeek(position)
                }

                StatsInterval.DAILY -> {
                    Timber.d("Interval mapped to DAILY, no fetch implemented yet")
                }

                StatsInterval.MONTHLY -> {
                    Timber.d("Fetching monthly stats for position: %s", position)
                    fetchUserStatsForMonth(position)
                }

                StatsInterval.YEARLY -> {
                    Timber.d("Fetching yearly stats for position: %s", position)
                    fetchUserStatsYearly(position)
                }

                null -> {
                    Timber.w("Interval is null, defaulting to weekly behavior")
                }
            }

            // Runs right after the asynchronous query is started, so the chart is cleared now and
            // refilled only when the query completes.
            setAxisTitle(typeSelected, statsIntervalType)
        }
        // Before any type has been chosen, an empty typeSelected is replaced with the distance
        // label, so the builders and the title have a metric to match.
        if(typeSelected ==""){
            typeSelected = getString(R.string.distance)
        }
        setAxisTitle(typeSelected, statsIntervalType)
    }


    /**
     * Builds the y-axis caption from the metric name plus its unit string, and clears the chart as
     * a side effect. Any type that matches none of the known strings, including null, gets the
     * distance caption.
     */
    private fun setAxisTitle(type: String?, interval: StatsInterval?){
        // Because of this clear, every caller must draw again afterward, or the chart stays on its
        // no-data text.
        barChart?.clear()
        val axisText = when {
            type == mContext?.getString(R.string.distance) -> {
                "$type (${mContext?.getString(R.string.km_axis_val)})"
            }

            type == mContext?.getString(R.string.calories) -> {
                "$type (${mContext?.getString(R.string.kcal_axis_val)})"
            }

            // When seat-sensor usage is allowed the caption gets a percent unit; otherwise it uses
            // the km unit, which agrees with the type observer swapping this metric for distance.
            type == mContext?.getString(R.string.trainer_avg) -> {
                try {
                    val context = ErgoApplication.getInstance()
                    if (context != null && ErgoApplication.isSeatSensorUsageAllowed()) {
                        "$type (%)"
                    } else {
                        "$type (${mContext?.getString(R.string.km_axis_val)})"
                    }
                } catch (e: Exception) {
                    // If the check throws, the percent caption is used.
                    Timber.e(e, "Failed to check seat sensor for axis title")
                    "$type (%)"
                }
            }

            type == mContext?.getString(R.string.duration) -> {
                // Yearly totals are labelled in hours, while the other intervals use the minutes
                // string.
                if (interval == StatsInterval.YEARLY) {
                    "$type (${mContext?.getString(R.string.hours_axis_val)})"
                } else {
                    "$type (${mContext?.getString(R.string.workout_finished_minutes)})"
                }
            }

            else -> {
                "${mContext?.getString(R.string.distance)} (${mContext?.getString(R.string.km_axis_val)})"
            }
        }

        Timber.d(
            "setting text for axis title %s and selected type is %s axisTitle instance: %s",
            axisText,
            typeSelected,
            axisTitle
        )

        axisTitle?.text = axisText
    }


    /**
     * Steps (5 - position) months back from today and returns the year and the 1-based month. For
     * example, position 3 subtracts 2 months, so in February it yields December of the previous
     * year.
     */
    fun getTargetYearAndMonth(position: Int): Pair<Int, Int> {
        val now = LocalDate.now()
        val monthsToSubtract = 5 - position
        val targetDate = now.minusMonths(monthsToSubtract.toLong())
        Timber.d("getTargetYearAndMonth() → position=%d | monthsToSubtract=%d | result=%d-%02d", position, monthsToSubtract, targetDate.year, targetDate.monthValue)
        return Pair(targetDate.year, targetDate.monthValue)
    }

    /**
     * Calendar months are 0-based, hence month - 1. The day is pinned to 1 so a current day such
     * as the 31st can't roll into the next month, which would happen when the target month is
     * shorter.
     */
    fun monthName(year: Int, month: Int): String {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month - 1)
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        val sdf = SimpleDateFormat("MMM yyyy", java.util.Locale.US)
        return sdf.format(calendar.time)
    }

    /**
     * Subtracts (5 - position) years from the current year, so position 5 is this year and
     * position 2 is three years ago.
     */
    fun getYearByPosition(position: Int): Int {
        val now = LocalDate.now()
        val currentYear = now.year
        val targetYear = currentYear - (5 - position)
        Timber.d("getYearByPosition() → position=%d | currentYear=%d | targetYear=%d", position, currentYear, targetYear)
        return targetYear
    }


    fun fetchUserStatsYearly(position: Int) {
        // A null user manager gives a null ID, which is passed on to the reference builder
        // unchanged.
        val userId = ErgoApplication.getUserManager()?.ifisUser
        Timber.d("fetchUserStatsYearly() → Resolved user ID: %s", userId)

        val year = getYearByPosition(position)
        // The title is set right away, before the query returns.
        title?.text = year.toString()

        val dbPath = FirebaseReferences.Stats.UserStatsRef(userId).ofNow().monthlyTrendGraph()


        val dbRef = FirebaseFirestore.getInstance()

        // Monthly document IDs are compared as strings; the zero-padded "yyyy-MM" form makes
        // string order match calendar order, so this range covers January through December of that
        // year.
        val startKey = "$year-01"
        val endKey = "$year-12"
        Timber.d(
            "YEARLY fetch → year=%d | dbPath=%s | range=%s → %s",
            year,
            dbPath,
            startKey,
            endKey
        )

        // The !! throws if the reference builder returns no path.
        dbRef.collection(dbPath!!)
            .whereGreaterThanOrEqualTo(FieldPath.documentId(), startKey)
            .whereLessThanOrEqualTo(FieldPath.documentId(), endKey)
            .orderBy(FieldPath.documentId())
            .get()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // A new map is built on each success, so months from an earlier year never mix
                    // into this one.
                    monthlyStats = LinkedHashMap()
                    parseStatsDocuments(task.result?.documents, monthlyStats, "monthly")
                    Timber.i("YEARLY stats fetch successful → %d months found", monthlyStats?.size)
                    // Draws only if the yearly interval is still selected when the result arrives;
                    // the cache and mYear are updated either way.
                    if (statsIntervalType == StatsInterval.YEARLY) showYearsMonthStatsData(monthlyStats, year)
                    // Assigned after drawing, so a later type change redraws this year.
                    mYear = year
                } else {
                    Timber.e(task.exception, "YEARLY stats fetch failed for year=%d", year)
                }
            }

    }

    fun fetchUserStatsForMonth(position: Int) {
        val userId = ErgoApplication.getUserManager()?.ifisUser
        Timber.d("fetchUserStatsForMonth() → Resolved user ID: %s", userId)

        val (year, month) = getTargetYearAndMonth(position)
        val monthTitle = monthName(year, month)
        title?.text = monthTitle

        // Calculate the last day of the month
        val firstDay = LocalDate.of(year, month, 1)
        // lengthOfMonth accounts for leap years, so February can end on the 29th.
        val lastDay = firstDay.withDayOfMonth(firstDay.lengthOfMonth())

        // Day keys are zero-padded "yyyy-MM-dd", so a string range from the 1st to the last day
        // selects exactly one month of daily documents.
        val startKey = String.format("%04d-%02d-01", year, month)
        val endKey = lastDay.toString()

        Timber.d(
            "MONTHLY fetch → year=%d | month=%02d | start=%s | end=%s",
            year,
            month,
            startKey,
            endKey
        )

        // Reads the same daily collection as the weekly fetch; only the key range differs.
        val dbPath =FirebaseReferences.Stats.UserStatsRef(userId).ofNow().dailyTrendGraph()
        val dbRef = FirebaseFirestore.getInstance()

        dbRef.collection(dbPath!!)
            .whereGreaterThanOrEqualTo(FieldPath.documentId(), startKey)
            .whereLessThanOrEqualTo(FieldPath.documentId(), endKey)
            .orderBy(FieldPath.documentId())
            .get()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    dailyStats = LinkedHashMap()
                    parseStatsDocuments(task.result?.documents, dailyStats, "daily")
                    Timber.i("MONTHLY stats fetch successful → %d days found", dailyStats?.size)
                    // As in the yearly callback, it draws only if the interval has not changed in
                    // the meantime.
                    if (statsIntervalType == StatsInterval.MONTHLY) showMonthDailyStats(dailyStats, year, month)
                    mYear = year
                    mMonth = month
                } else {
                    Timber.e(task.exception, "MONTHLY stats fetch failed for %d-%02d", year, month)
                }
            }
    }

    fun fetchUserStatsForWeek(position: Int) {
        val userId = ErgoApplication.getUserManager()?.ifisUser
        Timber.d("fetchUserStatsForWeek(position=%d) → Resolved user ID: %s", position, userId)

        // Calculate Monday of the week
        val cal = Calendar.getInstance()
        // Setting Monday as the first day makes the loop below walk back to Monday. A Sunday
        // therefore counts as the end of its week: it steps back six days.
        cal.firstDayOfWeek = Calendar.MONDAY
        // Zeroing the time of day keeps the later date arithmetic on whole days.
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        while (cal.get(Calendar.DAY_OF_WEEK) != cal.firstDayOfWeek) {
            cal.add(Calendar.DATE, -1)
        }
        // Moves (5 - position) whole weeks back, so position 4 lands on the previous Monday.
        cal.add(Calendar.WEEK_OF_YEAR,-(5-position))

        val startDate = cal.time
        // The week spans Monday to Sunday inclusive, so the end is the start plus six days.
        cal.add(Calendar.DATE, 6)
        val endDate = cal.time

        // Keys use US digits and the same zero-padded day form as the stored document IDs, so the
        // range query works.
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val startKey = sdf.format(startDate)
        val endKey = sdf.format(endDate)

        val startDisplay =outputFormat.format(startDate)
        val endDisplay = outputFormat.format(endDate)
        // The title is set before the query, from the Calendar-based dates.
        title?.text = "$startDisplay - $endDisplay"

        Timber.d("WEEKLY fetch → range=%s → %s", startKey, endKey)

        val dbPath = FirebaseReferences.Stats.UserStatsRef(userId).ofNow().dailyTrendGraph()
        val dbRef = FirebaseFirestore.getInstance()

        // Build the query
        dbRef.collection(dbPath!!).whereGreaterThanOrEqualTo(FieldPath.documentId(), startKey)
            .whereLessThanOrEqualTo(FieldPath.documentId(), endKey).orderBy(FieldPath.documentId())
            .get().addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    weeklyStats = LinkedHashMap()
                    parseStatsDocuments(task.result?.documents, weeklyStats, "weekly")
                    Timber.i(
                        "WEEKLY stats fetch successful → %d days found", weeklyStats?.size
                    )

                    // Start of the week shown at this position
                    val weekStart = getStartOfWeek(position)
                    // getStartOfWeek reaches the same Monday through java.time. The chart looks up
                    // dates from that value, while the query keys came from the Calendar above, so
                    // both must agree.
                    if (statsIntervalType == StatsInterval.WEEKLY) showStatsDaysOfWeek(weeklyStats, weekStart)
                    mStartWeek = weekStart
                } else {
                    Timber.e(task.exception, "WEEKLY stats fetch failed")
                }
            }
    }

    /**
     * Builds twelve bars, one per month. A month that is missing from the map, or a metric name
     * that matches nothing, gets a bar of 0.
     */
    private fun showYearsMonthStatsData(monthlyStats: LinkedHashMap<String, UserStatsData>?, year: Int) {
        barChart?.clear()
        val barEntries = ArrayList<BarEntry>()
        // A null map is treated as empty, so the chart still shows twelve zero bars.
        val scoreMap = monthlyStats ?: linkedMapOf()

        // Always iterate months 1-12 for x-axis, but only fill with data if present
        for (month in 1..12) {
            // Builds "yyyy-MM" keys, the same form as the yearly query range.
            val key = String.format("%s-%02d", year.toString(), month)
            val statsData = scoreMap[key]
            val score = when (typeSelected) {
                mContext?.getString(R.string.calories) -> statsData?.caloriesKCal?.toFloat() ?: 0f
                // Meters are divided by 1000 to give km; for example, 2500 m gives 2.5.
                mContext?.getString(R.string.distance) -> (statsData?.distanceMeters?.toFloat()?.div(1000f) ?: 0f)
                // Milliseconds are divided by 3,600,000 to give hours; for example, 5,400,000 ms
                // gives 1.5.
                mContext?.getString(R.string.duration) -> (statsData?.durationMs?.toFloat()?.div(60f * 60f * 1000f) ?: 0f)
                mContext?.getString(R.string.trainer_avg) -> {
                    val type = statsData?.coach
                    // The ratio of coach.easy.total to coach.workouts is taken only when
                    // workoutCount is positive; otherwise the bar is 0.
                    if (type != null && statsData.workoutCount > 0) {
                        (type.easy.total / type.workouts).toFloat()
                    } else 0f
                }
                else -> 0f
            }
            // Month m is placed at x = m - 1, so the x values run from 0 to 11.
            barEntries.add(BarEntry((month - 1).toFloat(), score))
        }
        val monthLabels = listOf(
            mContext?.getString(R.string.january_abbrev),
            mContext?.getString(R.string.february_abbrev),
            mContext?.getString(R.string.march_abbrev),
            mContext?.getString(R.string.april_abbrev),
            mContext?.getString(R.string.may_abbrev),
            mContext?.getString(R.string.june_abbrev),
            mContext?.getString(R.string.july_abbrev),
            mContext?.getString(R.string.august_abbrev),
            mContext?.getString(R.string.september_abbrev),
            mContext?.getString(R.string.october_abbrev),
            mContext?.getString(R.string.novermber_abbrev),
            mContext?.getString(R.string.december_abbrev),
            ""
        )
        // X axis setup
        barChart?.xAxis?.apply {
            enableGridDashedLine(2f, 2f, 0f)
            textColor = Color.BLACK
            textSize = 14f
            setDrawAxisLine(true)
            axisLineColor = Color.BLACK
            setDrawGridLines(true)
            granularity = 1f // force step size of 1
            isGranularityEnabled = true
            axisMinimum = 0f
            axisMaximum = 11f
            // Twelve labels, forced evenly across the 0 to 11 range, fall on each integer month
            // index.
            setLabelCount(monthLabels.size - 1, true) // ensure all labels are shown
            position = XAxis.XAxisPosition.BOTTOM
            xOffset = 0f
            yOffset = 0f
            setCenterAxisLabels(false)

            valueFormatter = object : IAxisValueFormatter {
                override fun getFormattedValue(value: Float, axis: AxisBase?): String {
                    // Clamping keeps the lookup within the twelve month labels even for values
                    // outside the axis.
                    val index = value.toInt().coerceIn(0, 11)
                    return monthLabels[index] ?: ""
                }
            }
        }
        // Y axis setup
        barChart?.axisRight?.apply {
            textColor = Color.BLACK
            textSize = 9f
            setDrawAxisLine(false)
            axisLineColor = Color.BLACK
            setDrawGridLines(true)
            granularity = 1f
            isGranularityEnabled = true
            axisMinimum = 0f
            position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
        }
        // The left axis shows no labels (its formatter returns empty text), but its minimum of 0
        // keeps bars anchored at zero; values are read from the right axis.
        barChart?.axisLeft?.apply {
            axisMinimum = 0f
            setDrawAxisLine(true)
            setLabelCount(0, true)
            valueFormatter = object : IAxisValueFormatter {
                override fun getFormattedValue(value: Float, axis: AxisBase?): String {
                    return ""
                }
            }

        }
        // Values are not drawn on the bars, so the value text size below has no visible effect.
        val barDataSet = BarDataSet(barEntries, "Month")
        mContext?.let { barDataSet.setColor(ContextCompat.getColor(it, R.color.augletics_primary)) }
        barDataSet.setFormSize(8f)
        barDataSet.setDrawValues(false)
        barDataSet.valueTextSize = 6f
        val barData = BarData(barDataSet)


        barChart?.apply {
            data = barData
            setScaleEnabled(false)
            legend.isEnabled = false
            setDrawBarShadow(false)
            description.isEnabled = false
            setPinchZoom(false)
            setDrawGridBackground(true)
            // notifyDataSetChanged recomputes the axis ranges from the new data, and invalidate
            // triggers the redraw.
            notifyDataSetChanged()
            invalidate()
        }
    }

    /**
     * Builds one bar per calendar day of the month, with the same scoring rules as the yearly
     * chart, so missing days get 0.
     */
    private fun showMonthDailyStats(dailyStats: LinkedHashMap<String, UserStatsData>?, year: Int, month: Int) {
        barChart?.clear()
        val barEntries = ArrayList<BarEntry>()
        val scoreMap = dailyStats ?: linkedMapOf()
        // Get number of days in the month
        val daysInMonth = LocalDate.of(year, month, 1).lengthOfMonth()
        for (day in 1..daysInMonth) {
            // Keys must match the zero-padded "yyyy-MM-dd" document IDs; for example, day 5 of
            // March becomes "yyyy-03-05".
            val key = String.format("%04d-%02d-%02d", year, month, day)
            val statsData = scoreMap[key]
            val score = when (typeSelected) {
                mContext?.getString(R.string.calories) -> statsData?.caloriesKCal?.toFloat() ?: 0f
                mContext?.getString(R.string.distance) -> (statsData?.distanceMeters?.toFloat()?.div(1000f) ?: 0f)
                mContext?.getString(R.string.duration) -> (statsData?.durationMs?.toFloat()?.div(60f * 60f * 1000f) ?: 0f)
                mContext?.getString(R.string.trainer_avg) -> {
                    val type = statsData?.coach
                    if (type != null && statsData.workoutCount > 0) {
                        (type.easy.total / type.workouts).toFloat()
                    } else 0f
                }
                else -> 0f
            }
            // Day d is placed at x = d - 1, so a 31-day month spans 0 to 30, matching axisMaximum.
            barEntries.add(BarEntry((day - 1).toFloat(), score))
        }

        // X axis setup
        val dayLabels = ArrayList<String>()
        for (day in 1..daysInMonth) {
            dayLabels.add(day.toString())
        }
        barChart?.xAxis?.apply {
            enableGridDashedLine(2f, 2f, 0f)
            textColor = Color.BLACK
            textSize = 10f
            setDrawAxisLine(true)
            axisLineColor = Color.BLACK
            setDrawGridLines(true)
            granularity = 1f // force step size of 1
            isGranularityEnabled = true
            axisMinimum = 0f
            axisMaximum = (daysInMonth - 1).toFloat()
            // This asks for one label per day, and the formatter maps each x back to its day
            // number.
            labelCount = dayLabels.size
            position = XAxis.XAxisPosition.BOTTOM
            xOffset = 0f
            yOffset = 0f
            setCenterAxisLabels(false)
            setAvoidFirstLastClipping(false)
            labelRotationAngle = 0f

            valueFormatter = object : IAxisValueFormatter {
                override fun getFormattedValue(value: Float, axis: AxisBase?): String {
                    // Clamping maps any x outside the month onto the first or last day label.
                    val index = value.toInt().coerceIn(0, dayLabels.size - 1)
                    return dayLabels[index]
                }
            }
        }

        // Y axis setup
        barChart?.axisRight?.apply {
            textColor = Color.BLACK
            textSize = 9f
            setDrawAxisLine(false)
            axisLineColor = Color.BLACK
            setDrawGridLines(true)
            granularity = 1f
            isGranularityEnabled = true
            axisMinimum = 0f
            position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
        }
        barChart?.axisLeft?.apply {
            axisMinimum = 0f
            setDrawAxisLine(true)
            setLabelCount(0, true)
            valueFormatter = object : IAxisValueFormatter {
                override fun getFormattedValue(value: Float, axis: AxisBase?): String {
                    return ""
                }
            }
        }

        val barDataSet = BarDataSet(barEntries, "Day")
        mContext?.let { barDataSet.setColor(ContextCompat.getColor(it, R.color.augletics_primary)) }
        barDataSet.setFormSize(8f)
        barDataSet.setDrawValues(false)
        barDataSet.valueTextSize = 6f
        val barData = BarData(barDataSet)

        barChart?.apply {
            data = barData
            setScaleEnabled(false)
            legend.isEnabled = false
            setDrawBarShadow(false)
            description.isEnabled = false
            setPinchZoom(false)
            setDrawGridBackground(true)
            notifyDataSetChanged()
            invalidate()
        }
    }

    /**
     * Returns the Monday of the current week moved back (5 - position) weeks. with(MONDAY) stays
     * within the Monday to Sunday week, so on a Sunday it returns the Monday six days earlier.
     */
    fun getStartOfWeek(position: Int): LocalDate {
        val today = LocalDate.now()
        val startOfWeek = today.with(DayOfWeek.MONDAY).minusWeeks((5 - position).toLong())
        Timber.d("getStartOfWeek: position=%s | weeksToSubtract=%s | startOfWeek=%s", position, (5 - position), startOfWeek)
        return startOfWeek
    }

    /**
     * Draws seven bars, Monday to Sunday, from a map keyed by "yyyy-MM-dd". A null start makes
     * every date null, so all bars are 0.
     */
    private fun showStatsDaysOfWeek(
        stats: LinkedHashMap<String, UserStatsData>?,
        startOfWeek: LocalDate?
    ) {
        barChart?.clear()

        val barEntries = ArrayList<BarEntry>()
        val dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")

        for (i in 0..6) {
            val date = startOfWeek?.plusDays(i.toLong())?.format(dateFormatter)
            val statsData = stats?.get(date)

            Timber.d("weekly data stats %s ", statsData?.coach?.easy?.total)
            val score = when (typeSelected) {
                mContext?.getString(R.string.calories) -> statsData?.caloriesKCal?.toFloat() ?: 0f
                mContext?.getString(R.string.distance) -> (statsData?.distanceMeters?.toFloat()
                    ?.div(1000f) ?: 0f)

                mContext?.getString(R.string.duration) -> (statsData?.durationMs?.toFloat()
                    ?.div(60f * 60f * 1000f) ?: 0f)

                mContext?.getString(R.string.trainer_avg) -> {
                    val type = statsData?.coach
                    if (type != null && statsData.workoutCount > 0) {
                        (type.easy.total / type.workouts).toFloat()
                    } else {
                        0f
                    }
                }

                else -> 0f
            }

            Timber.d("Day %s | Date=%s | Value=%.2f", i, date, score)
            // Bar i is day i after the start, so the x values run from 0 (Monday) to 6 (Sunday).
            barEntries.add(BarEntry(i.toFloat(), score))
        }

        // Each label falls back to an English abbreviation when the context is gone.
        val weekDays = listOf(
            (mContext?.getString(R.string.monday_abbrev)) ?: "Mon",
            (mContext?.getString(R.string.tuesday_abbrev)) ?: "Tue",
            (mContext?.getString(R.string.wednesday_abbrev)) ?: "Wed",
            (mContext?.getString(R.string.thursday_abbrev)) ?: "Thu",
            (mContext?.getString(R.string.friday_abbrev)) ?: "Fri",
            (mContext?.getString(R.string.saturday_abbrev)) ?: "Sat",
            (mContext?.getString(R.string.sunday_abbrev)) ?: "Sun"
        )

        barChart?.xAxis?.apply {
            position = XAxis.XAxisPosition.BOTTOM
            textColor = Color.BLACK
            textSize = 12f
            setDrawAxisLine(true)
            setDrawGridLines(true)
            granularity = 1f
            isGranularityEnabled = true
            gridColor = Color.LTGRAY
            // A half-slot margin on each side keeps the first and last bars from being cut off;
            // with seven entries the axis runs from -0.5 to 6.5.
            axisMinimum = -0.5f
            axisMaximum = (barEntries.size - 0.5f)
            setCenterAxisLabels(false)

            valueFormatter = object : IAxisValueFormatter {
                override fun getFormattedValue(value: Float, axis: AxisBase?): String {
                    // Truncating and then clamping maps the margin values -0.5 and 6.5 onto the
                    // Monday and Sunday labels.
                    val index = value.toInt().coerceIn(0, weekDays.size - 1)
                    return weekDays[index]
                }
            }
        }

        // Adds room below the chart so the larger day labels are not clipped.
        barChart?.setExtraBottomOffset(15f)

        barChart?.axisRight?.apply {
            textColor = Color.BLACK
            textSize = 9f
            setDrawAxisLine(true)
            setDrawGridLines(true)
            axisMinimum = 0f
        }

        barChart?.axisLeft?.apply {
            axisMinimum = 0f
            setDrawAxisLine(true)
            setLabelCount(0, true)
            valueFormatter = object : IAxisValueFormatter {
                override fun getFormattedValue(value: Float, axis: AxisBase?): String {
                    return ""
                }
            }
        }

        val barDataSet = BarDataSet(barEntries, "Week")
        mContext?.let { ctx ->
            barDataSet.setColor(ContextCompat.getColor(ctx, R.color.augletics_primary))
        }
        barDataSet.setDrawValues(false)

        val barData = BarData(barDataSet).apply {
            // Narrow bars leave visible gaps between the seven days.
            barWidth = 0.3f
        }

        barChart?.apply {
            data = barData
            setScaleEnabled(false)
            legend.isEnabled = false
            setDrawBarShadow(false)
            description.isEnabled = false
            setPinchZoom(false)
            setDrawGridBackground(false)
            notifyDataSetChanged()
            invalidate()
        }

        Timber.i("Bar chart updated for week starting: %s", startOfWeek)
    }

    /**
     * Records the visibility flag the host passes, then keeps the default behaviour.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        fragmentVisible = menuVisible
        super.setMenuVisibility(menuVisible)
    }

    // Extension function to make sure code runs only in UI Thread
    fun Fragment?.runOnUiThread(action: () -> Unit) {
        // With no fragment, or a fragment not attached to an activity, the action is dropped
        // rather than posted.
        if (this == null) return
        if (!isAdded) return // Fragment not attached to an Activity
        // If activity is null here, the action is also dropped.
        activity?.runOnUiThread(action)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Clearing these drops the references to the context and the chart view; later string
        // lookups then resolve to null.
        mContext = null
        barChart = null
    }
}
