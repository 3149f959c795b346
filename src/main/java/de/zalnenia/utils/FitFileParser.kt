package de.zalnenia.utils

import com.garmin.fit.DateTime
import com.garmin.fit.Decode
import com.garmin.fit.DeveloperField
import com.garmin.fit.LapMesg
import com.garmin.fit.LapMesgListener
import com.garmin.fit.MesgBroadcaster
import com.garmin.fit.MesgDefinitionListener
import com.garmin.fit.MesgListener
import com.garmin.fit.RecordMesg
import com.garmin.fit.RecordMesgListener
import com.garmin.fit.SessionMesg
import com.garmin.fit.SessionMesgListener
import de.zalnenia.model.CoachRatings
import de.zalnenia.model.FitWorkoutData
import de.zalnenia.model.LapData
import de.zalnenia.model.RecordDataPoint

import java.io.File
import java.io.FileInputStream

import timber.log.Timber

/**
 * Utility object for parsing FIT files and extracting workout data
 * including coach ratings from developer fields.
 */
object FitFileParser {

    /**
     * Parses a FIT file and extracts all workout data including SessionMesg,
     * LapMesg records, RecordMesg records, and developer field coach ratings.
     *
     * @param fitFile The FIT file to parse
     * @return Parsed workout data or null if parsing fails
     */
    fun parseFitFile(fitFile: File): FitWorkoutData? {
        // Checking up front returns null without opening a stream or logging an exception trace.
        if (!fitFile.exists() || !fitFile.canRead()) {
            Timber.e("FIT file does not exist or cannot be read: ${fitFile.absolutePath}")
            return null
        }

        // Declared outside the try so the finally block can close it even when decoding throws.
        var fileInputStream: FileInputStream? = null
        try {
            Timber.i("Starting to parse FIT file: ${fitFile.name}")

            val decode = Decode()
            val dataCollector = FitDataCollector()

            // Create input stream for the FIT file
            fileInputStream = FileInputStream(fitFile)

            // Set up message broadcaster
            val mesgBroadcaster = MesgBroadcaster(decode)
            // The casts pick which addListener overload receives the collector; it implements all
            // three listener interfaces, so each cast registers it for one message type.
            mesgBroadcaster.addListener(dataCollector as SessionMesgListener)
            mesgBroadcaster.addListener(dataCollector as LapMesgListener)
            mesgBroadcaster.addListener(dataCollector as RecordMesgListener)

            // Read the FIT file
            decode.read(
                fileInputStream,
                mesgBroadcaster as MesgListener,
                mesgBroadcaster as MesgDefinitionListener
            )

            // Build workout data from collected messages
            val workoutId = fitFile.nameWithoutExtension
            // Null here means no SessionMesg was decoded or building the result failed; records
            // and laps alone are not enough.
            val workoutData = dataCollector.buildWorkoutData(workoutId)

            if (workoutData != null) {
                Timber.i("✓ Successfully parsed FIT file: ${fitFile.name}")
                Timber.d("  Duration: ${workoutData.duration}ms, Distance: ${workoutData.distance}m")
                Timber.d("  Records: ${workoutData.recordData.size}, Laps: ${workoutData.lapData.size}")
            } else {
                Timber.w("Failed to build workout data from FIT file")
            }

            return workoutData

        } catch (e: Exception) {
            // Any decode failure discards everything collected so far; callers get null, never
            // partial data.
            Timber.e(e, "Error parsing FIT file: ${fitFile.name}")
            return null
        } finally {
            // A failing close is only logged and does not change the value already returned.
            try {
                fileInputStream?.close()
            } catch (e: Exception) {
                Timber.w("Error closing FIT file stream")
            }
        }
    }

    /**
     * Nested class to collect FIT messages via listener pattern
     */
    private class FitDataCollector : SessionMesgListener, LapMesgListener, RecordMesgListener {

        /**
         * Only the last SessionMesg is kept. Ratings from an earlier session stay set unless a
         * later session supplies a complete set of its own.
         */
        var sessionMesg: SessionMesg? = null
        val lapMessages = mutableListOf<LapMesg>()
        val recordMessages = mutableListOf<RecordMesg>()
        var easyCoachRatings: CoachRatings? = null
        var hardCoachRatings: CoachRatings? = null

        /**
         * Called when a SessionMesg is parsed
         */
        override fun onMesg(mesg: SessionMesg?) {
            mesg?.let {
                sessionMesg = it
                // Extract coach ratings from developer fields in the session
                extractCoachRatings(it)
                Timber.d("Parsed SessionMesg")
            }
        }

