/*
 * Converts a workout's samples into FIT record messages and derives FIT timer events and a
 * filtered, rescaled record list from those records. The workout is flattened into one continuous
 * sample list, and its distances may be stretched to the workout total. One record is then written
 * per sample from the second onward, with filler records for time gaps and the last non-zero
 * power, heart rate and cadence carried forward. Positions come from a city route when the map
 * feature and the caller allow it. buildEventMessages and filterActiveRecords walk a record list
 * with the same start/stop rule based on pause flags and distance changes. filterActiveRecords
 * then passes the kept records to normalizeAndScaleRecords, which rescales distance and time in
 * place, and removes duplicate timestamps.
 */
package de.zalnenia.backend.workout.fit;

import com.garmin.fit.DateTime;
import com.garmin.fit.Event;
import com.garmin.fit.EventMesg;
import com.garmin.fit.EventType;
import com.google.android.gms.maps.model.LatLng;

import de.zalnenia.backend.logging.database.Datasample;
import de.zalnenia.backend.workout.augletics_fit.FitInterval;
import de.zalnenia.backend.workout.augletics_fit.FitWorkout;
import de.zalnenia.frontend.activities.rowing.map.core.MapPreferences;
import de.zalnenia.frontend.activities.rowing.map.google.GoogleRouteHelper;
import de.zalnenia.frontend.activities.rowing.map.routes.Route;
import de.zalnenia.frontend.activities.rowing.map.routes.RouteHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * RecordMessageHelper contains all data needed for a timepoint.
 * So every item here gets represented by an own row in FIT.
 **/

public class RecordMessageHelper {

    static final Timber.Tree FIT = Timber.tag("FIT_WORKOUT");

    /**
     * Set true only by the interval marker constructor and copied by the copy constructor;
     * toSmartString and equalsInWorkoutDomain read it.
     */
    boolean specialCase = false;

    /**
     * Holds the map reference returned by the sample, so a null from the sample stays null here;
     * the copy constructor shares the same map object rather than copying its entries.
     */
    Map<String, Integer> coachData = new HashMap<>();
    /**
     * Set true by the sample constructor for enriched samples, by the copy constructor from its
     * source, or through the setter; it decides whether the copy constructor copies the stroke and
     * coaching fields.
     */
    private boolean hasStrokeData = false;

    /**
     * Taken from the sample's time, or for interval markers 0 at the start and the end timestamp
     * divided by 1000 at the end.
     */
    int second;
    float distance;
    double speed;
    int heartRate;
    float cadence;
    float power;

    int strokeCount;
    int resistance;
    /**
     * Whatever index the caller passes in; the conversion method passes an interval list index for
     * markers but a sample list index for enriched records.
     */
    int intervalNo;
    float strokeRate;

    /**
     * Stroke metrics, filled only for enriched samples and otherwise left at 0.
     */
    int strokeAveragePower;
    int strokeLenghtCm;
    int strokeDriveDuration;
    /**
     * Stored in centimetres as meters per stroke times 100, truncated, e.g. 9.87 m gives 987.
     */
    int strokeDistanceCovered;
    int strokeRecoveryDuration;
    int strokeMaxForce;


    //easy coaching data
    int easyConstancy;
    /**
     * Scores read from the sample's coach map under fixed keys; they stay 0 when the sample is not
     * enriched or the map is null, and keep what was already read when a missing key stops the
     * reading.
     */
    int easyRhythm;
    int easyRecovery;
    int easyStrokeLength;
    int easyMovement;
    int easyTotal;
    // hard coaching data
    int hardConstancy;
    /**
     * Same keys as the easy scores, read from the sample's hard coach map.
     */
    int hardRhythm;
    int hardRecovery;
    int hardStrokeLength;
    int hardMovement;
    int hardTotal;


    /**
     * Help class for being used for export to FIT-File
     *
     * @param sampleIN the current firebase sample to convert into FIT values
     **/
    public RecordMessageHelper(Datasample sampleIN, int intervalNo) {
        // Copies the sample's values field by field; cadence and strokeRate both take the sample's
        // stroke rate, and heartRate takes the sample's average heart rate.
        this.intervalNo = intervalNo;
        second = sampleIN.getTime();

        distance = sampleIN.getDistance();
        speed = sampleIN.getCurrentSpeed();
        heartRate = sampleIN.getHeartRateAverage();
        cadence = sampleIN.getStrokeRate();
        power = sampleIN.getPower();
        strokeCount = (sampleIN.getStrokeCount());
        resistance = sampleIN.getCurrentResistanceLevel();
        strokeRate = sampleIN.getStrokeRate();
        coachData = sampleIN.getCoachData();

        // Stroke fields and both coaching score sets are read only inside this block, so a sample
        // without enriched data leaves all of them at 0 even when it carries coach maps.
        if (sampleIN.isStrokeProperty_hasEnrichedData()) {
            hasStrokeData = true;
            strokeAveragePower = (int) sampleIN.getStrokeProperty_averagePower();
            // Math.toIntExact throws ArithmeticException when the long does not fit in an int;
            // these calls come before the try below, so such a value ends the constructor with
            // that exception.
            strokeLenghtCm = Math.toIntExact(sampleIN.getStrokeProperty_strokeLength());
            strokeDriveDuration = Math.toIntExact(sampleIN.getStrokeProperty_driveDuration());
            //convert from meters to centimeter
            strokeDistanceCovered = (int) (sampleIN.getMetersPerStroke() * 100);
            strokeRecoveryDuration = Math.toIntExact(sampleIN.getStrokeProperty_recoveryDuration());
            strokeMaxForce = sampleIN.getStrokeProperty_strokeMaxForce();

        try {
            // Each get returns an Integer that is unboxed into an int field; a missing key yields
            // null and throws NullPointerException, which the catch below logs, so fields assigned
            // before the missing key keep their values and the rest stay 0.
            if (sampleIN.getCoachData() != null) {
                easyConstancy    = sampleIN.getCoachData().get("constancy");
                easyRhythm       = sampleIN.getCoachData().get("rhythm");
                easyRecovery     = sampleIN.getCoachData().get("recovery");
                easyStrokeLength = sampleIN.getCoachData().get("strokeLength");
                easyMovement     = sampleIN.getCoachData().get("movement");
                easyTotal        = sampleIN.getCoachData().get("total");
            }
            // The hard map shares the try with the easy map, so an exception while reading the
            // easy scores skips this block entirely.
            if (sampleIN.getCoachDataHard() != null) {
                hardConstancy    = sampleIN.getCoachDataHard().get("constancy");
                hardRhythm       = sampleIN.getCoachDataHard().get("rhythm");
                hardRecovery     = sampleIN.getCoachDataHard().get("recovery");
                hardStrokeLength = sampleIN.getCoachDataHard().get("strokeLength");
                hardMovement     = sampleIN.getCoachDataHard().get("movement");
                hardTotal        = sampleIN.getCoachDataHard().get("total");
            }
        }catch (Exception e){
            Timber.w(e,"while adding coach data into record message");
        }

        }
    }

