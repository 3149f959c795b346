/*
 * Converts power into a calories-per-hour rate that is linear in power on top of a fixed base,
 * then scales that rate to elapsed seconds.
 */
package de.zalnenia.backend.workout;

public class CalorieCalculator {
  private static final float BASE_CALORIES = 300f;
  private static final int SECONDS_PER_HOUR = 60*60;
  private static final float POWER_CALORIES_FACTOR = 3.4367213f;

  public static float calculateCalories(float power, float time) {
    // Power 100 for 1800 seconds gives 643.67 per hour, halved to about 321.8.
    return calculateCaloriesPerHour(power) * time/ SECONDS_PER_HOUR;
  }

  public static float calculateCaloriesPerHour(float power) {
    return power * POWER_CALORIES_FACTOR + BASE_CALORIES;
  }
}
