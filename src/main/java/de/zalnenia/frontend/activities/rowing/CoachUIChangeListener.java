/*
 * Declares a single callback that receives the new integer level when the coach difficulty
 * changes.
 */
package de.zalnenia.frontend.activities.rowing;

public interface CoachUIChangeListener {
    void onCoachDifficultyChanged(int newLevel);
}
