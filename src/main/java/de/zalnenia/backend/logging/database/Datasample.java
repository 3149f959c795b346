/*
 * Holds one snapshot of workout data as a Serializable bean: speeds, split, distance, time, power,
 * heart rate, calories, stroke figures, and two string-keyed maps of coach values with their
 * averages. The copy constructor duplicates every field and gives the copy its own coach maps, so
 * later edits to one sample's maps do not show in the other. average builds a new sample from two.
 * It averages some fields, adds the times and takes the argument's resistance level. Every other
 * field keeps its zero default, and coachDataHard is left as an empty map.
 */
package de.zalnenia.backend.logging.database;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Data structure for the gathered workout data.
 */
public class Datasample implements Serializable {

  /**
   * A long zero that widens into the float and double fields and is cast for the int fields.
   */
  private static final long DEFAULT_VALUE = 0;
  private static final byte DEFAULT_BYTE_VALUE = 0;
  private double currentSpeed;
  private double currentAverageSpeed;
  /**
   * Stored as a byte, so setCurrentResistanceLevel wraps values outside -128 to 127; for example
   * 200 is kept and returned as -56.
   */
  private byte currentResistanceLevel;
  private float distance;
  private int time;
  private float power;
  private int heartRateAverage;
  private float maxForce;
  private float currentSplit;
  private float metersPerStroke;
  private int strokeCount;
  private int minimalHR, maximalHR;
  private float maxSpeed;
  private float slowSpeed;
  private boolean isInPause;
  private float strokeRate;
  /**
   * Begins empty rather than null; setCoachData can still replace it with null or with a map the
   * caller keeps changing.
   */
  private Map<String, Integer> coachData = new HashMap<>();
  private int avgCoach;
  private Map<String, Integer> coachDataHard = new HashMap<>();
  private int avgCoachHard;

  private float kcal;
  private float kcalPerHour;

  private long stroke_DriveDuration;
  private long stroke_RecoveryDuration;
  private float stroke_AveragePower;
  private long strokeLength;
  private boolean strokeProperty_hasEnrichedData;
  private int strokeProperty_strokeMaxForce;

  /** Construct empty datasample */
  public Datasample() {
    // Fields not listed here keep Java's own zero or false, so every numeric field of a new sample
    // starts at zero.
    currentSpeed = DEFAULT_VALUE;
    currentResistanceLevel = DEFAULT_BYTE_VALUE;
    time = (int) DEFAULT_VALUE;
    power = DEFAULT_VALUE;
    heartRateAverage = (int) DEFAULT_VALUE;
    currentSplit = DEFAULT_VALUE;
    avgCoach = (int) DEFAULT_VALUE;
    kcal = DEFAULT_VALUE;
    kcalPerHour = DEFAULT_VALUE;
    strokeCount = (int) DEFAULT_VALUE;
    distance = DEFAULT_VALUE;
    metersPerStroke = DEFAULT_VALUE;
    strokeRate = DEFAULT_VALUE;
  }

  public Datasample(Datasample c) {

    // A null source gives the same all-zero sample with empty coach maps as the no-argument
    // constructor.
    if (c == null) {
      return;
    }

    currentSpeed = c.currentSpeed;
    currentAverageSpeed = c.currentAverageSpeed;
    currentResistanceLevel = c.currentResistanceLevel;
    distance = c.distance;
    time = c.time;
    power = c.power;
    heartRateAverage = c.heartRateAverage;
    maxForce = c.maxForce;
    currentSplit = c.currentSplit;
    strokeCount = c.strokeCount;
    metersPerStroke = c.metersPerStroke;
    minimalHR = c.minimalHR;
    maximalHR = c.maximalHR;
    maxSpeed = c.maxSpeed;
    slowSpeed = c.slowSpeed;
    isInPause = c.isInPause;
    strokeRate = c.strokeRate;
    // The map is copied rather than shared; a null source map leaves this copy with its own empty
    // map.
    if (c.coachData != null) {
      coachData = new HashMap<>(c.coachData);
    }
    avgCoach = c.avgCoach;

    if (c.coachDataHard != null) {
      coachDataHard = new HashMap<>(c.coachDataHard);
    }

    avgCoachHard = c.avgCoachHard;
    kcal = c.kcal;
    kcalPerHour = c.kcalPerHour;

    stroke_DriveDuration = c.stroke_DriveDuration;
    stroke_RecoveryDuration = c.stroke_RecoveryDuration;
    stroke_AveragePower = c.stroke_AveragePower;
    strokeLength = c.strokeLength;
    strokeProperty_hasEnrichedData = c.strokeProperty_hasEnrichedData;
    strokeProperty_strokeMaxForce = c.strokeProperty_strokeMaxForce;
  }

