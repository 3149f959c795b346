/*
 * Unchecked exception reporting how many steps the stepper moved within two strokes.
 */
package de.zalnenia.backend.hardware.resistance;

public class ICVTDropException extends RuntimeException {
  public ICVTDropException(int dropSteps) {
    super(String.format("Stepper moved by %d steps within two strokes",dropSteps));
  }
}