    /**
     * Marker record for the start or the end of an interval
     */
    public RecordMessageHelper(FitInterval firebaseInterval, int intervalNo, boolean startOfInterval) {
        // Besides the marker flag, marker instances carry only interval number, distance and
        // second; every other value stays 0. Start markers use distance 0 and second 0; end
        // markers use the interval's continuous distance and its end timestamp divided by 1000,
        // truncated to int, e.g. 125999 gives 125.
        specialCase = true;
        this.intervalNo = intervalNo;
        if (startOfInterval) {
            distance = 0;
            second = 0;
        } else {
            distance = (firebaseInterval.getDistance_Continuous());
            second = (int) (firebaseInterval.getEndTimestamp() / 1000);
        }
    }

    // copy constructor
    public RecordMessageHelper(RecordMessageHelper dataIn) {
        // Copies every plain field; coachData is assigned by reference, so both instances see the
        // same map. Stroke metrics and both coaching score sets are copied only when the source
        // has hasStrokeData; otherwise they stay 0 in the copy.
        second = dataIn.second;
        distance = dataIn.distance;
        speed = dataIn.speed;
        heartRate = dataIn.heartRate;
        cadence = dataIn.cadence;
        power = dataIn.power;
        strokeCount = dataIn.strokeCount;
        resistance = dataIn.resistance;
        intervalNo = dataIn.intervalNo;
        specialCase = dataIn.specialCase;
        strokeRate = dataIn.strokeRate;
        coachData = dataIn.coachData;


        if (dataIn.hasStrokeData) {
            hasStrokeData = true;
            strokeAveragePower = dataIn.strokeAveragePower;
            strokeLenghtCm = dataIn.strokeLenghtCm;
            strokeDriveDuration = dataIn.strokeDriveDuration;
            strokeDistanceCovered = dataIn.strokeDistanceCovered;
            strokeRecoveryDuration = dataIn.strokeRecoveryDuration;
            strokeMaxForce = dataIn.strokeMaxForce;

            easyTotal        = dataIn.easyTotal;
            easyConstancy    = dataIn.easyConstancy;
            easyRhythm       = dataIn.easyRhythm;
            easyRecovery     = dataIn.easyRecovery;
            easyStrokeLength = dataIn.easyStrokeLength;
            easyMovement     = dataIn.easyMovement;

            hardTotal        = dataIn.hardTotal;
            hardConstancy    = dataIn.hardConstancy;
            hardRhythm       = dataIn.hardRhythm;
            hardRecovery     = dataIn.hardRecovery;
            hardStrokeLength = dataIn.hardStrokeLength;
            hardMovement     = dataIn.hardMovement;
        }

    }

    /**
     * Marker instances build the same text as toString and other instances call toString, so both
     * branches give text such as RecordMessageHelper2{second=40, distance=150.0}.
     */
    public String toSmartString() {
        if (specialCase) {
            return "RecordMessageHelper" + intervalNo + "{second=" + second + ", distance=" + distance + '}';
        } else {
            return toString();
        }
    }

    @Override
    public String toString() {
        return "RecordMessageHelper" + intervalNo + "{second=" + second + ", distance=" + distance + '}';
    }

    /**
     * Returns false for null and true for the same object; equals is not overridden here, so that
     * check is identity. Otherwise only distance, power, stroke count, resistance and the marker
     * flag are compared, floats by exact equality. Time, speed, heart rate, cadence and interval
     * number are ignored, so two samples at different seconds with equal values count as equal.
     */
    public boolean equalsInWorkoutDomain(RecordMessageHelper msg) {
        if (msg == null) return false;
        if (this.equals(msg)) return true;

        // check 'equals()' for workout relevant fields only!
        boolean equals = (msg.distance == this.distance);
        equals &= (msg.power == this.power);
        equals &= (msg.strokeCount == this.strokeCount);
        equals &= (msg.resistance == this.resistance);
        equals &= (msg.specialCase == this.specialCase);
        return equals;
    }