  /**
   * Average two datasamples.
   *
   * @return the averaged datasample. Some values are not averaged, just added.
   */
  public Datasample average(Datasample c) {

    // Starting from an empty sample means any field not set below, such as strokeCount or
    // currentSpeed, is zero in the result.
    Datasample ret = new Datasample();

    // averaged values
    ret.currentSplit = (currentSplit + c.currentSplit) / 2;
    ret.kcalPerHour = (kcalPerHour + c.kcalPerHour) / 2;
    ret.kcal = (kcal + c.kcal) / 2;
    // Integer division truncates: heart rates 121 and 124 give 122, and avgCoach is handled the
    // same way.
    ret.heartRateAverage = (heartRateAverage + c.heartRateAverage) / 2;
    ret.power = (power + c.power) / 2;
    ret.avgCoach = (avgCoach + c.avgCoach) / 2;

    final Map<String, Integer> hm = new HashMap<>();
    int value;

    // Only this sample's keys are visited, so keys found only in c are dropped. Every key here
    // must also be in c, because a missing one makes get return null and unboxing it throws
    // NullPointerException. Values 7 and 8 average to 7.
    for (final String k : coachData.keySet()) {
      value = (coachData.get(k) + c.coachData.get(k)) / 2;
      hm.put(k, value);
    }

    // The result gets a fresh map, so it never shares coachData with either input.
    ret.coachData = hm;

    // added values

    ret.time = c.time + time;

    // Not adding, just getting the most recent value
    ret.currentResistanceLevel = c.currentResistanceLevel;

    // These three are averaged, not added, despite the heading above: distances 500 and 520 give
    // 510.
    ret.metersPerStroke = (metersPerStroke + c.metersPerStroke) / 2;
    ret.distance = (distance + c.distance) / 2;
    ret.maxForce = (maxForce + c.maxForce) / 2;

    return ret;
  }

  public int getAvgCoach() {
    return avgCoach;
  }

  public int getAvgCoachHard() {
    return avgCoachHard;
  }

  public Map<String, Integer> getCoachData() {
    return coachData;
  }

  public Map<String, Integer> getCoachDataHard() {
    return coachDataHard;
  }

  public double getCurrentAverageSpeed() {
    return currentAverageSpeed;
  }

  public int getCurrentResistanceLevel() {
    return currentResistanceLevel;
  }

  public double getCurrentSpeed() {
    return currentSpeed;
  }

  public float getCurrentSplit() {
    return currentSplit;
  }

  public float getDistance() {
    return distance;
  }

  public int getHeartRateAverage() {
    return heartRateAverage;
  }

  public float getKcal() {
    return kcal;
  }

  public float getKcalPerHour() {
    return kcalPerHour;
  }

  public float getMaxForce() {
    return maxForce;
  }

  public float getMaxSpeed() {
    return maxSpeed;
  }

  public int getMaximalHR() {
    return maximalHR;
  }

  public float getMetersPerStroke() {
    return metersPerStroke;
  }

  public int getMinimalHR() {
    return minimalHR;
  }

  /**
   * Returns the same flag as isInPause.
   */
  public boolean getPause() {
    return isInPause;
  }

  public float getPower() {
    return power;
  }

  public float getSlowSpeed() {
    return slowSpeed;
  }

  public int getStrokeCount() {
    return strokeCount;
  }

  public float getStrokeProperty_averagePower() {
    return stroke_AveragePower;
  }

  public long getStrokeProperty_driveDuration() {
    return stroke_DriveDuration;
  }

