/*
 * Holds a chart point with float coordinates and fits straight lines through pairs of points.
 * interpolate builds an InterpolationParams for y = m·x + b through two points, and compute
 * evaluates that line at an integer x.
 */
package de.zalnenia.custonbarchart

import timber.log.Timber

class Point(x: Int, y: Float) {
    var x: Float = x.toFloat()
    var y: Float = y

    override fun toString(): String {
        return "Point{$x/$y}"
    }

    companion object {
        fun compute(a: Point?, b: Point?, i: Int, currentParams: InterpolationParams): Float {
            currentParams.run {
                return when {
                    // If either point is missing, the result is 0 and not a value on the line.
                    a == null || b == null -> 0f
                    else -> this.m * i + this.b
                }
            }
        }


        fun interpolate(firstPoint: Point, secondPoint: Point): InterpolationParams {
            val params = InterpolationParams()
            // Equal x values give slope 0 and skip the division. Example: (0,1) and (2,5) give m =
            // 2 and b = 1.
            val m = if (secondPoint.x - firstPoint.x != 0f) {
                (secondPoint.y - firstPoint.y) / (secondPoint.x - firstPoint.x)
            } else 0f
            val b = firstPoint.y - m * firstPoint.x
            // b is worked out again from the second point and compared; any difference only logs a
            // warning.
            val bTest = secondPoint.y - m * secondPoint.x
            if (b != bTest) {
                Timber.w("Sever computation error ! ")
            }
            params.m = m
            params.b = b
            Timber.i("Params for given points %s and %s are %s", firstPoint, secondPoint, params)
            return params
        }
    }


}
