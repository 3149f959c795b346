/*
 * Computes the user's average rowing speed and two speeds for automatic pace boats, one a little
 * faster and one a little slower than the user. from() derives them from a given average speed,
 * and invoke() derives them from total distance and time according to the boat type stored in
 * MapPreferences. A third value, fixedPace, is set and cleared only by the workout interval
 * callbacks. Every value is a speed in m/s despite the "pace" names, and toString formats all
 * three except fixedPace.
 */
package de.zalnenia.frontend.activities.rowing.map.features;

import de.zalnenia.backend.workout.WorkoutExtensionsKt;
import de.zalnenia.backend.workout.WorkoutInterval;
import de.zalnenia.backend.workout.WorkoutIntervalLifecycleListener;
import de.zalnenia.frontend.activities.rowing.map.core.MapPreferences;
import de.zalnenia.frontend.activities.rowing.map.markers.PaceboatMarker;

import java.util.Locale;

import timber.log.Timber;

/**
 * After a factory method returns, only fixedPace changes, and only through the listener callbacks.
 */
public class PaceValues implements WorkoutIntervalLifecycleListener {

    /**
     * Speed in m/s for a pace of (index + 31) s/500m
     */
    private static final double[] speedMap = {16.1290322580645, 15.625, 15.1515151515152, 14.7058823529412,
            14.2857142857143, 13.8888888888889, 13.5135135135135, 13.1578947368421, 12.8205128205128, 12.5,
            12.1951219512195, 11.9047619047619, 11.6279069767442, 11.3636363636364, 11.1111111111111, 10.8695652173913,
            10.6382978723404, 10.4166666666667, 10.2040816326531, 10.0, 9.80392156862745, 9.61538461538461,
            9.43396226415094, 9.25925925925926, 9.09090909090909, 8.92857142857143, 8.7719298245614, 8.62068965517241,
            8.47457627118644, 8.33333333333333, 8.19672131147541, 8.06451612903226, 7.93650793650794, 7.8125,
            7.69230769230769, 7.57575757575758, 7.46268656716418, 7.35294117647059, 7.2463768115942, 7.14285714285714,
            7.04225352112676, 6.94444444444444, 6.84931506849315, 6.75675675675676, 6.66666666666667, 6.57894736842105,
            6.49350649350649, 6.41025641025641, 6.32911392405063, 6.25, 6.17283950617284, 6.09756097560976,
            6.02409638554217, 5.95238095238095, 5.88235294117647, 5.81395348837209, 5.74712643678161, 5.68181818181818,
            5.61797752808989, 5.55555555555556, 5.49450549450549, 5.43478260869565, 5.37634408602151, 5.31914893617021,
            5.26315789473684, 5.20833333333333, 5.15463917525773, 5.10204081632653, 5.05050505050505, 5.0,
            4.95049504950495, 4.90196078431373, 4.85436893203883, 4.80769230769231, 4.76190476190476, 4.71698113207547,
            4.67289719626168, 4.62962962962963, 4.58715596330275, 4.54545454545455, 4.5045045045045, 4.46428571428571,
            4.42477876106195, 4.3859649122807, 4.34782608695652, 4.31034482758621, 4.27350427350427, 4.23728813559322,
            4.20168067226891, 4.16666666666667, 4.13223140495868, 4.0983606557377, 4.0650406504065, 4.03225806451613,
            4.0, 3.96825396825397, 3.93700787401575, 3.90625, 3.87596899224806, 3.84615384615385, 3.81679389312977,
            3.78787878787879, 3.7593984962406, 3.73134328358209, 3.7037037037037, 3.67647058823529, 3.64963503649635,
            3.6231884057971, 3.59712230215827, 3.57142857142857, 3.54609929078014, 3.52112676056338, 3.4965034965035,
            3.47222222222222, 3.44827586206897, 3.42465753424658, 3.40136054421769, 3.37837837837838, 3.35570469798658,
            3.33333333333333, 3.3112582781457, 3.28947368421053, 3.26797385620915, 3.24675324675325, 3.2258064516129,
            3.20512820512821, 3.18471337579618, 3.16455696202532, 3.14465408805031, 3.125, 3.1055900621118,
            3.08641975308642, 3.06748466257669, 3.04878048780488, 3.03030303030303, 3.01204819277108, 2.9940119760479,
            2.97619047619048, 2.9585798816568, 2.94117647058824, 2.92397660818713, 2.90697674418605, 2.89017341040462,
            2.8735632183908, 2.85714285714286, 2.84090909090909, 2.82485875706215, 2.80898876404494, 2.79329608938547,
            2.77777777777778, 2.76243093922652, 2.74725274725275, 2.73224043715847, 2.71739130434783, 2.7027027027027,
            2.68817204301075, 2.67379679144385, 2.65957446808511, 2.64550264550265, 2.63157894736842, 2.61780104712042,
            2.60416666666667, 2.59067357512953, 2.57731958762887, 2.56410256410256, 2.55102040816327, 2.53807106598985,
            2.52525252525253, 2.51256281407035, 2.5, 2.48756218905473, 2.47524752475248, 2.46305418719212,
            2.45098039215686, 2.4390243902439, 2.42718446601942, 2.41545893719807, 2.40384615384615, 2.39234449760766,
            2.38095238095238, 2.3696682464455, 2.35849056603774, 2.34741784037559, 2.33644859813084, 2.32558139534884,
            2.31481481481481, 2.30414746543779, 2.29357798165138, 2.28310502283105, 2.27272727272727, 2.26244343891403,
            2.25225225225225, 2.24215246636771, 2.23214285714286, 2.22222222222222, 2.21238938053097, 2.20264317180617,
            2.19298245614035, 2.18340611353712, 2.17391304347826, 2.16450216450216, 2.1551724137931, 2.14592274678112,
            2.13675213675214, 2.12765957446809, 2.11864406779661, 2.10970464135021, 2.10084033613445, 2.09205020920502,
            2.08333333333333, 2.0746887966805, 2.06611570247934, 2.05761316872428, 2.04918032786885, 2.04081632653061,
            2.03252032520325, 2.02429149797571, 2.01612903225806, 2.00803212851406, 2.0, 1.99203187250996,
            1.98412698412698, 1.97628458498024, 1.96850393700787, 1.96078431372549, 1.953125, 1.94552529182879,
            1.93798449612403, 1.93050193050193, 1.92307692307692, 1.91570881226054, 1.90839694656489, 1.90114068441065,
            1.89393939393939, 1.88679245283019, 1.8796992481203, 1.87265917602996, 1.86567164179104, 1.85873605947955,
            1.85185185185185, 1.8450184501845, 1.83823529411765, 1.83150183150183, 1.82481751824818, 1.81818181818182,
            1.81159420289855, 1.80505415162455, 1.79856115107914, 1.7921146953405, 1.78571428571429, 1.77935943060498,
            1.77304964539007, 1.76678445229682, 1.76056338028169, 1.75438596491228, 1.74825174825175, 1.74216027874564,
            1.73611111111111, 1.73010380622837, 1.72413793103448, 1.71821305841924, 1.71232876712329, 1.70648464163823,
            1.70068027210884, 1.69491525423729, 1.68918918918919, 1.68350168350168, 1.67785234899329, 1.67224080267559,
            1.66666666666667};
    /**
     * Average speed in m/s, either passed to from() or derived by invoke(); 0 when there is no
     * movement.
     */
    private double avgUserSpeed;
    /**
     * Holds a speed in m/s, computed as 500 divided by a pace in seconds per 500 m; slowerPace
     * holds the same kind of value.
     */
    private double fasterPace;
    /**
     * Pace boat speed of the running interval, clamped at 0; reset to 0 when the interval ends and
     * never set by from() or invoke().
     */
    private double fixedPace;
    private double slowerPace;

