/*
 * Stores the slope m and intercept b of the line y = m·x + b.
 */
package de.zalnenia.custonbarchart

class InterpolationParams {
    var m = 0f
    var b = 0f

    override fun toString(): String {
        return "InterpolationParams{$m* X + $b= y }"
    }
}
