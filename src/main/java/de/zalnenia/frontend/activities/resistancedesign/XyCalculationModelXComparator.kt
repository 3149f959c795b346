package de.zalnenia.frontend.activities.resistancedesign

import de.zalnenia.model.XyCalculationModel

/**
 * Comparator that orders XyCalculationModel objects by ascending xVal; compareValues ranks a null
 * xVal before any value.
 */
class XyCalculationModelXComparator : Comparator<XyCalculationModel> {
    override fun compare(o1: XyCalculationModel, o2: XyCalculationModel): Int {
        return compareValues(o1.xVal, o2.xVal)
    }
}
