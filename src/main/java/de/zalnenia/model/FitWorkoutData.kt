package de.zalnenia.model

/**
 * Data class to hold FIT workout data
 */
data class FitWorkoutData(
    val workoutId: String,
    val startTime: Long,
    val endTime: Long,
    val duration: Long,
    val distance: Float,
    val calories: Float,
    val avgSpeed: Float,
    val avgStrokeRate: Float,
    val strokeCount: Int,
    val meterPerStroke: Float,
    val minHeartRate: Int = 0,
    val maxHeartRate: Int = 0,
    val avgHeartRate: Int = 0,
    val easyCoachRatings: CoachRatings? = null,
    val hardCoachRatings: CoachRatings? = null,
    val recordData: List<RecordDataPoint> = emptyList(),
    val lapData: List<LapData> = emptyList()
)
