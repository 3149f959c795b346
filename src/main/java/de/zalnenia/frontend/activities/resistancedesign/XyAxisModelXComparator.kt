package de.zalnenia.frontend.activities.resistancedesign

import de.zalnenia.model.XyAxisModel

/**
 * Comparator that orders XyAxisModel objects by ascending xAxis; compareValues places null first.
 */
class XyAxisModelXComparator : Comparator<XyAxisModel> {
    override fun compare(o1: XyAxisModel, o2: XyAxisModel): Int {
        return compareValues(o1.xAxis, o2.xAxis)
    }
}