    /**
     * Builds FIT record messages, one per sample from the second sample onward plus filler records
     * for time gaps. Positions are written only when writeLatLngToFitFile is true, the map feature
     * is on and a known city selects a route. Every timestamp is built from interval 0's start
     * timestamp, so once any record is written the intervals list must not be empty; get(0) on an
     * empty list throws IndexOutOfBoundsException.
     */
    public static List<LoggableRecordMessage> firebaseWorkoutToFitFileRecords(FitWorkout workoutData, boolean writeLatLngToFitFile) {

        // For each non-null interval with a non-null sample list, this collects a start marker,
        // one helper per sample and an end marker, using the interval's list index as intervalNo;
        // null entries are skipped with a warning.
        List<RecordMessageHelper> recordMessageHelpers = new ArrayList<>();
        final int LEGEND_MAX = workoutData.getIntervals().size();
        for (int i = 0; i < LEGEND_MAX; i++) //INTERVAL Iteration
        {
            FitInterval firebaseInterval = workoutData.getIntervals().get(i);
            if (firebaseInterval != null) {
                //Interval
                Timber.d("DEBUG_INTERVAL: [%d/%d] Interval START", i, LEGEND_MAX);

                Timber.d("DEBUG_INTERVAL: [%d] mBeginMillis = %d", i, firebaseInterval.getStartTimestamp());
                Timber.d("DEBUG_INTERVAL: [%d] mEndMillis   = %d", i, firebaseInterval.getEndTimestamp());
                Timber.d("DEBUG_INTERVAL: [%d] Duration(ms) = %d", i, firebaseInterval.getEndTimestamp() - firebaseInterval.getStartTimestamp());

                Timber.d("DEBUG_INTERVAL: [%d] IntervalSummary FOUND", i);

                List<Datasample> sampleSet = firebaseInterval.getTimeseries();

                if (sampleSet != null) {
                    Timber.d("DEBUG_INTERVAL: [%d] SampleSet size = %d", i, sampleSet.size());

                    //add start marker record
                    recordMessageHelpers.add(new RecordMessageHelper(firebaseInterval, i, true));

                    //SAMPLES Iteration
                    for (int j = 0; j < sampleSet.size(); j++) {
                        Datasample sample = sampleSet.get(j);

                        //add record data to interval
                        RecordMessageHelper recordMessage;
                        recordMessage = new RecordMessageHelper(sample, i);
                        recordMessageHelpers.add(recordMessage);
                    }
                    //add end marker record
                    recordMessageHelpers.add(new RecordMessageHelper(firebaseInterval, i, false));
                } else {
                    Timber.w("DEBUG_INTERVAL: [%d] SampleSet IS NULL!", i);
                }

            } else {
                Timber.w("DEBUG_INTERVAL: [%d/%d] FirebaseInterval IS NULL!", i, LEGEND_MAX);
            }
        }

        // Every record below is built from this continuous sample list.
        List<Datasample> cleanData = workoutData.exportAsContinuousList();

        // stretch the sample distances so the last sample matches the total workout distance
        if (!cleanData.isEmpty() && workoutData.isStandardType()) {
            float totalWorkoutDistance = workoutData.getDistance();
            float distanceIfLastSample = cleanData.get(cleanData.size() - 1).getDistance();
            Timber.d("Cleaned List Before adjust -> target total distance: %s, last sample distance: %s", totalWorkoutDistance, distanceIfLastSample);
            float lostDistance = totalWorkoutDistance - distanceIfLastSample;

            for (int distanceCorrectionIndex = 0; distanceCorrectionIndex < cleanData.size(); distanceCorrectionIndex++) {
                Datasample singledatasample = cleanData.get(distanceCorrectionIndex);
            }



            // Equal distances skip the adjustment, leaving the samples untouched.
            if (distanceIfLastSample != totalWorkoutDistance) {
                // take deviation from 100% 'on track' state and add compensation distance
                int listSize = cleanData.size();
                int sampleNo = 0;
                for (Datasample data : cleanData) {
                    sampleNo++;
                    data.setDistance(data.getDistance() + (float) sampleNo / listSize * lostDistance);
                }
            }

            for (Datasample singledatasample : cleanData) {
                Timber.d("Cleaned List After adjust -> power: %s, avgPower: %s, distance: %s, time: %s", singledatasample.getPower(), singledatasample.getStrokeProperty_averagePower(), singledatasample.getDistance(), singledatasample.getTime());
            }
        }


        for (int distanceCorrectionIndex = 0; distanceCorrectionIndex < cleanData.size(); distanceCorrectionIndex++) {
            Timber.d("time series and the power is %s and the avergae power is %s the distance is %s and the duration is %s", cleanData.get(distanceCorrectionIndex).getPower(), cleanData.get(distanceCorrectionIndex).getStrokeProperty_averagePower(),cleanData.get(distanceCorrectionIndex).getDistance(), cleanData.get(distanceCorrectionIndex).getTime());
        }


        Timber.i("After cleanup - %d data entries remain", cleanData.size());


        // mapOffset is added to every distance before a position is looked up on the route.
        int mapOffset = MapPreferences.getInstance().getMapOffset();
        Route<LatLng> route = null;
        MapPreferences mapPreferences = MapPreferences.getInstance();
        RouteHelper<LatLng> gmapHelper = new GoogleRouteHelper();
        // Only these four city strings select a route; any other city leaves route null, and then
        // no positions are written. A null city would throw NullPointerException from the string
        // switch.
        if (MapPreferences.isMapFeatureEnabled()) {
            switch (mapPreferences.getCity()) {
                case "Berlin":
                    route = gmapHelper.forBerlin();
                    break;
                case "London":
                    route = gmapHelper.forLondon();
                    break;
                case "Event":
                    route = gmapHelper.forEvent();
                    break;
                case "Paris":
                    route = gmapHelper.forParis();
                    break;
            }
        }
        // check if we have a heart rate at all
        boolean hasHeartrate = false;
        // If no sample has a heart rate above 0, the heart-rate field is never set on any record,
        // rather than being written as 0.
        for (Datasample sample : cleanData) {
            if (sample.getHeartRateAverage() > 0) {
                hasHeartrate = true;
                break;
            }
        }

        boolean mapFeatureEnabled = MapPreferences.isMapFeatureEnabled();


        //SAMPLES CONVERT
        //time, heatrate(optional),distance, power(optional),cadence(optional),speed,intervalNo,resistance, strokecount, specialcase=false, strokerate(optional), coachData(optional)
        List<LoggableRecordMessage> dataOUT = new ArrayList<>();
        // These carry-forward values persist through the whole loop and are shared by filler and
        // real records; a zero reading counts as missing.
        float lastSetPowerValue = 0;
        boolean hasPowerBeenSetOnce = false;

        int lastSetHeartRateValue = 0;
        boolean hasHeartRateBeenSetOnce = false;

        float lastSetCadenceValue = 0;
        boolean hasCadenceBeenSetOnce = false;

        //starts at index 1, each sample is compared with its predecessor
        for (int sampledata = 1; sampledata < cleanData.size(); sampledata++) {

            // Sample 0 serves only as the first predecessor and is never written, so fewer than
            // two samples give no records from this loop. The carried values are updated from the
            // current sample before any filler is written, so fillers for a gap can already fall
            // back to the later sample's non-zero power, heart rate or stroke rate.
            if (cleanData.get(sampledata).getPower() != 0f) {
                lastSetPowerValue = cleanData.get(sampledata).getPower();
                hasPowerBeenSetOnce = true;
            }
            if (cleanData.get(sampledata).getHeartRateAverage() != 0) {
                lastSetHeartRateValue = cleanData.get(sampledata).getHeartRateAverage();
                hasHeartRateBeenSetOnce = true;
            }

            if (cleanData.get(sampledata).getStrokeRate() != 0) {
                lastSetCadenceValue = cleanData.get(sampledata).getStrokeRate();
                hasCadenceBeenSetOnce = true;
            }

            ///////////////////////////////// code for cover the gap in records


            if (((cleanData.get(sampledata)).getTime() - (cleanData.get(sampledata-1)).getTime())>1)
            {   Timber.d("Found a gap ------%s", (cleanData.get(sampledata)).getTime());
                // For a gap of more than one second, filler records are written for the missing
                // seconds. They carry the previous sample's distance, stroke count and resistance
                // with zero speed. The later sample is then written as a record of its own
                // below.
                int i=(cleanData.get(sampledata-1)).getTime();
                // One filler is written per whole second strictly between the two sample times.
                // E.g. times 10 and 13: i starts at 10, the first pass makes it 11 and the second
                // 12, then 12 < 12 fails, so fillers at 11 and 12 are written and the real record
                // at 13 follows.
                while (i < cleanData.get(sampledata).getTime() - 1)
                {
                    // The counter is incremented only inside this log argument, which Java
                    // evaluates whether or not the message is logged; the loop relies on it to
                    // advance, so dropping this line without moving the increment would keep the
                    // loop from ending.
                    Timber.d("fake entry--------%s ",i++);
                    LoggableRecordMessage recordMessage = new LoggableRecordMessage();

                    //create timestamp
                    DateTime timestamp = new DateTime(( workoutData.getIntervals().get(0)).getStartTimestamp() / 1000
                            - 631065600L
                            + i);
                    // The base is interval 0's start timestamp divided by 1000, minus the fixed
                    // offset, and the filler second i is added to it. Real records below use the
                    // same base, whichever interval their sample came from.
                    recordMessage.setTimestamp(timestamp);
                    // The sums logged here and in the next log call are not written to the record.
                    Timber.d("without adding extra seconds-----%s", (workoutData.getIntervals().get(0)).getStartTimestamp() / 1000
                            - 631065600L + cleanData.get(sampledata-1).getTime()+ i);


                    Timber.d("with adding extra seconds-----%s", (workoutData.getIntervals().get(0)).getStartTimestamp() / 1000
                            - 631065600L + cleanData.get(sampledata-1).getTime()+ i+i);

                    Timber.d("difference in seconds so we have added-----%s", timestamp.getTimestamp());
                    // Fillers repeat the previous sample's distance with speed 0, so the distance
                    // stays flat through the gap.
                    recordMessage.setDistance((cleanData.get(sampledata - 1).getDistance()));

                    recordMessage.setSpeed(0f);

                    // The previous sample's stroke rate is used when non-zero, otherwise the
                    // carried value, which may already hold the later sample's rate. The short
                    // cast truncates, e.g. 24.7 becomes 24, while setCadence256 receives the
                    // float.
                    if (cleanData.get(sampledata - 1).getStrokeRate() != 0) {
                        lastSetCadenceValue = (cleanData.get(sampledata - 1).getStrokeRate());  // update that value to the last set value
                        recordMessage.setCadence256(cleanData.get(sampledata - 1).getStrokeRate());
                        recordMessage.setCadence((short) cleanData.get(sampledata - 1).getStrokeRate());
                        hasCadenceBeenSetOnce = true;
                    } else {
                        if (hasCadenceBeenSetOnce) {
                            recordMessage.setCadence256(lastSetCadenceValue);
                            recordMessage.setCadence((short) lastSetCadenceValue);
                        } else {
                            recordMessage.setCadence256(0f);
                            recordMessage.setCadence((short) 0);
                        }
                    }
                    //power column
                    if (hasPowerBeenSetOnce) {
                        // The carried power is the last non-zero power seen, which may already be
                        // the later sample's; the int cast truncates, so 151.8 W becomes 151.
                        recordMessage.setPower((int) lastSetPowerValue);
                        Timber.d("adding power %s ", lastSetPowerValue);

                    } else {
                        recordMessage.setPower(0);
                        Timber.d("adding power %s ", 0);

                    }
                    // Skipped when no sample has heart rate; otherwise the previous sample's
                    // non-zero average is used, then the carried value, then 0.
                    if (hasHeartrate) {
                        if (cleanData.get(sampledata - 1).getHeartRateAverage() != 0) {
                            lastSetHeartRateValue = cleanData.get(sampledata - 1).getHeartRateAverage();  // update that value to the last set value
                            recordMessage.setHeartRate((short) cleanData.get(sampledata - 1).getHeartRateAverage());
                            hasHeartRateBeenSetOnce = true;
                        } else {
                            if (hasHeartRateBeenSetOnce) {
                                recordMessage.setHeartRate((short) lastSetHeartRateValue);
                            } else {
                                recordMessage.setHeartRate((short) 0);
                            }
                        }
                    }

                    // The route position is looked up at the previous sample's distance plus
                    // mapOffset; both coordinates are multiplied by the fixed factor and truncated
                    // to int. A null position leaves both fields unset.
                    if (route != null && writeLatLngToFitFile) {
                        if (mapFeatureEnabled) {
                            LatLng myLatLng = route.getLatLngFromDistance(cleanData.get(sampledata - 1).getDistance() + mapOffset);
                        if (myLatLng != null) {
                            recordMessage.setPositionLat((int) (myLatLng.latitude * 1.1930465E7));
                            recordMessage.setPositionLong((int) (myLatLng.longitude * 1.1930465E7));
                        }
                        }
                    }


                    // Stroke count and resistance also come from the previous sample, so a filler
                    // shows the state before the gap.
                    recordMessage.setStrokeCount(cleanData.get(sampledata - 1).getStrokeCount());
                    recordMessage.setResistance((short) cleanData.get(sampledata - 1).getCurrentResistanceLevel());



                    // to write the status of pause (true/false) into the FIT file
                    boolean pause = cleanData.get(sampledata).isInPause();
                    // Unlike the values above, the pause and enriched flags come from the later
                    // sample, so a gap that ends in a paused sample yields paused fillers.
                    recordMessage.setInPause(pause);

                    boolean enriched = cleanData.get(sampledata).isStrokeProperty_hasEnrichedData();
                    recordMessage.setStrokeProperty_hasEnrichedData(enriched);

                    dataOUT.add(recordMessage);
                }

            }
            {

                // The record for the current sample itself, written after its fillers so records
                // stay in time order.
                LoggableRecordMessage recordMessage = new LoggableRecordMessage();

                //create timestamp
                DateTime timestamp = new DateTime(( workoutData.getIntervals().get(0)).getStartTimestamp() / 1000
                        - 631065600L
                        + cleanData.get(sampledata).getTime());
                // E.g. a sample with time 42 gets the same base as the fillers plus 42.
                recordMessage.setTimestamp(timestamp);

                Timber.d("difference not recorded so we have not added -----%s and the secods %s  begin millis %s begin millis calculated %s and total begin millis calculation%s", timestamp.getTimestamp(), cleanData.get(sampledata).getTime(),workoutData.getIntervals().get(0).getStartTimestamp(),workoutData.getIntervals().get(0).getDistance_Start() / 1000f, (workoutData.getIntervals().get(0)).getStartTimestamp() / 1000
                        - 631065600L);


                // The double speed is narrowed to float; the distance is the value after any
                // stretching above.
                recordMessage.setSpeed((float)(cleanData.get(sampledata).getCurrentSpeed()));
                recordMessage.setDistance((cleanData.get(sampledata).getDistance()));



                // to write the status of pause (true/false) into the FIT file
                boolean pause = cleanData.get(sampledata).isInPause();
                recordMessage.setInPause(pause);

                boolean enriched = cleanData.get(sampledata).isStrokeProperty_hasEnrichedData();
                recordMessage.setStrokeProperty_hasEnrichedData(enriched);


                //power column
                if (cleanData.get(sampledata).getPower() != 0f) {
                    // A zero power counts as missing and is replaced by the last non-zero value,
                    // or 0 if there is none yet; e.g. powers 150, 0, 0 are written as 150, 150,
                    // 150.
                    lastSetPowerValue = cleanData.get(sampledata).getPower();
                    recordMessage.setPower((int) cleanData.get(sampledata).getPower());
                    hasPowerBeenSetOnce = true;
                } else {
                    if (hasPowerBeenSetOnce) {
                        recordMessage.setPower((int) lastSetPowerValue);
                    }else {
                        recordMessage.setPower(0);}
                }

                // Same carry-forward rule as power, applied only when some sample has a heart
                // rate.
                if (hasHeartrate) {
                    if (cleanData.get(sampledata).getHeartRateAverage() != 0) {
                        lastSetHeartRateValue = cleanData.get(sampledata).getHeartRateAverage();  // update that value to the last set value
                        recordMessage.setHeartRate((short) cleanData.get(sampledata).getHeartRateAverage());
                        hasHeartRateBeenSetOnce = true;
                    } else {
                        if (hasHeartRateBeenSetOnce) {
                            recordMessage.setHeartRate((short) lastSetHeartRateValue);
                        } else {
                            recordMessage.setHeartRate((short) 0);
                        }
                    }
                }

                if (cleanData.get(sampledata).getStrokeRate() != 0) {
                    lastSetCadenceValue = cleanData.get(sampledata).getStrokeRate();  // update that value to the last set value
                    recordMessage.setCadence256(cleanData.get(sampledata).getStrokeRate());
                    recordMessage.setCadence((short) cleanData.get(sampledata).getStrokeRate());
                    hasCadenceBeenSetOnce = true;
                } else {
                    if (hasCadenceBeenSetOnce) {
                        recordMessage.setCadence256(lastSetCadenceValue);
                        recordMessage.setCadence((short) lastSetCadenceValue);
                    } else {
                        recordMessage.setCadence256(0f);
                        recordMessage.setCadence((short) 0);
                    }
                }

                // data only sent if Map Feature is enabled
                if (route != null && writeLatLngToFitFile) {
                    // Same lookup as for fillers, but at the current sample's distance plus
                    // mapOffset.
                    if (mapFeatureEnabled) {
                        LatLng myLatLng = route.getLatLngFromDistance(cleanData.get(sampledata).getDistance() + mapOffset);
                        if (myLatLng != null) {
                            recordMessage.setPositionLat((int) (myLatLng.latitude * 1.1930465E7));
                            recordMessage.setPositionLong((int) (myLatLng.longitude * 1.1930465E7));
                        }
                    }
                }

                recordMessage.setResistance((short) cleanData.get(sampledata).getCurrentResistanceLevel());
                recordMessage.setStrokeCount(cleanData.get(sampledata).getStrokeCount());
                Timber.d("DEBUG_INTERVAL in clean data: %s", cleanData.get(sampledata).isStrokeProperty_hasEnrichedData());
                // Enriched samples attach a helper built from the same sample; the list index, not
                // the interval index, is passed as intervalNo.
                if (cleanData.get(sampledata).isStrokeProperty_hasEnrichedData()) {
                    recordMessage.setStrokeDataExtendedFrom(new RecordMessageHelper(cleanData.get(sampledata), sampledata));
                }

                dataOUT.add(recordMessage);
            }
        }


        // Integer division drops the remainder, e.g. 600999 gives 600, so the value can be
        // compared with the span of record timestamps in seconds.
        long durationSeconds = workoutData.getDuration() / 1000;
        Timber.i("Workout duration is %d seconds", durationSeconds);

        long recordedDuration = 0;
        try {
            if (!dataOUT.isEmpty()) {
                // The span between the first and last record timestamps; if reading them throws,
                // the warning is logged and the span stays 0.
                recordedDuration = (dataOUT.get(dataOUT.size() - 1).getTimestamp().getTimestamp()) - (dataOUT.get(0).getTimestamp().getTimestamp());
            } else {
                Timber.w("dataOUT is empty. Skipping duration calculation to prevent ArrayIndexOutOfBoundsException. CleanData size: %d", cleanData.size());
            }
        } catch (Exception e) {
            Timber.w(e, "Failed to calcualte duration!");
        }

        // When the workout has intervals, any mismatch, e.g. 600 s expected against a 599 s span,
        // prepends one zero-valued record one second before interval 0's start. The span is not
        // recomputed afterwards, and an empty record list with a non-zero duration also gets this
        // single record.
        if (durationSeconds != recordedDuration) {
           // insert a zero start record one second before the first interval starts
           if (workoutData.getIntervals() != null && !workoutData.getIntervals().isEmpty()) {
               LoggableRecordMessage recordMessage = new LoggableRecordMessage();

               DateTime timestamp = new DateTime((workoutData.getIntervals().get(0)).getStartTimestamp() / 1000 - 631065600L - 1);
               recordMessage.setTimestamp(timestamp);
               recordMessage.setDistance(0f);

               if (route != null && writeLatLngToFitFile) {
                   if (mapFeatureEnabled) {
                       float initialDistance = (!cleanData.isEmpty()) ? cleanData.get(0).getDistance() : 0;
                       LatLng myLatLng = route.getLatLngFromDistance(initialDistance + mapOffset);
                   }
               }

               // All values are 0; heart rate is written only when the workout has heart rate at
               // all, and no position is set on this record.
               recordMessage.setSpeed(0f);
               if (hasHeartrate) {
                   recordMessage.setHeartRate((short) 0);
               }
               recordMessage.setCadence256(0f);
               recordMessage.setCadence((short) 0);
               recordMessage.setPower(0);
               recordMessage.setStrokeCount(0);
               recordMessage.setResistance((short) 0);

               //add via index
               dataOUT.add(0, recordMessage);
           } else {
               Timber.e("Duration mismatch (%d vs %d) but no intervals available to create start record.", durationSeconds, recordedDuration);
           }
        }

        // derive the distance of the 1st record from the 2nd record
        fixFirstRecordDistance(dataOUT);

        return dataOUT;
    }


