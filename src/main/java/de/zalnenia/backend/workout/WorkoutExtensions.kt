/*
 * Formats workout metrics as display strings: score, pace per 500 m, stroke rate, distance,
 * calories, speed, power and meters per stroke. Most use an English locale with fixed patterns.
 * The pace functions turn a speed in m/s into time per 500 m and show dashes once that reaches ten
 * minutes. Boat distance first goes through the current workout interval's distance transform.
 */
package de.zalnenia.backend.workout

import de.zalnenia.ErgoApplication
import timber.log.Timber
import java.util.Locale
import kotlin.math.floor

/**
 * Convenience output for workout metrics.
 */
fun simpleFormatScore(value: Float): String {
    var value = value
    // Infinite or NaN scores print as 0; others round to a whole number in the default locale.
    if (value.isInfinite() || value.isNaN()) {
        value = 0f
    }
    return "%.0f".format(Locale.getDefault(), value)
}

/**
 * Format a speed in m/s as an m/500m time
 */
fun formatSpeed500m(speed: Double): String {
    return formatSpeed500m(speed.toFloat())
}

/**
 * Format a speed in m/s as an m/500m time
 */
fun formatSpeed500m(speed: Float): String {
    // avgTime is minutes per 500 m, and zero speed gives 0, shown as "0:00". For 4 m/s: 125 s is
    // 2.083 min, which splits into minutes 2 and seconds 5, shown as "2:05".
    val avgTime = if (speed != 0f) 500f / speed / 60f else 0f
    var minutes = floor(avgTime.toDouble()).toInt()
    var seconds = Math.round((avgTime - minutes) * 60)
    // Rounding can reach 60 seconds: 2.999 min gives 2 and 60, which is carried to "3:00".
    if (seconds == 60) {
        ++minutes
        seconds = 0
    }
    // Pads the seconds to two digits: 5 becomes "005" minus one character, "05"; 42 stays "42".
    val secondStr = ("00$seconds").substring(("" + seconds).length)
    return if (minutes < 10 && !speed.isNaN()) String.format(
        Locale.ENGLISH, "%d:%s", minutes, secondStr
    ) else {
        if (speed.isNaN()) Timber.d("Showing -:-- because speed isNaN")
        "-:--"
    }
}

fun formatStrokeRate(value: Float): String {
    // Rates of 100 or more show "-", and so does NaN, because NaN < 100 is false.
    return if (value < 100) String.format(
        Locale.ENGLISH, "%.1f", value
    ) else "-"
}

fun formatBoatDistance(value: Float): String {
    // Uses the current interval's transformed distance when a workout and interval exist,
    // otherwise the raw value; the result is truncated to whole meters.
    val workout = ErgoApplication.getWorkout()
    var distance = workout?.currentInterval
        ?.config
        ?.getTransformedDistance(value)
        ?: value
    return String.format(
        Locale.ENGLISH, "%d", distance.toInt()
    )
}

fun formatCalories(value: Float): String {
    return String.format(
        Locale.ENGLISH, "%d", value.toInt()
    )
}

fun formatSpeedkmh(speed: Float): String {
    // Multiplying m/s by 3.6 gives km/h; NaN shows "0.0".
    return if (speed.isNaN()) "0.0" else String.format(
        Locale.ENGLISH,
        "%.1f",
        speed * 3.6f)
}

fun formatSpeedCalh(calh: Float): String {
    return String.format(
        Locale.ENGLISH, "%d", calh.toInt()
    )
}

fun formatPower(power: Float): String {
    return String.format(
        Locale.ENGLISH, "%d", power.toInt()
    )
}

fun formatAverageSpeed(speed: Float): String {
    // Splits the pace into minutes, seconds and tenths, all truncated. For example, 3.7 m/s gives
    // 135.1 s, which shows as "2:15,1".
    val tenths = if (speed != 0f) (5000f / speed).toInt() else 0
    // Zero speed gives 0 tenths, shown as "0:00,0".
    val minutes = tenths / 600
    val seconds = tenths / 10 % 60
    val secondsRemainder = tenths % 10
    val secondStr = ("00$seconds").substring(("" + seconds).length)
    return if (minutes >= 10) {
        "--:--,-"
    } else {
        java.lang.String.format(
            Locale.ENGLISH, "%d:%s,%d", minutes, secondStr, secondsRemainder
        )
    }
}

fun formatMetersPerStroke(metersPerStroke: Float): String =
    String.format(Locale.ENGLISH, "%.1f", metersPerStroke)