    /**
     * Instances are created only through from() and invoke().
     */
    private PaceValues() {

    }

    /**
     * Truncates the pace to whole seconds per 500 m; fast is the speed at that pace and slow the
     * speed one second slower, so the two bracket avgSpeed.
     */
    public static PaceValues from(float avgSpeed) {
        PaceValues paceValues = new PaceValues();
        paceValues.avgUserSpeed = avgSpeed;

        float currentMeter = (int) avgSpeed / 1000;
        float timePerHundredMeter;

        // Minutes per 500 m; at 3.2 m/s, 500 / 3.2 = 156.25 s, which gives 2.604 min, so
        // speedAsPace becomes 2 and 0.604 remains.
        timePerHundredMeter = avgSpeed == 0 ? 0 : 500 / avgSpeed / 60;
        int speedAsPace = (int) timePerHundredMeter;
        timePerHundredMeter -= speedAsPace;//now only the part behind colon
        // Whole seconds of the remaining fraction: 0.604 * 60 = 36.25, truncated to 36.
        int paceSecond = (int) (timePerHundredMeter * 60);
        int paceMili = (int) (600 * ((timePerHundredMeter) - (paceSecond / 60f)));
        String seconds = "00" +
                paceSecond;
        seconds = seconds.substring(((paceSecond + "").length()));
        String formatted = String.format(Locale.ENGLISH, "%d:%s,%d", speedAsPace, seconds, paceMili);
        // Pace truncated to whole seconds, 2 * 60 + 36 = 156 in the example; 0 when avgSpeed is 0.
        int avgSpeedsSeconds = speedAsPace * 60 + paceSecond;
        double fast;
        double slow;
        //note: avgSpeedsSeconds is the current pace in seconds ( 2:30 m/500m = 150s)
        //so higher avgSpeedsSeconds = slower = lower speed values
        if (avgSpeedsSeconds > 30 && avgSpeedsSeconds < speedMap.length - 30) {
            //Map lookup values
            int slow_ = avgSpeedsSeconds - 30;
            // The table has 270 entries (500/31 down to 500/300), so the lookup covers paces from
            // 31 to 239 s. For a pace of 156 s, index 125 gives 500/156 ≈ 3.205 and index 126
            // gives 500/157 ≈ 3.185.
            fast = speedMap[avgSpeedsSeconds - 31 /*speedMap[k] holds 500 / (k + 31)*/];
            slow = speedMap[slow_];
        } else {
            // Outside the table range the same two speeds are computed directly. A pace of 0 s
            // gives 0 for both speeds, as invoke() does for a speed of 0.
            fast = avgSpeedsSeconds == 0 ? 0 : 500f / avgSpeedsSeconds;
            // For a pace of 250 s (2 m/s), fast = 500/250 = 2.0 and slow = 500/251 ≈ 1.992.
            slow = avgSpeedsSeconds == 0 ? 0 : 500.0 / (avgSpeedsSeconds + 1);
            // Logged on every call outside the table range, including a speed of 0.
            Timber.v("Using calculated values !");
        }

        // Only the two derived speeds are set here; fixedPace keeps its default of 0.
        paceValues.fasterPace = fast;
        paceValues.slowerPace = slow;
        return paceValues;
    }