    // helper index class storing indices for split records for intervals
    private static class IntervalIndexHolder {
        /**
         * Indices are stored as passed; the constructor does no range or order checks.
         */
        int intervalNo;
        int startIndex;
        int endIndex;

        public IntervalIndexHolder(int intervalNo, int start, int end) {
            this.intervalNo = intervalNo;
            startIndex = start;
            endIndex = end;
        }

        @Override
        public String toString() {
            // Formats as, e.g., IntervalIndexHolder(2){ 10--> 20}.
            return "IntervalIndexHolder(" + intervalNo + "){ " + startIndex + "--> " + endIndex + "}";
        }
    }

    /**
     * Reports whether stroke fields were filled from an enriched sample, copied from one, or
     * flagged through the setter.
     */
    public boolean isHasStrokeData() {
        return hasStrokeData;
    }

    /**
     * Setting it fills no stroke fields; it only changes what the copy constructor will copy from
     * this instance.
     */
    public void setHasStrokeData(boolean hasStrokeData) {
        this.hasStrokeData = hasStrokeData;
    }

    /**
     * Does nothing for null or fewer than two records. Otherwise it rewrites whichever record is
     * first, prepended or not: the distance becomes the second record's distance minus the time
     * gap times the second record's speed, with a gap of 0 or less counted as 1 s, floored at 0.
     * E.g. second at 12 m, 4 m/s, 1 s apart gives 8 m; 5 s apart gives -8, written as 0. Speed and
     * resistance are copied from the second record and the position is cleared.
     */
    private static void fixFirstRecordDistance(List<LoggableRecordMessage> dataOUT) {
        if (dataOUT != null && dataOUT.size() >= 2) {
            LoggableRecordMessage firstRecord = dataOUT.get(0);
            LoggableRecordMessage secondRecord = dataOUT.get(1);

            // take resistance and speed from 2nd sample
            float secondSpeed = secondRecord.getSpeed();
            float secondDistance = secondRecord.getDistance();

            long firstTime = firstRecord.getTimestamp().getTimestamp();
            long secondTime = secondRecord.getTimestamp().getTimestamp();
            float gap = (secondTime - firstTime);

            // set distance to projection from 'secondRecord' distance, never below zero
            float projectedDistance = secondDistance - (gap <= 0.0f ? 1 : gap) * secondSpeed;
            firstRecord.setDistance(!(projectedDistance < 0.0f) ? projectedDistance : 0.0f);
            firstRecord.setSpeed(secondSpeed);
            firstRecord.setResistance(secondRecord.getResistance());
            firstRecord.setPositionLat(null);
            firstRecord.setPositionLong(null);
        }
    }

