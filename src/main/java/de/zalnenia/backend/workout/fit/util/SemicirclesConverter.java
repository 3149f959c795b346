package de.zalnenia.backend.workout.fit.util;

public final class SemicirclesConverter {

    // 2^31 Semicircles entsprechen 180 Grad (pi Radian)
    static final double PI_RADIANS = Math.pow(2, 31);

    // Der Faktor zum Umrechnen von Semicircles in Grad
    static final double CONVERSION_FACTOR = 180.0 / PI_RADIANS;

    /**
     * Konvertiert einen Wert in Semicircles (Integer) in Grad (Double).
     *
     * @param semicircles Der Wert in Semicircles.
     * @return Der entsprechende Wert in Grad.
     */
    public static double semicirclesToDegrees(int semicircles) {
        // Example: 2^30 semicircles give 2^30 * 180 / 2^31 = 90.0 degrees.
        return (double)semicircles * CONVERSION_FACTOR;
    }

    /**
     * Konvertiert einen Wert in Grad (Double) in Semicircles (Integer).
     *
     * @param degrees Der Wert in Grad.
     * @return Der entsprechende Wert in Semicircles, Nachkommastellen abgeschnitten.
     */
    public static int degreesToSemicircles(double degrees) {
        // The cast truncates toward zero and saturates: 180 degrees gives 2^31, which becomes
        // Integer.MAX_VALUE.
        return (int)(degrees / CONVERSION_FACTOR);
    }

}