    /**
     * Unlike from(), the RELATIVE mode does not truncate the pace, and it moves one second in each
     * direction from the exact pace.
     */
    public static PaceValues invoke(double currTotalDistance, float currTotalTime) {
        PaceValues paceValues = new PaceValues();

        // Divides by 60 * time, so the result is in m/s when distance is in metres and time in
        // minutes; for example, 1200 m in 5 min gives 1200 / 300 = 4 m/s. A time of 0 gives 0.
        double avgUserSpeed = currTotalTime != 0 ? currTotalDistance / (60 * currTotalTime) : 0;//m/s
        paceValues.avgUserSpeed = avgUserSpeed;

        double fasterPace = 0, slowerPace = 0;
        // A speed of 0, or any boat type other than the two handled here, leaves both speeds at 0.
        if (avgUserSpeed != 0) {
            if (MapPreferences.getAutoPaceBoatType() == PaceboatMarker.AutoPaceBoatType.RELATIVE) {
                // fasterPace holds the exact pace in seconds for now; at 4 m/s that is 125 s.
                fasterPace = (500 / avgUserSpeed);
                slowerPace = 500 / (fasterPace + 1);
                // slowerPace must be computed first, because this line overwrites the pace it
                // needs. At 4 m/s, slower = 500/126 ≈ 3.968 and faster = 500/124 ≈ 4.032.
                fasterPace = 500 / (fasterPace - 1);
            } else if (MapPreferences.getAutoPaceBoatType() == PaceboatMarker.AutoPaceBoatType.ABSOLUTE && avgUserSpeed > (1d / 60d)) {

                // This branch is reached only above 1/60 m/s, which is a pace below 30000 s per
                // 500 m. The value here is minutes per 500 m.
                double speedInMinutesPerKm = (500 / avgUserSpeed) / 60d;
                int timeInMinutes = (int) Math.floor(speedInMinutesPerKm);
                double secondsPart = speedInMinutesPerKm - timeInMinutes;
                // The fraction of a minute in hundredths of a second: 0.0833 min * 6000 ≈ 500,
                // which is 5.00 s.
                double centiSeconds = secondsPart * 6000d;

                // The fraction of a minute is converted to seconds, floored to two decimals. At 4
                // m/s: 2.0833 min gives 2 minutes and 5.00 s, so the slower speed is 500/126 ≈
                // 3.968 and the faster is 500/125 = 4.0.
                float plusOneSecondValue = (float) Math.floor(centiSeconds) / 100f + 1;
                float minusOneSecondValue = (float) Math.floor(centiSeconds) / 100f;
                // Both speeds use the same floored seconds, so the faster one matches the floored
                // pace and the slower one is a full second behind it.
                slowerPace = (500f / (timeInMinutes * 60f + plusOneSecondValue));
                fasterPace = (500f / (timeInMinutes * 60f + minusOneSecondValue));
            }
        }
        // Both values stay 0 unless one of the branches above assigned them.
        paceValues.fasterPace = fasterPace;
        paceValues.slowerPace = slowerPace;
        return paceValues;
    }