    /**
     * Walks the records once with a recording flag. A START is added at the first unpaused record
     * whose distance exceeds the previous one; prevDistance starts at -1, so an unpaused first
     * record at 0 m qualifies. Every START is stamped with sessionStart. A STOP is added, at that
     * record's time, when a paused record repeats the previous distance while recording. E.g.
     * distances 0, 10, 10 (paused), 15 give START, STOP at the third record, then START again at
     * the fourth. If recording at the end, a STOP follows, then STOP_ALL and STOP_DISABLE_ALL at
     * the last record's time.
     */
    public static List<EventMesg> buildEventMessages(List<LoggableRecordMessage> records, DateTime sessionStart) {
        List<EventMesg> events = new ArrayList<>();
        boolean isRecording = false;
        double prevDistance = -1;

        for (int i = 0; i < records.size(); i++) {
            LoggableRecordMessage record = records.get(i);
            double currentDistance = record.getDistance();
            boolean isPause = record.isInPause();

            // Detect START: first time distance increases (row starts)
            if (!isPause && !isRecording && currentDistance > prevDistance) {
                DateTime startTime = record.getTime();
                EventMesg startEvent = new EventMesg();
                startEvent.setTimestamp(new DateTime(sessionStart));
                startEvent.setEvent(Event.TIMER);
                startEvent.setEventType(EventType.START);
                events.add(startEvent);
                Timber.d("Added START event at %s distance=%.2f", startTime, currentDistance);
                isRecording = true;
            }

            // Detect STOP: when pause starts and distance stays same
            if (isPause && isRecording && currentDistance == prevDistance) {
                java.util.Date previousTimestamp = record.getTime().getDate();
                EventMesg stopEvent = new EventMesg();
                stopEvent.setTimestamp(new DateTime(previousTimestamp));
                stopEvent.setEvent(Event.TIMER);
                stopEvent.setEventType(EventType.STOP);
                events.add(stopEvent);
                Timber.d("Added STOP event at %s distance=%.2f", previousTimestamp, currentDistance);
                isRecording = false;
            }

            // Updated for every record, paused or not, so each comparison is against the
            // immediately preceding record.
            prevDistance = currentDistance;
        }

        // if the session ended while still recording, add a final STOP
        if (isRecording && !records.isEmpty()) {
            DateTime lastRecordTime = records.get(records.size() - 1).getTime();
            EventMesg stopEvent = new EventMesg();
            stopEvent.setTimestamp(new DateTime(lastRecordTime));
            stopEvent.setEvent(Event.TIMER);
            stopEvent.setEventType(EventType.STOP);
            events.add(stopEvent);
            Timber.d("Added final STOP event at %s", lastRecordTime);
        }

        // STOP_ALL and STOP_DISABLE_ALL at the end
        if (!records.isEmpty()) {
            DateTime lastRecordTime = records.get(records.size() - 1).getTime();
            
            // STOP_ALL event
            EventMesg stopAllEvent = new EventMesg();
            stopAllEvent.setTimestamp(new DateTime(lastRecordTime));
            stopAllEvent.setEvent(Event.TIMER);
            stopAllEvent.setEventType(EventType.STOP_ALL);
            events.add(stopAllEvent);
            
            // STOP_DISABLE_ALL event
            EventMesg stopDisableEvent = new EventMesg();
            stopDisableEvent.setTimestamp(new DateTime(lastRecordTime));
            stopDisableEvent.setEvent(Event.TIMER);
            stopDisableEvent.setEventType(EventType.STOP_DISABLE_ALL);
            events.add(stopDisableEvent);
            
            Timber.d("Added STOP_ALL and STOP_DISABLE_ALL events at %s", lastRecordTime);
        }

        return events;
    }

