package de.zalnenia.model

data class CoachRatings(
    val rhythmRating: Float,              // Rhythm rating value
    val constancyRating: Float,           // Constancy rating value
    val orderOfMovementRating: Float,     // Order of movement rating value
    val strokeLengthRating: Float,        // Stroke length rating value
    val recoveryRating: Float,            // Recovery rating value
    val averageRating: Float              // Average rating value
) {

    /**
     * The list order differs from the constructor: constancy, rhythm, recovery, stroke length,
     * order of movement, average. Index-based readers depend on it.
     */
    fun toList(): List<Float> {
        return listOf(
            constancyRating, // Constancy rating
            rhythmRating, // Rhythm rating
            recoveryRating, // Recovery rating
            strokeLengthRating, // Stroke length rating
            orderOfMovementRating, // Order of movement rating
            averageRating // Average rating
        )
    }
}
