package de.zalnenia.model

/**
 * Data class to hold lap metrics
 */
data class LapData(
    val lapIndex: Int,
    val startTime: Long,
    val endTime: Long,
    val duration: Long,
    val distance: Float,
    val avgSpeed: Float,
    val avgStrokeRate: Float,
    val avgHeartRate: Int = 0,
    val avgPower: Float = 0f,
    val calories: Float = 0f
)