    @Override
    public void onWorkoutIntervalStarted(WorkoutInterval interval) {
        // A null interval leaves the previous fixedPace in place.
        if (interval != null) {
            // A negative configured speed is stored as 0.
            fixedPace = Math.max(0f, interval.getConfig().getPaceBoatSpeed());
        }
    }

    @Override
    public String toString() {
        // The three speeds are narrowed to float for formatting; the German locale has no effect
        // because every placeholder receives a string.
        String userSpeed = WorkoutExtensionsKt.formatAverageSpeed((float) avgUserSpeed);
        String fasterSpeed = WorkoutExtensionsKt.formatAverageSpeed((float) fasterPace);
        String slowerSpeed = WorkoutExtensionsKt.formatAverageSpeed((float) slowerPace);
        return String.format(Locale.GERMANY, "User Pace %s, faster pace %s, slower pace %s", userSpeed, fasterSpeed, slowerSpeed);
    }

    /**
     * Speed in m/s, not a pace.
     */
    public double getFasterPace() {
        return fasterPace;
    }

    public double getFixedPace() {
        return fixedPace;
    }

    /**
     * Speed in m/s, not a pace.
     */
    public double getSlowerPace() {
        return slowerPace;
    }

    @Override
    public void onWorkoutIntervalOver(WorkoutInterval interval) {
        // Clears the value whichever interval ends, so a stale speed does not carry into the next
        // interval.
        fixedPace = 0.0;
    }
}