  public long getStrokeProperty_recoveryDuration() {
    return stroke_RecoveryDuration;
  }

  public long getStrokeProperty_strokeLength() {
    return strokeLength;
  }

  public int getStrokeProperty_strokeMaxForce() {
    return strokeProperty_strokeMaxForce;
  }

  public float getStrokeRate() {
    return strokeRate;
  }

  public int getTime() {
    return time;
  }

  public boolean isInPause() {
    return isInPause;
  }

  public boolean isStrokeProperty_hasEnrichedData() {
    return strokeProperty_hasEnrichedData;
  }

  public void setAvgCoach(int avgCoach) {
    this.avgCoach = avgCoach;
  }

  public void setAvgCoachHard(int avgCoachHard) {
    this.avgCoachHard = avgCoachHard;
  }

  /**
   * Stores the given map itself, not a copy, so later changes by the caller show up in this
   * sample.
   */
  public void setCoachData(Map<String, Integer> coachData) {
    this.coachData = coachData;
  }

  public void setCoachDataHard(Map<String, Integer> coachDataHard) {
    this.coachDataHard = coachDataHard;
  }

  /**
   * The float argument is widened into the double field.
   */
  public void setCurrentAverageSpeed(float currentAverageSpeed) {
    this.currentAverageSpeed = currentAverageSpeed;
  }

  public void setCurrentResistanceLevel(int currentResistanceLevel) {
    this.currentResistanceLevel = (byte) currentResistanceLevel;
  }

  public void setCurrentSpeed(double currentSpeed) {
    this.currentSpeed = currentSpeed;
  }

  public void setCurrentSplit(float currentSplit) {
    this.currentSplit = currentSplit;
  }

  public void setDistance(float distance) {
    this.distance = distance;
  }

  public void setHeartRateAverage(int heartRateAverage) {
    this.heartRateAverage = heartRateAverage;
  }

  public void setKcal(float kcal) {
    this.kcal = kcal;
  }

  public void setKcalPerHour(float kcalPerHour) {
    this.kcalPerHour = kcalPerHour;
  }

  public void setMaxForce(float maxForce) {
    this.maxForce = maxForce;
  }

  public void setMaxSpeed(float maxSpeed) {
    this.maxSpeed = maxSpeed;
  }

  public void setMaximalHR(int maximalHR) {
    this.maximalHR = maximalHR;
  }

  public void setMetersPerStroke(float metersPerStroke) {
    this.metersPerStroke = metersPerStroke;
  }

  public void setMinimalHR(int minimalHR) {
    this.minimalHR = minimalHR;
  }

  public void setPause(boolean pause) {
    isInPause = pause;
  }

  public void setPower(float power) {
    this.power = power;
  }

  public void setSlowSpeed(float slowSpeed) {
    this.slowSpeed = slowSpeed;
  }

  public void setStrokeCount(int strokeCount) {
    this.strokeCount = strokeCount;
  }

  public void setStrokeProperty_averagePower(float stroke_AveragePower) {
    this.stroke_AveragePower = stroke_AveragePower;
  }

  public void setStrokeProperty_driveDuration(long stroke_DriveDuration) {
    this.stroke_DriveDuration = stroke_DriveDuration;
  }

  public void setStrokeProperty_hasEnrichedData(boolean strokeProperty_hasEnrichedData) {
    this.strokeProperty_hasEnrichedData = strokeProperty_hasEnrichedData;
  }

  public void setStrokeProperty_recoveryDuration(long stroke_RecoveryDuration) {
    this.stroke_RecoveryDuration = stroke_RecoveryDuration;
  }

  public void setStrokeProperty_strokeLength(long strokeLength) {
    this.strokeLength = strokeLength;
  }

  public void setStrokeProperty_strokeMaxForce(int strokeProperty_strokeMaxForce) {
    this.strokeProperty_strokeMaxForce = strokeProperty_strokeMaxForce;
  }

  public void setStrokeRate(float strokeRate) {
    this.strokeRate = strokeRate;
  }

  public void setTime(int time) {
    this.time = time;
  }
}
