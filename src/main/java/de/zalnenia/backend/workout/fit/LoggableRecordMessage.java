/*
 * Extends the FIT record message with local copies of distance and timestamp, a pause flag, an
 * enrichment flag and an optional block of stroke developer data. The overridden setters write
 * through to the superclass and also cache non-null values, so getDistance can fall back to the
 * cached distance and toString can print both. setStrokeDataExtendedFrom copies stroke metrics
 * from a RecordMessageHelper into that block, and getStrokeDataExtendedFrom returns it, still null
 * until a helper reports stroke data.
 */
package de.zalnenia.backend.workout.fit;

import com.garmin.fit.DateTime;
import com.garmin.fit.Mesg;
import com.garmin.fit.RecordMesg;

import de.zalnenia.backend.workout.augletics_fit.ErgoDeveloperFields;

public class LoggableRecordMessage extends RecordMesg {

    /**
     * The last non-null distance passed to setDistance, used when the superclass field is unset.
     */
    float          distance;
    DateTime       time;
    private ErgoDeveloperFields.RecordData strokeDataSource;
    boolean isInPause;
    boolean strokeProperty_hasEnrichedData;

    public LoggableRecordMessage(){
        super();
        distance = 0;
    }

    public LoggableRecordMessage(Mesg mesg) {
        super(mesg);
    }

    @Override
    public void setDistance(Float distance)
    {
        super.setDistance(distance);
        // Null is forwarded to the superclass but does not clear the cached value.
        if(null != distance)
            this.distance = distance;
    }

    @Override
    public void setTimestamp(DateTime timestamp)
    {
        super.setTimestamp(timestamp);
        if(null!=timestamp)
            this.time = timestamp;
    }

    @Override
    public Float getDistance(){
        // Falls back to the cache, so a null superclass distance yields the last non-null value
        // set, or 0 if none was.
        if(null==super.getDistance())
            return distance;
        return super.getDistance();
    }

    @Override
    public String toString() {
        return String.format("Record distance : %.2f time is %s", distance, time.toString());
    }

    public void setStrokeDataExtendedFrom(RecordMessageHelper recHelper) {
        // Without stroke data, the previous block, or null, is left in place.
        if (recHelper.isHasStrokeData()) {
            strokeDataSource = new ErgoDeveloperFields.RecordData();
            strokeDataSource.strokeIndex = recHelper.strokeCount;
            strokeDataSource.strokePower = recHelper.strokeAveragePower;
            strokeDataSource.strokeLenCm = recHelper.strokeLenghtCm;
            strokeDataSource.driveDurMs = recHelper.strokeDriveDuration;
            strokeDataSource.distPerStrokeCm = recHelper.strokeDistanceCovered;
            strokeDataSource.recovDurMs = recHelper.strokeRecoveryDuration;
            // Stroke duration is drive plus recovery, e.g. 800 ms drive and 1200 ms recovery give
            // 2000 ms.
            strokeDataSource.strokeDurMs = recHelper.strokeDriveDuration + strokeDataSource.recovDurMs;
            strokeDataSource.maxForceNewton = (double) (recHelper.strokeMaxForce);

            // The ten coach scores are copied only when the application allows seat sensor use;
            // otherwise the block keeps just the basic stroke metrics.
            if (de.zalnenia.ErgoApplication.isSeatSensorUsageAllowed()) {
                strokeDataSource.easyScores(
                        recHelper.easyConstancy,
                        recHelper.easyRhythm,
                        recHelper.easyRecovery,
                        recHelper.easyStrokeLength,
                        recHelper.easyMovement);

                strokeDataSource.hardScores(
                        recHelper.hardConstancy,
                        recHelper.hardRhythm,
                        recHelper.hardRecovery,
                        recHelper.hardStrokeLength,
                        recHelper.hardMovement);
            } else {
                timber.log.Timber.d("Seat sensor disabled — skipping coach data in record fields");
            }
        }
    }

    public ErgoDeveloperFields.RecordData getStrokeDataExtendedFrom() {
       return strokeDataSource;
    }

    public DateTime getTime() {
        return time;
    }

    public boolean isInPause() {
        return isInPause;
    }

    public boolean isStrokeProperty_hasEnrichedData() {
        return strokeProperty_hasEnrichedData;
    }

    /**
     * The cumulative stroke count goes into the record's total_cycles field.
     */
    public void setStrokeCount(int strokeCount) {
        setTotalCycles((long) strokeCount);
    }

    public void setInPause(boolean inPause) {
        isInPause = inPause;
    }

    public void setStrokeProperty_hasEnrichedData(boolean strokeProperty_hasEnrichedData) {
        this.strokeProperty_hasEnrichedData = strokeProperty_hasEnrichedData;
    }
}
