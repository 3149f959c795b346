/*
 * Module-level trend-graph state plus Firestore stats parsing. For each stats document,
 * parseStatsDocuments maps it to UserStatsData, creates any missing coach objects, and serialises
 * the raw document data to JSON. It then passes that JSON through parseCoachData to fill the coach
 * total and workout count, and stores the result in the caller's map under the document id.
 */
package de.zalnenia.frontend.trendGraphFragment

import com.google.firebase.firestore.DocumentSnapshot
import com.google.gson.Gson
import com.google.gson.JsonObject
import de.zalnenia.model.Coach
import de.zalnenia.model.CoachMetrics
import de.zalnenia.model.UserStatsData
import timber.log.Timber

/**
 * Top-level mutable state shared by every caller in the process.
 */
@JvmField
var typeSelected: String? = ""

/**
 * Function form of the assignment for callers that use a setter.
 */
fun setTypeSelected(type: String?) {
    typeSelected = type
}
var statsIntervalType: StatsInterval? = StatsInterval.WEEKLY
val gson = Gson()

/**
 * Parses coach metrics from a Firestore document JSON string.
 *
 * Fields used:
 *  • coach.easy.total  → Double
 *  • coach.easy.workouts / coach.workouts → Int
 */
fun parseCoachData(jsonString: String): Pair<Double, Int> {
    // `get` reads only top-level members, so these dotted strings match keys whose names contain
    // the dots literally. A missing key yields null, which falls back to 0.0.
    val json = gson.fromJson(jsonString, JsonObject::class.java)
    val coachEasyTotal = json.get("coach.easy.total")?.asDouble ?: 0.0
    // Tries coach.easy.workouts, then coach.workouts, then 0.
    val workouts = json.get("coach.easy.workouts")?.asInt
        ?: json.get("coach.workouts")?.asInt
        ?: 0
    return coachEasyTotal to workouts
}

/**
 * Populates a stats map from Firestore documents, including coach stats parsing.
 */
fun parseStatsDocuments(
    documents: List<DocumentSnapshot>?,
    statsMap: LinkedHashMap<String, UserStatsData>?,
    statsName: String
) {
    val gson = Gson()
    documents?.forEach { document ->
        Timber.d("Processing Firestore document for %s: %s", statsName, document.id)
        // When toObject returns null, an empty UserStatsData is used instead.
        val userStats = document.toObject(UserStatsData::class.java) ?: UserStatsData()
        Timber.d("Converted to UserStatsData: %s", userStats)

        // Initialize missing coach objects
        if (userStats.coach == null) userStats.coach = Coach()
        // Without these objects, the safe-call writes at 138–139 would be skipped silently.
        if (userStats.coach?.easy == null) userStats.coach?.easy = CoachMetrics()

        // Log raw JSON for debugging
        val rawJson = gson.toJson(document.data)
        Timber.d("Firestore raw JSON for %s: %s", document.id, rawJson)

        // Parse coach data
        val (coachTotal, coachWorkouts) = parseCoachData(rawJson)
        userStats.coach?.easy?.total = coachTotal
        userStats.coach?.workouts = coachWorkouts

        Timber.d(
            "Populated coach data for %s → total: %s, workouts: %s",
            document.id,
            coachTotal,
            coachWorkouts
        )

        // A repeated id overwrites the earlier entry but keeps its original insertion position. If
        // statsMap is null, nothing is stored.
        statsMap?.set(document.id, userStats)
        Timber.i("Added document %s to %s", document.id, statsName)
    }
    Timber.i("%s stats fetch successful → %d entries found", statsName, statsMap?.size)
}
