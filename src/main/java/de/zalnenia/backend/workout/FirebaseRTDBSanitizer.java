package de.zalnenia.backend.workout;

/**
 * helper class for sanitizing float values and replacing invalid format numbers (like NaN) with clean values like -1.0f.
 */

public class FirebaseRTDBSanitizer  {
 /**
  * Maps NaN and both infinities to -1.0f. A genuine -1 reading looks the same afterwards.
  */
 public static float cleanFloat(float number){

    if (Float.isNaN(number) || (Float.isInfinite(number))) {
        return -1.0f;
    }else {
        return number;
    }
 }
 public static double cleanDouble(double number){

    if (Double.isNaN(number) || (Double.isInfinite(number))) {
        return -1.0;
    }else {
        return number;
    }
 }
}