    /**
     * Keeps only records from active rowing, then rescales them and removes duplicate times. A
     * record is kept while the start/stop rule says recording, once any enriched record has been
     * seen, and only if its distance differs from the last kept one. The final input record is
     * also kept when its distance is new. If nothing is kept, a fallback drops the enriched
     * requirement and the final-record rule. duration is used as a span in the records'
     * milliseconds. With no active records the result is an empty list.
     */
    public static List<LoggableRecordMessage> filterActiveRecords(List<LoggableRecordMessage> records, long duration) {
        List<LoggableRecordMessage> activeRecords = new ArrayList<>();
        List<LoggableRecordMessage> normalizeRecords = new ArrayList<>();
        boolean isRecording = false;
        boolean stroktDataAvaillable = false;
        double prevDistance = -1;
        double lastRecordedDistance = -1;

        Timber.d("=== [START] Processing All Record Distances ===");
        for (int i = 0; i < records.size(); i++) {
            LoggableRecordMessage record = records.get(i);
            double currentDistance = record.getDistance();
            boolean isPause = record.isInPause();

            Timber.d("Raw Record %d -> distance=%.2f, paused=%s, enriched=%s",
                    i, currentDistance, isPause, record.isStrokeProperty_hasEnrichedData());

            // Start recording only when distance starts increasing
            if (!isPause && !isRecording && currentDistance > prevDistance) {
                isRecording = true;
            }

            // Stop recording when pause starts and distance stays the same
            if (isPause && isRecording && currentDistance == prevDistance) {
                isRecording = false;
            }

            // The flag latches: records before the first enriched one are not kept in this pass,
            // while later records qualify whether enriched or not.
            if (!stroktDataAvaillable && record.isStrokeProperty_hasEnrichedData()) {
                stroktDataAvaillable = true;
            }

            // Add active distance record
            if (isRecording && stroktDataAvaillable && currentDistance != lastRecordedDistance) {
                activeRecords.add(record);
                lastRecordedDistance = currentDistance;
            }

            // Add last sample if last sample + stroke
            if (stroktDataAvaillable && i == records.size() - 1 && currentDistance != lastRecordedDistance) {
                // This keeps the closing record even when it is paused or the recording flag is
                // off, as long as its distance differs from the last kept one.
                activeRecords.add(record);
                lastRecordedDistance = currentDistance;
            }

            prevDistance = currentDistance;
        }

        // FALLBACK: If no stroke-enriched records were found, include all distance-active records
        if (activeRecords.isEmpty()) {
            boolean fallbackRecording = false;
            double fallbackPrevDistance = -1;
            double fallbackLastDistance = -1;
            for (int i = 0; i < records.size(); i++) {
                LoggableRecordMessage record = records.get(i);
                double currentDistance = record.getDistance();
                boolean isPause = record.isInPause();

                if (!isPause && !fallbackRecording && currentDistance > fallbackPrevDistance) {
                    fallbackRecording = true;
                }

                if (isPause && fallbackRecording && currentDistance == fallbackPrevDistance) {
                    fallbackRecording = false;
                }

                // Repeated distances are skipped, e.g. 10, 10, 12 keeps the first 10 and the 12.
                if (fallbackRecording && currentDistance != fallbackLastDistance) {
                    activeRecords.add(record);
                    fallbackLastDistance = currentDistance;
                }

                fallbackPrevDistance = currentDistance;
            }
            if (!activeRecords.isEmpty()) {
                Timber.w("filterActiveRecords: no enriched stroke data present \u2014 fell back to %d distance-based active records",
                        activeRecords.size());
            }
        }

        // Log activeRecords before normalization
        Timber.d("=== [BEFORE NORMALIZATION] Active Record Distances ===");
        for (int i = 0; i < activeRecords.size(); i++) {
            LoggableRecordMessage record = activeRecords.get(i);
            double currentDistance = record.getDistance();
            Timber.d("Active Record %d -> distance=%.2f", i, currentDistance);
        }

        //normalization of the active records
        if (!activeRecords.isEmpty()) {
            Timber.d("=== [NORMALIZATION & SCALING STARTED] ===");
            Timber.d("Normalize Total active records: %d | Target duration: %d", activeRecords.size(), duration);

            // Log actual distance before normalization
            for (int i = 0; i < activeRecords.size(); i++) {
                LoggableRecordMessage record = activeRecords.get(i);
                Timber.d("Record %d -> distance=%.2f, timestamp(ms)=%d", i, record.getDistance(), record.time.getDate().getTime());
            }

            // Scales the kept records in place; for a non-empty list the returned list is the same
            // list object.
            normalizeRecords = normalizeAndScaleRecords(activeRecords, duration);
            Timber.d("=== [NORMALIZATION & SCALING COMPLETE] ===");

            // Log distance after normalization
            for (int i = 0; i < normalizeRecords.size(); i++) {
                LoggableRecordMessage record = normalizeRecords.get(i);
                Timber.d("Normalize Record %d -> distance=%.2f, timestamp(ms)=%d", i, record.getDistance(), record.time.getDate().getTime());
            }
        }

        //remove duplicate on the basis pof timestamps
        if (!normalizeRecords.isEmpty()) {
            // Keys are exact millisecond timestamps. LinkedHashMap keeps the position of the first
            // record with a key while put replaces its value, so the last record for each
            // timestamp survives in the first one's slot.
            Map<Long, LoggableRecordMessage> uniqueRecords = new LinkedHashMap<>();
            for (LoggableRecordMessage record : normalizeRecords) {
                long timestamp = record.time.getDate().getTime();
                uniqueRecords.put(timestamp, record); // a later record replaces an earlier one with the same timestamp
            }

            normalizeRecords = new ArrayList<>(uniqueRecords.values());

            Timber.d("Removed duplicates after normalization \u2014 remaining: %d", normalizeRecords.size());
        }

        if (!normalizeRecords.isEmpty()) {
            Timber.d("=== [FIT-SECOND DEDUPLICATION START] ===");

            // This pass keeps the first record per whole second instead, e.g. records at 12000 ms
            // and 12700 ms share second 12, and only the 12000 ms one stays.
            Map<Long, LoggableRecordMessage> uniqueBySecond = new LinkedHashMap<>();

            for (int i = 0; i < normalizeRecords.size(); i++) {
                LoggableRecordMessage record = normalizeRecords.get(i);
                long timestampMs = record.time.getDate().getTime();
                long timestampSec = timestampMs / 1000;  // Convert to FIT-second resolution

                if (!uniqueBySecond.containsKey(timestampSec)) {
                    uniqueBySecond.put(timestampSec, record);
                    Timber.d("Keeping record index %d -> timestamp(ms)=%d, timestamp(s)=%d, distance=%.2f",
                            i, timestampMs, timestampSec, record.getDistance());
                } else {
                    Timber.w("Removed duplicate record index %d -> timestamp(ms)=%d, timestamp(s)=%d, distance=%.2f",
                            i, timestampMs, timestampSec, record.getDistance());
                }
            }

            normalizeRecords = new ArrayList<>(uniqueBySecond.values());
            // The last kept record gets prevDistance, which holds the raw distance of the final
            // input record, read before scaling, so the list ends on that total.
            LoggableRecordMessage lastActivity = normalizeRecords.get(normalizeRecords.size() - 1);
            Timber.d("Adjusting last record distance from %.2f to total distance %.2f",
                    lastActivity.getDistance(), prevDistance);
            lastActivity.setDistance((float) prevDistance);

            Timber.d("=== [FIT-SECOND DEDUPLICATION COMPLETE] Remaining records: %d ===", normalizeRecords.size());

            for (int i = 0; i < normalizeRecords.size(); i++) {
                long timestampMs = normalizeRecords.get(i).time.getDate().getTime();
                Timber.d("Active Record %d -> timestamp(ms)=%d, distance=%.2f",
                        i, timestampMs, normalizeRecords.get(i).getDistance());
            }
        }


        // Print final logs after normalization
        Timber.d("=== [AFTER NORMALIZATION, DEDUPLICATION & TIMESTAMP FIX] Active Records ===");
        for (int i = 0; i < normalizeRecords.size(); i++) {
            LoggableRecordMessage record = normalizeRecords.get(i);
            Timber.d("Active Record %d -> distance=%.2f, timestamp=%d", i, record.getDistance(), record.time.getDate().getTime());
        }


        Timber.d("=== [END] Active Record Filtering Complete | Total Active Records: %d ===", normalizeRecords.size());

        return normalizeRecords;
    }

