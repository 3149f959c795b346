package de.zalnenia.model

/**
 * Data class for individual record data points
 */
data class RecordDataPoint(
    val timestamp: Long,
    val heartRate: Int = 0,
    val power: Float = 0f,
    val speed: Float = 0f,
    val cadence: Float = 0f,
    val distance: Float = 0f
)
