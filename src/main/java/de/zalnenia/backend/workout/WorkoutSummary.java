/*
 * Holds the current values of one workout's metrics and hands them out through plain getters. The
 * add methods sum into a field, while each setter overwrites a field directly; addCoach also
 * overwrites. Fields marked Expose are the ones Gson keeps when it is built to ignore unmarked
 * fields. Nothing is synchronized, so writers and readers on different threads need their own
 * coordination.
 */
package de.zalnenia.backend.workout;

import com.google.gson.annotations.Expose;

/**
 * Live workout state accumulator — holds current/latest values for workout metrics.
 *
 * <p>The {@code addXxx()} methods accumulate sums, while {@code setXxx()}
 * methods record a value directly.
 */
public class WorkoutSummary
{
    /**
     * Heart rate is kept as a running sum plus a count, so a mean can be derived later without
     * storing every reading.
     */
    @Expose
    long heartRateSum = 0;
    @Expose
    int heartRateCount = 0;
    @Expose
    float speed;
    @Expose
    float averageSpeed;
    /** Accumulated calories-per-hour values. */
    @Expose
    float caloriesPerHour;
    /**
     * Has no Expose mark, so an Expose-filtering Gson leaves it out of the JSON.
     */
    String caloriesString;
    /** Accumulated meters-per-stroke values. */
    @Expose
    float meterPerStroke;
    @Expose
    float power;
    @Expose
    float lastWork;
    @Expose
    float lastEnergy;
    @Expose
    float strokeRate;
    @Expose
    float lastForce;
    @Expose
    float lastForceFiltered;
    @Expose
    float lastHandPos;
    @Expose
    float lastSeatPos;
    /**
     * Also unmarked by Expose, so it is left out the same way as caloriesString.
     */
    String lastDisplayDistance;
    @Expose
    DigitalCoach digitalCoach;
    @Expose
    Stroke latestStrokeData;

    /**
     * Adds onto whatever is stored, including a value written earlier by setCaloriesPerHour. Only
     * heart rate has a count, so a mean of these values cannot be derived here.
     */
    public void addCaloriesPerHour(float caloriesPerHour)
    {
        this.caloriesPerHour += caloriesPerHour;
    }

    /**
     * Replaces the coach rather than accumulating, exactly like setDigitalCoach.
     */
    public void addCoach(DigitalCoach digitalCoachView)
    {
        digitalCoach = digitalCoachView;
    }

    /**
     * Example: readings 120 and 130 leave sum 250 and count 2, so a caller's mean is 250 / 2 =
     * 125.
     */
    public void addHeartRate(int currentHeartRate)
    {
        heartRateSum += currentHeartRate;
        heartRateCount++;
    }

    /**
     * Summed with no matching count, so the getter returns a running total, not a per-stroke mean.
     */
    public void addMetersPerStroke(float value)
    {
        meterPerStroke += value;
    }

    public void addPower(float power)
    {
        this.power += power;
    }

    public void addStrokeRate(float strokeRate)
    {
        this.strokeRate += strokeRate;
    }

    public float getAverageSpeed()
    {
        return averageSpeed;
    }

    public float getCaloriesPerHour()
    {
        return caloriesPerHour;
    }

    public String getCaloriesString()
    {
        return caloriesString;
    }

    public DigitalCoach getDigitalCoach()
    {
        return digitalCoach;
    }

    /**
     * Stays 0 until the first addHeartRate, so a caller dividing the sum by this value must check
     * for zero.
     */
    public int getHeartRateCount()
    {
        return heartRateCount;
    }

    public long getHeartRateSum()
    {
        return heartRateSum;
    }

    public String getLastDisplayDistance()
    {
        return lastDisplayDistance;
    }

    public float getLastEnergy()
    {
        return lastEnergy;
    }

    public float getLastForce()
    {
        return lastForce;
    }

    public float getLastForceFiltered()
    {
        return lastForceFiltered;
    }

    public float getLastHandPos()
    {
        return lastHandPos;
    }

    public float getLastSeatPos()
    {
        return lastSeatPos;
    }

    public float getLastWork()
    {
        return lastWork;
    }

    public Stroke getLatestStrokeData()
    {
        return latestStrokeData;
    }

    public float getMeterPerStroke()
    {
        return meterPerStroke;
    }

    public float getPower()
    {
        return power;
    }

    public float getSpeed()
    {
        return speed;
    }

    public float getStrokeRate()
    {
        return strokeRate;
    }

    public void setAverageSpeed(float averageSpeed)
    {
        this.averageSpeed = averageSpeed;
    }

    public void setCaloriesPerHour(float caloriesPerHour)
    {
        this.caloriesPerHour = caloriesPerHour;
    }

    public void setCaloriesString(String caloriesString)
    {
        this.caloriesString = caloriesString;
    }

    public void setDigitalCoach(DigitalCoach digitalCoachView)
    {
        digitalCoach = digitalCoachView;
    }

    /**
     * Set this together with setHeartRateSum; changing only one makes sum / count describe a
     * different mean.
     */
    public void setHeartRateCount(int heartRateCount)
    {
        this.heartRateCount = heartRateCount;
    }

    public void setHeartRateSum(long heartRateSum)
    {
        this.heartRateSum = heartRateSum;
    }

    public void setLastDisplayDistance(String lastDisplayDistance)
    {
        this.lastDisplayDistance = lastDisplayDistance;
    }

    public void setLastEnergy(float lastEnergy)
    {
        this.lastEnergy = lastEnergy;
    }

    public void setLastForce(float lastForce)
    {
        this.lastForce = lastForce;
    }

    public void setLastForceFiltered(float lastForceFiltered)
    {
        this.lastForceFiltered = lastForceFiltered;
    }

    public void setLastHandPos(float lastHandPos)
    {
        this.lastHandPos = lastHandPos;
    }

    public void setLastSeatPos(float lastSeatPos)
    {
        this.lastSeatPos = lastSeatPos;
    }

    public void setLastWork(float lastWork)
    {
        this.lastWork = lastWork;
    }

    /**
     * Stores the given reference itself, so later changes to that Stroke show up through the
     * getter.
     */
    public void setLatestStrokeData(Stroke latestStrokeData)
    {
        this.latestStrokeData = latestStrokeData;
    }

    public void setMeterPerStroke(float meterPerStroke)
    {
        this.meterPerStroke = meterPerStroke;
    }

    public void setPower(float power)
    {
        this.power = power;
    }

    public void setSpeed(float speed)
    {
        this.speed = speed;
    }

    public void setStrokeRate(float strokeRate)
    {
        this.strokeRate = strokeRate;
    }
}
