/*
 * Formats a distance as a whole-number string, first passing it through the current interval's
 * configured transform while a workout exists.
 */
package de.zalnenia.backend.workout;

import de.zalnenia.ErgoApplication;

import java.util.Locale;

public class DataFormattter {
    public static String formatBoatDistance(float distance) {
        Workout currentWorkout = ErgoApplication.getWorkout();
        if (currentWorkout != null) {
            distance = currentWorkout.getCurrentInterval().getConfig().getTransformedDistance(distance);
        }
        // The int cast truncates toward zero, so 123.9 prints as 123.
        return String.format(Locale.ENGLISH, "%d", (int)distance);
    }
}
