package de.zalnenia.frontend.activities.rowing.map.core;

public class VMaxInterpolator extends DoubleAverageInterpolator {

    /**
     * Stays -1 until the first call to smooth; the input is recorded before smoothing.
     */
    double lastInput = -1;
    double allowedDelta;

    public VMaxInterpolator(int len, double delta) {
        super(len);
        this.allowedDelta = delta;
    }

    /**
     * Smooth a value, remembering it as the last input
     */
    @Override
    public double smooth(double in) {
        lastInput = in;
        return super.smooth(in);

    }
}
