package de.zalnenia.model

/**
 * A point of a resistance design table used for the curve calculation.
 */
data class XyCalculationModel(val xVal: Int, val yVal: Int)