    /**
     * Mutates the given records in place and returns the same list. Each distance becomes (d -
     * start) * end / (end - start), so the first becomes 0 and the last keeps its value up to
     * float rounding; e.g. start 100 and end 1100 give factor 1.1, and 600 becomes 550. A span of
     * 0 or less returns before any change. Each timestamp then moves to start + round(offset *
     * totalDuration / span), so the last lands at start + totalDuration. A time span of 0 or less
     * returns after the distances were already rescaled.
     */
    public static List<LoggableRecordMessage> normalizeAndScaleRecords(List<LoggableRecordMessage> records, long totalDuration) {
        // Safety check
        if (records == null || records.isEmpty()) {
            Timber.d("No records to normalize \u2014 returning empty list");
            return records;
        }

        // --- Distance Normalization ---
        float startDistance = records.get(0).getDistance();
        float endDistance = records.get(records.size() - 1).getDistance();
        float distanceSpan = endDistance - startDistance;

        if (distanceSpan <= 0) {
            Timber.w("Invalid distance span (%.2f). Returning unmodified records.", distanceSpan);
            return records;
        }

        float scaleFactor = (endDistance / distanceSpan);

        // Log basic info before normalization
        Timber.d("Distance Normalization Started");
        Timber.d("Start Distance = %.2f", startDistance);
        Timber.d("End Distance   = %.2f", endDistance);
        Timber.d("Original Span  = %.2f", distanceSpan);
        Timber.d("Scale Factor   = %.4f", scaleFactor);

        for (int i = 0; i < records.size(); i++) {
            LoggableRecordMessage record = records.get(i);
            float originalDistance = record.getDistance();
            float normalizedDistance = (originalDistance - startDistance) * scaleFactor;
            record.setDistance(normalizedDistance);

            // Debug print for each record
            Timber.d("Distance Record %d: original=%.2f -> normalized=%.2f", i, originalDistance, normalizedDistance);
        }

        // --- Time Normalization ---
        long startTime = records.get(0).time.getDate().getTime();
        long endTime = records.get(records.size() - 1).time.getDate().getTime();
        long recordDuration = endTime - startTime;

        if (recordDuration <= 0) {
            Timber.w("Invalid time duration (recordDuration=%d). Returning unmodified records.", recordDuration);
            return records;
        }

        // E.g. records spanning 500000 ms with a target of 600000 ms give factor 1.2, so a record
        // 100000 ms after the first moves to 120000 ms after it.
        double timeScaleFactor = (double) totalDuration / (double) recordDuration;

        // Log basic info before normalization
        Timber.d("Time Normalization Started");
        Timber.d("Record Duration = %d ms", recordDuration);
        Timber.d("Target Duration = %d ms", totalDuration);
        Timber.d("Time Scale Factor = %.6f", timeScaleFactor);
        // If totalDuration (target) == recordDuration, normalization produces original timestamps
        for (int i = 0; i < records.size(); i++) {
            LoggableRecordMessage record = records.get(i);
            long originalTime = record.time.getDate().getTime();
            long normalizedTime = startTime + Math.round((originalTime - startTime) * timeScaleFactor);
            record.setTimestamp(new DateTime(new Date(normalizedTime)));

            // Debug print for each record
            Timber.d("Time Record %d: original=%d -> normalized=%d", i, originalTime, normalizedTime);
        }

        Timber.d("Normalization Completed (Distance + Time)");
        return records;
    }