        /**
         * Called when a LapMesg is parsed
         */
        override fun onMesg(mesg: LapMesg?) {
            mesg?.let {
                lapMessages.add(it)
                Timber.d("Parsed LapMesg #${lapMessages.size}")
            }
        }

        /**
         * Called when a RecordMesg is parsed
         */
        override fun onMesg(mesg: RecordMesg?) {
            mesg?.let {
                recordMessages.add(it)
            }
        }

        /**
         * Extracts coach ratings from developer fields in the SessionMesg
         */
        private fun extractCoachRatings(session: SessionMesg) {
            try {
                // Access developer fields from the session
                val devFields: Iterable<DeveloperField> = session.developerFields
                // Copied to a list because it is searched once per rating name, twelve times in
                // all.
                val fieldsList = devFields.toList()

                if (fieldsList.isEmpty()) {
                    Timber.w("No developer fields found in session message")
                    return
                }

                Timber.d("Found ${fieldsList.size} developer fields in session")

                // Extract EASY ratings
                val easyConstancy = getDeveloperFieldFloat(fieldsList, "avg_coach_easy_constancy")
                val easyRhythm = getDeveloperFieldFloat(fieldsList, "avg_coach_easy_rhythm")
                val easyRecovery = getDeveloperFieldFloat(fieldsList, "avg_coach_easy_recovery")
                val easyStrokeLength = getDeveloperFieldFloat(fieldsList, "avg_coach_easy_strokeLength")
                val easyMovement = getDeveloperFieldFloat(fieldsList, "avg_coach_easy_movement")
                val easyTotal = getDeveloperFieldFloat(fieldsList, "avg_coach_easy_total")

                // A rating set is built only when constancy, rhythm and total are all present;
                // movement, stroke length and recovery fall back to 0.
                if (easyConstancy != null && easyRhythm != null && easyTotal != null) {
                    easyCoachRatings = CoachRatings(
                        rhythmRating = easyRhythm,
                        constancyRating = easyConstancy,
                        orderOfMovementRating = easyMovement ?: 0f,
                        strokeLengthRating = easyStrokeLength ?: 0f,
                        recoveryRating = easyRecovery ?: 0f,
                        averageRating = easyTotal
                    )
                }

                // Extract HARD ratings
                val hardConstancy = getDeveloperFieldFloat(fieldsList, "avg_coach_hard_constancy")
                val hardRhythm = getDeveloperFieldFloat(fieldsList, "avg_coach_hard_rhythm")
                val hardRecovery = getDeveloperFieldFloat(fieldsList, "avg_coach_hard_recovery")
                val hardStrokeLength = getDeveloperFieldFloat(fieldsList, "avg_coach_hard_strokeLength")
                val hardMovement = getDeveloperFieldFloat(fieldsList, "avg_coach_hard_movement")
                val hardTotal = getDeveloperFieldFloat(fieldsList, "avg_coach_hard_total")

                if (hardConstancy != null && hardRhythm != null && hardTotal != null) {
                    hardCoachRatings = CoachRatings(
                        rhythmRating = hardRhythm,
                        constancyRating = hardConstancy,
                        orderOfMovementRating = hardMovement ?: 0f,
                        strokeLengthRating = hardStrokeLength ?: 0f,
                        recoveryRating = hardRecovery ?: 0f,
                        averageRating = hardTotal
                    )
                }

            } catch (e: Exception) {
                // A failure part-way can leave the easy ratings set while the hard ones stay null.
                Timber.e(e, "Error extracting coach ratings from developer fields")
            }
        }

        /**
         * Gets a float value from developer fields by field name
         *
         * @param devFields List of developer fields
         * @param fieldName Name of the field to extract
         * @return Float value or null if not found
         */
        private fun getDeveloperFieldFloat(devFields: List<DeveloperField>, fieldName: String): Float? {
            try {
                // Names match case-insensitively, and the first match wins when names repeat. Only
                // the field's first value is read.
                val field = devFields.find { it.name?.equals(fieldName, ignoreCase = true) == true }
                // Numbers and numeric strings convert; an unparseable string or any other type
                // yields null.
                return field?.getValue(0)?.let { value ->
                    when (value) {
                        is Number -> value.toFloat()
                        is String -> value.toFloatOrNull()
                        else -> null
                    }
                }
            } catch (e: Exception) {
                Timber.w(e, "Failed to get developer field: $fieldName")
                return null
            }
        }

