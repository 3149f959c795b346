/*
 * Fills chartList slots 0 to 99 with one bar each, taken from a list of calculation points. An x
 * that matches a point takes that point's y; every other x comes from Point.compute using the
 * params for the current pair.
 */
package de.zalnenia.frontend.activities.resistancedesign

import com.github.mikephil.charting.data.BarEntry
import de.zalnenia.custonbarchart.Point
import de.zalnenia.model.XyCalculationModel
import timber.log.Timber

fun calculateBarchartData(xyCalculationModel: ArrayList<XyCalculationModel>, chartList: ArrayList<BarEntry>) {
    // Add scale point, if not already a part of the dataset
    val yValues = ArrayList<Point>(xyCalculationModel.size)
    for (value in xyCalculationModel)
        yValues.add(Point(value.xVal, value.yVal.toFloat()))
    // Pads both ends so the segments cover x 0 and 99. For example, (10,5),(50,8) becomes
    // (0,5),(10,5),(50,8),(99,8). The input must not be empty.
    if (yValues[0].x != 0f)
        yValues.add(0, Point(0, yValues[0].y))
    if (yValues[yValues.size - 1].x != 99f)
        yValues.add(Point(99, yValues[yValues.size - 1].y))

    // Calculate line coords
    var i = 0 // Line index
    var x2 = yValues[0]
    var x3 = yValues[1]
    var params = Point.interpolate(x2, x3)
    for (x in 0..99) {
        var y: Float
        if (x == x3.x.toInt()) {
            y = x3.y
            i++
            if (i + 2 >= yValues.size) {
                i = yValues.size - 2
            }
            x2 = x3
            x3 = yValues[i + 1]
            if (x2 != x3)
                params = Point.interpolate(x2, x3)
        } else {
            y = Point.compute(x2, x3, x, params)
        }
        Timber.i("Writing to chart x=%.2f, y=%.2f", x.toFloat(), y)
        chartList[x] = BarEntry(x.toFloat(), y)
    }
}