    /**
     * Mutates distances in place; null or fewer than two records are left unchanged. The first
     * pass removes sudden jumps. A step is a jump when it exceeds both 20 m and a cap of 1.5 times
     * the faster of the two speeds times the elapsed seconds (at least 1), plus 5 m. The excess
     * over the cap is subtracted from that record and every later one, and distances are kept
     * non-decreasing. The second pass scales all distances so the last equals targetTotalDistance,
     * skipped when either total is 0 or less.
     */
    public static void removeDistanceStepJumps(List<LoggableRecordMessage> records, float targetTotalDistance) {
        if (records == null || records.size() < 2) return;

        double cumulativeOffset = 0.0;
        double adjustedPreviousDistance = records.get(0).getDistance().doubleValue() - cumulativeOffset;
        records.get(0).setDistance((float) Math.max(0, adjustedPreviousDistance));

        // first jump-removal pass
        for (int i = 1; i < records.size(); i++) {
            LoggableRecordMessage prev = records.get(i - 1);
            LoggableRecordMessage current = records.get(i);

            long prevMs = prev.time.getDate().getTime();
            long currMs = current.time.getDate().getTime();
            double deltaSec = Math.max(1.0, (currMs - prevMs) / 1000.0);

            double speedMax = Math.max(Math.max(0.0f, prev.getSpeed()), Math.max(0.0f, current.getSpeed()));
            double expectedDelta = speedMax * deltaSec * 1.5 + 5.0;

            double originalNormalized = current.getDistance().doubleValue();
            // Adding the offset so far to adjustedPreviousDistance turns the previous record back
            // into an unadjusted distance, so the step is measured on the original scale. E.g.
            // previous 100 m, offset 0, current 400 m, both speeds 4 m/s, 1 s apart: the cap is
            // 4*1*1.5+5 = 11, the step is 300, the excess is 289, and current becomes 111 m; a
            // next record at 404 m steps 4 m and becomes 115 m.
            double tentativeRaw = originalNormalized - (adjustedPreviousDistance + cumulativeOffset);

            if (tentativeRaw > expectedDelta && tentativeRaw > 20.0) {
                double excess = tentativeRaw - expectedDelta;
                cumulativeOffset += excess;
                Timber.d("removeDistanceStepJumps: seam at idx=%d delta=%.2f cap=%.2f excess=%.2f totalOffset=%.2f",
                        i, tentativeRaw, expectedDelta, excess, cumulativeOffset);
            }

            double adjustedCurrent = originalNormalized - cumulativeOffset;
            // A record that would fall below its predecessor after the offset is subtracted is
            // raised to it, so no step is negative.
            if (adjustedCurrent < adjustedPreviousDistance) {
                adjustedCurrent = adjustedPreviousDistance;
            }
            current.setDistance((float) adjustedCurrent);
            adjustedPreviousDistance = adjustedCurrent;
        }

        // second pass: compress the total scale back to target distance
        float currentTotal = (float) records.get(records.size() - 1).getDistance();
        float targetTotal = targetTotalDistance;
        Timber.d("removeDistanceStepJumps: jump-removed total=%.2fm target=%.2fm offsetSubtracted=%.2fm",
                currentTotal, targetTotal, cumulativeOffset);

        if (currentTotal > 0f && targetTotal > 0f) {
            // E.g. a jump-removed total of 115 m and a target of 120 m give a factor of about
            // 1.0435 for every record, so the last becomes 120 m.
            double scaleFactor = targetTotal / currentTotal;
            for (LoggableRecordMessage record : records) {
                double d = record.getDistance().doubleValue();
                record.setDistance((float) (d * scaleFactor));
            }
        }
    }

}
