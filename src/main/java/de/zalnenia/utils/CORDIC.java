/*
 * Approximates angle and vector length with 16 shift-and-add rotations against a table of
 * atan(2^-i) filled once at class load; processNewData instead tracks sample maxima and uses
 * Math.atan2.
 */
package de.zalnenia.utils;

public class CORDIC {

    private static final int NUM_ITERATIONS = 16;
    private static final double[] ANGLES = new double[NUM_ITERATIONS];

    static {
        for (int i = 0; i < NUM_ITERATIONS; i++) {
            ANGLES[i] = Math.atan(Math.pow(2, -i));
        }
    }

    public static double atan2(double y, double x) {
        double angle = 0;
        // For x < 0 the vector is turned half a turn and the start angle set to +π or -π by the
        // sign of y, so the loop only rotates right-half-plane vectors.
        int quadrant = (x < 0) ? -1 : 1;
        if (quadrant < 0) {
            angle = (y >= 0) ? Math.PI : -Math.PI;
            x = -x;
            y = -y;
        }
        for (int i = 0; i < NUM_ITERATIONS; i++) {
            double direction = (y > 0) ? -1 : 1;
            double xNew = x - direction * y * Math.pow(2, -i);
            double yNew = y + direction * x * Math.pow(2, -i);
            angle -= direction * ANGLES[i];
            x = xNew;
            y = yNew;
        }
        return angle;
    }

    public static double magnitude(double x, double y) {
        x = Math.abs(x);
        for (int i = 0; i < NUM_ITERATIONS; i++) {
            double direction = (y > 0) ? -1 : 1;
            double xNew = x - direction * y * Math.pow(2, -i);
            double yNew = y + direction * x * Math.pow(2, -i);
            x = xNew;
            y = yNew;
        }
        return x * 0.6072529350088813; // CORDIC gain correction factor
    }

    /**
     * Float.MIN_VALUE is the smallest positive float, so zero or negative samples never raise
     * these maxima.
     */
    private static float xMax = Float.MIN_VALUE, yMax = Float.MIN_VALUE;

    public static double processNewData(float xNew, float yNew) {
        // Track maximum values
        if (xNew > xMax) xMax = xNew;
        if (yNew > yMax) yMax = yNew;

        // Compute angle in degrees
        return Math.toDegrees(Math.atan2(yNew, xNew));
    }
}