        /**
         * Builds a FitWorkoutData object from the collected messages
         */
        fun buildWorkoutData(workoutId: String): FitWorkoutData? {
            val session = sessionMesg ?: run {
                Timber.e("No session message found in FIT file")
                return null
            }

            try {
                // Extract session-level data
                val startTime = session.startTime?.timestamp ?: 0L
                val sessionTime = session.timestamp?.timestamp ?: 0L
                // The timer time is scaled before truncating: 125.7 s becomes 125700 ms, the
                // same as the lap durations.
                val duration = (session.totalTimerTime?.times(1000))?.toLong() ?: 0L // Convert to milliseconds
                val distance = session.totalDistance ?: 0f
                val calories = session.totalCalories?.toFloat() ?: 0f
                val avgSpeed = session.avgSpeed ?: 0f
                // The whole cadence plus its fractional part, e.g. 24 + 0.5 = 24.5.
                val avgCadence = (session.avgCadence?.toFloat() ?: 0f) + (session.avgFractionalCadence ?: 0f)
                val strokeCount = session.totalStrokes?.toInt() ?: 0
                // Metres per stroke, e.g. 2000 m / 800 strokes = 2.5. Zero strokes gives 0 instead
                // of dividing by zero.
                val strokeDistance = if (strokeCount > 0) distance / strokeCount else 0f
                // Missing heart rates become 0, so 0 also means "not recorded".
                val minHeartRate: Short = session.minHeartRate ?: 0
                val maxHeartRate: Short = session.maxHeartRate ?: 0
                val avgHeartRate: Short = session.avgHeartRate ?: 0

                // Build record data points
                val recordData = recordMessages.mapNotNull { record ->
                    try {
                        /**
                         * A record that fails to convert is dropped alone; the other records are
                         * kept.
                         */
                        RecordDataPoint(
                            timestamp = record.timestamp?.timestamp ?: 0L,
                            heartRate = record.heartRate?.toInt() ?: 0,
                            power = record.power?.toFloat() ?: 0f,
                            speed = record.speed ?: 0f,
                            cadence = (record.cadence?.toFloat() ?: 0f) + (record.fractionalCadence ?: 0f),
                            distance = record.distance ?: 0f
                        )
                    } catch (e: Exception) {
                        Timber.w("Failed to parse record message")
                        null
                    }
                }

                // Build lap data
                val lapData = lapMessages.mapIndexedNotNull { index, lap ->
                    try {
                        // lapIndex is the zero-based position in arrival order. If a lap is
                        // dropped, the numbers after it keep their original indices, leaving a
                        // gap.
                        LapData(
                            lapIndex = index,
                            startTime = lap.startTime?.timestamp ?: 0L,
                            endTime = lap.timestamp?.timestamp ?: 0L,
                            duration = (lap.totalTimerTime?.times(1000))?.toLong() ?: 0L,
                            distance = lap.totalDistance ?: 0f,
                            avgSpeed = lap.avgSpeed ?: 0f,
                            avgStrokeRate = (lap.avgCadence?.toFloat() ?: 0f) + (lap.avgFractionalCadence ?: 0f),
                            avgHeartRate = lap.avgHeartRate?.toInt() ?: 0,
                            avgPower = lap.avgPower?.toFloat() ?: 0f,
                            calories = lap.totalCalories?.toFloat() ?: 0f
                        )
                    } catch (e: Exception) {
                        Timber.w("Failed to parse lap message")
                        null
                    }
                }

                return FitWorkoutData(
                    workoutId = workoutId,
                    startTime = startTime,
                    endTime = sessionTime,
                    duration = duration,
                    distance = distance,
                    calories = calories,
                    avgSpeed = avgSpeed,
                    avgStrokeRate = avgCadence,
                    strokeCount = strokeCount,
                    meterPerStroke = strokeDistance,
                    minHeartRate = minHeartRate.toInt(),
                    maxHeartRate = maxHeartRate.toInt(),
                    avgHeartRate = avgHeartRate.toInt(),
                    easyCoachRatings = easyCoachRatings,
                    hardCoachRatings = hardCoachRatings,
                    recordData = recordData,
                    lapData = lapData
                )

            } catch (e: Exception) {
                // Any failure here drops the whole result, including records and laps that
                // converted.
                Timber.e(e, "Error building workout data")
                return null
            }
        }
    }
}
