package de.zalnenia.frontend.activities.rowing.map.core;

import timber.log.Timber;

/**
 *
 *
 * Our run period is always the same (assuming no significant processing impact) so I am applying a
 * relative exp falloff based on the time since the last update (average or otherwise).

 */
public class ExponentialFalloff {


    boolean initialized = false;
    private long lastSampleTimestamp;

    private final long timeBase;

    private double lastInputValue;
    private double lastOutputValue;


    public ExponentialFalloff( long EvalIntervalMS) {
        timeBase  = EvalIntervalMS;
    }

    public ExponentialFalloff() {
        this(1000); // fall of @ 1sec
    }


    public double feed(double distance) {


        // The first sample sets input, output and timestamp, and passes through unchanged.
        if(!initialized) {
            lastInputValue = distance;
            lastOutputValue = distance;
            initialized = true;
            lastSampleTimestamp = System.currentTimeMillis();
            return distance;
        }


        // Only a repeated input is scaled; any new input passes straight through. diff counts from
        // the last new input, as the timestamp is set only there.
        if(lastInputValue==distance) {
            Timber.d("exp() triggered");
            final long currentTimestap = System.currentTimeMillis();


            final long diff= currentTimestap - lastSampleTimestamp;

            final long referenceMS = timeBase - diff;

            // referenceMS / 1000 is integer division: diff 300 gives exponent 0 and factor 1; diff
            // 2500 gives -1500, exponent -1 and factor about 0.37.
            final double val = Math.exp( (double)Math.min(0, referenceMS/1000));

            lastOutputValue = distance * val;

        }
        else {
            lastInputValue = distance;
            lastOutputValue = distance;
            lastSampleTimestamp = System.currentTimeMillis();
        }

        return lastOutputValue;


    }


}
