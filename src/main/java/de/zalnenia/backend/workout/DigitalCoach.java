package de.zalnenia.backend.workout;

import com.google.gson.annotations.Expose;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.logging.workout.CoachAverages;
import de.zalnenia.frontend.Settings;

import java.util.Map;

public class DigitalCoach {

  public static final String TAG = "Digital Coach";

  private static final int INTERVAL_RATING_SMOOTHING_STROKES = 7;
  private static final float DEFAULT_INTERVAL_START_RATING = 100f;

  @Expose
  private CoachAverages averager;

  @Expose
  private CoachAverages hardAverager;

  @Expose
  private boolean seatConsideredConnected;

  // FIXME: This way of storing the last ratings is interim; it should be
  //  replaced by some central structure which holds all ratings for all
  //  strokes; then, storing the last rating is as simple as peeking at the corresponding structure.
  //  (Or at least it would be nicer to have all values called getLastXRating.)
  @Expose
  private float lastAverageRating;

  private int lastAverageRatingHard;

  private int lastAverageRatingEasy;

  public DigitalCoach() {
    // Settings is read only when an application instance exists; otherwise the seat is treated as
    // disconnected.
    if(ErgoApplication.getInstance() != null)
      seatConsideredConnected = Settings.isSeatSensorConnected();
    else
      seatConsideredConnected = false;
    averager = new CoachAverages();
    hardAverager = new CoachAverages();
  }

  /**
   * Rating helpers for strokes.
   *
   * @param s the stroke to evaluate
   * @return a floating point value between 0 and 100, depending on how good this stroke was, based on its rhythm
   */
  public static float rhythmRating(Stroke s, float RHYTHM_BAD, float RHYTHM_GOOD) {
    float rhythmRankingThresholdBad = RHYTHM_BAD;
    float rhythmRankingThresholdGood = RHYTHM_GOOD;
    // The cast makes this a float division, so a zero drive duration gives infinity or NaN instead
    // of an exception. errorRating turns NaN into 0.
    float v = (float) s.recoveryDuration / s.driveDuration;
    return errorRating(v, rhythmRankingThresholdBad, rhythmRankingThresholdGood);
  }

  /**
   * Rating helpers for strokes.
   *
   * @param c the stroke to evaluate
   * @return a floating point value between 0 and 100, depending on how good this stroke was, based on the slide shooting
   */
  public static float slideShootingRating(Stroke c, float SLIDE_SHOOTING_BAD, float SLIDE_SHOOTING_OPT) {
    // A zero recovery seat speed rates as 0 rather than dividing by zero.
    if (c.averageRecoverySeatSpeed == 0.0f) return 0.0f;
    float slideShootingRankingThresholdBad = SLIDE_SHOOTING_BAD;
    float slideShootingRankingThresholdGood = SLIDE_SHOOTING_OPT;
    float slideShootingRationTotal = c.minSeatSpeed / c.averageRecoverySeatSpeed;
    float slideRating = errorRating(slideShootingRationTotal, slideShootingRankingThresholdBad, slideShootingRankingThresholdGood);
    return slideRating;
  }

  /**
   * Rating helpers for strokes. Rate, how much Legs are early.
   *
   * @param c stroke to evaluate
   * @return a floating point value between 0 and 100, depending on how good this stroke was
   */
  public static float legsEarlyRating(Stroke c, float LEGS_TOO_EARLY_BAD, float LEGS_TOO_EARLY_OPT) {
    float legsLateRankingThresholdBad = LEGS_TOO_EARLY_BAD;
    float legsLateRankingThresholdGood = LEGS_TOO_EARLY_OPT;
    // Get 10cm threshold for legs too early. For best value the legsEarlyRankingParam should be the instant of the drive phase where the arms start to pull.
    float v = c.recovery10cmThreshold;

    return errorRating(v, legsLateRankingThresholdBad, legsLateRankingThresholdGood);
  }

  /**
   * This function rates the length of a stroke
   *
   * @param v stroke to evaluate
   * @return a floating point value between 0 and 100, depending on how good this stroke was
   */
  public static float lengthRating(Stroke v, float LENGTH_BAD, float LENGTH_OPT) {
    // Stroke length is the handle travel from catch to finish.
    return errorRating(v.finishHandlePosition - v.catchHandlePosition, LENGTH_BAD, LENGTH_OPT);
  }

  /**
   * Combines a number criteria into an indication of how good this stroke was
   * <p>
   * Might change how we present the result
   *
   * @param constancyRating
   * @param rhythmRating
   * @param slideShootingRating
   * @param lengthRating
   * @param ORDER_OF_MOVEMENT
   * @return a percentil number between 0% and 100%
   */
  public static float averageRating(float constancyRating, float rhythmRating, float slideShootingRating, float lengthRating, float ORDER_OF_MOVEMENT) {
    // Average
    float overallRating = constancyRating + rhythmRating + slideShootingRating + lengthRating + ORDER_OF_MOVEMENT;
    // The mean is shifted up by one, so five ratings of 100 give 101, and addStroke clamps the
    // result to 0..100. Example: 80, 60, 100, 40 and 70 give 71.
    float rankingValue = (overallRating /= 5.0f) + 1.0f;
    if (Float.isNaN(rankingValue)) rankingValue = 0.0f;
    return rankingValue;
  }

  /**
   * Combines a number criteria into an indication of how good this stroke was
   * <p>
   * Might change how we present the result
   *
   * @param constancyRating
   * @param rhythmRating
   * @param lengthRating
   * @return a percentil number between 0% and 100%
   */
  public static float averageRating(float constancyRating, float rhythmRating, float lengthRating) {
    // Average
    float overallRating = constancyRating + rhythmRating + lengthRating;
    // Works like the five-criteria version: 90, 60 and 30 give 61.
    float rankingValue = (overallRating /= 3.0f) + 1.0f;
    if (Float.isNaN(rankingValue)) rankingValue = 0.0f;
    return rankingValue;
  }

  public static float constancyRating(Stroke currentStroke, SampleCache<Stroke> previousStrokes, float CONSTANCY_BAD, float CONSTANCY_OPT) {
    // Rate constancy
    float constancyRankingThresholdBad = CONSTANCY_BAD;

    float constancyRankingThresholdGood = CONSTANCY_OPT;

    try {
      float boatSpeedSum = 0.0f;
      int j = 0;
      // At most the five newest previous strokes are used.
      int numStrokesAvg = previousStrokes.getNumSamples();
      if (numStrokesAvg > 5) numStrokesAvg = 5;
      for (j = 0; j < numStrokesAvg; ++j) {
        Stroke currentStroke2;
        // Walks back from the newest sample; index 0 and null samples are not summed.
        if (previousStrokes.getNumSamples() - j - 1 <= 0)
          continue;
        if ((currentStroke2 = previousStrokes.getSampleAtIndex(previousStrokes.getNumSamples() - j - 1)) == null) continue;
        boatSpeedSum = (float) ((double) boatSpeedSum + currentStroke2.speed);
      }
      {
        j = 0;
        float sdev = 0.0f;
        while (j < numStrokesAvg) {
          double diff = currentStroke.speed - boatSpeedSum / numStrokesAvg;
          sdev = (float) ((double) sdev + Math.abs(diff));
          ++j;
        }
        sdev /= (float) numStrokesAvg;
        float constancyRating = errorRating(sdev, constancyRankingThresholdBad, constancyRankingThresholdGood);
        // A computed rating is returned only once both the previous-stroke cache and the current
        // interval's stroke cache hold at least seven strokes; until then every stroke gets 100.
        // With no previous strokes this branch is never taken, so the NaN from 0/0 above cannot
        // escape.
        if (previousStrokes.getNumSamples() >= INTERVAL_RATING_SMOOTHING_STROKES && ErgoApplication.getWorkout().getCurrentInterval().getCache().getStrokeCache().getNumSamples() >= INTERVAL_RATING_SMOOTHING_STROKES) {
          if (Float.isNaN(constancyRating)) constancyRating = 0.0f;
          return constancyRating;
        }
        return DEFAULT_INTERVAL_START_RATING; // start each interval having a perfect rating, as we don't have
        // a measurement that could prove something else
      }
    } catch (Exception e) {
      // Any failure, including a missing workout or interval, also yields 100.
      return DEFAULT_INTERVAL_START_RATING;
    }
  }

  /**
   * Linear score between two thresholds: the first scores 0 and the second 100, and either may be
   * the larger. Values beyond them clamp to 0 or 100, and equal thresholds always give 0.
   */
  public static float errorRating(float c, float bad, float opt) {
    if (bad < opt) {
      if (c < bad) {
        return 0.0f;
      }
      if (c > opt) {
        return 100.0f;
      }
      /*
       * Calculate values for linear function. 0 is: (bad,0) and 100 is: (opt, 100).
       * Values in between linear interpolate. Like in a linear function e.g. a diagram.
       */
      float k = opt - bad;
      // Computes (c - bad) / (opt - bad) * 100; for example bad 1, opt 3 and c 2 give 50.
      float resultValue = c / k - bad / k;
      resultValue *= 100;
      if (Float.isNaN(resultValue)) resultValue = 0.0f;
      return resultValue;
    }
    if (bad > opt) {
      if (c > bad) {
        return 0.0f;
      }
      if (c < opt) {
        return 100.0f;
      }
      /*
       * Calculate values for linear function. 0 is: (bad,0) and 100 is: (opt, 100).
       * Values in between linear interpolate. Like in a linear function e.g. a diagram.
       */
      float k = bad - opt;
      // Mirror for a falling scale: bad 3, opt 1 and c 2 give -2/2 + 1/2 + 1 = 0.5, so 50.
      float resultValue = -c / k + opt / k + 1.0f;
      resultValue *= 100;
      if (Float.isNaN(resultValue)) resultValue = 0.0f;
      return resultValue;
    }
    return 0.0f;
  }

  /**
   * @param twoScaleRanking The weighted median ranking happens on a two scale ranking between -100 and 100,
   *                        because some aspects have to be comparatively good and some comparatively bad in order to be
   *                        optimal. The outline just has one lane and either multiple good or multiple bad aspects result in a
   *                        good rating. One way to repair this is to introduce a second llane for one-scale rankings. Just
   *                        multiply positive one-scale scores by -1 and add them to each objection lane as the last objection,
   *                        as before. Rank these additional objections with top priority and you should get more consistent
   *                        results automatically.
   * @return
   */

  public static float twoScaleRankingToOneScaleRanking(float twoScaleRanking) {
    // 0 maps to 100, -30 and 30 both map to 70, and ±100 maps to 0; magnitudes above 100 go
    // negative.
    return 100.0f - Math.abs(twoScaleRanking);
  }
  /**
   * Adds the ratings of a proper stroke to the easy and hard averagers.
   *
   * @return the ratings of this single stroke
   */
  public CoachAverages addStroke(Stroke strokeToAdd) {
    // Holds only this stroke's ratings and is what gets returned; the running averagers live in
    // the fields.
    CoachAverages skippedAverager = new CoachAverages();

    // Improper strokes leave both averagers and the last ratings untouched and get an empty
    // result.
    if (!strokeToAdd.proper) {
      return skippedAverager;
    }

    //careful here, if _no_ seat sensor gets connected on second thought, *this variable must change to reflect that*
    //the current and expected previous rating must always have the same length,
    //else they can't be added
    int easyRating;
    int hardRating;
    // Indices used below are 0 constancy, 1 rhythm, 2 recovery, 3 stroke length, 4 order of
    // movement and 5 overall.
    if (seatConsideredConnected) {
      // The combined rating is clamped to 0..100 and then truncated, so 101 becomes 100 and 70.9
      // becomes 70.
      easyRating = (int) Math.min(Math.max(averageRating(strokeToAdd.easyCoachValues.constancyRating, strokeToAdd.easyCoachValues.rhythmRating, strokeToAdd.easyCoachValues.recoveryRating, strokeToAdd.easyCoachValues.strokeLengthRating, strokeToAdd.easyCoachValues.orderOfMovementRating), 0), 100);
      hardRating = (int) Math.min(Math.max(averageRating(strokeToAdd.hardCoachValues.constancyRating, strokeToAdd.hardCoachValues.rhythmRating, strokeToAdd.hardCoachValues.recoveryRating, strokeToAdd.hardCoachValues.strokeLengthRating, strokeToAdd.hardCoachValues.orderOfMovementRating), 0), 100);

      // The returned averager takes the stroke's own ratings, while the running ones take its easy
      // and hard coach values. Recovery and order are only added with a seat sensor.
      skippedAverager.add(2, strokeToAdd.recoveryRating);
      averager.add(2, strokeToAdd.easyCoachValues.recoveryRating);
      averager.add(4, strokeToAdd.easyCoachValues.orderOfMovementRating);

      hardAverager.add(2, strokeToAdd.hardCoachValues.recoveryRating);
      hardAverager.add(4, strokeToAdd.hardCoachValues.orderOfMovementRating);

      skippedAverager.add(4, strokeToAdd.orderOfMovementRating);
    } else {
      // Without a seat the overall rating uses only constancy, rhythm and length, and indices 2
      // and 4 are not added.
      easyRating = (int) Math.min(Math.max(averageRating(strokeToAdd.easyCoachValues.constancyRating, strokeToAdd.easyCoachValues.rhythmRating, strokeToAdd.easyCoachValues.strokeLengthRating), 0), 100);
      hardRating = (int) Math.min(Math.max(averageRating(strokeToAdd.hardCoachValues.constancyRating, strokeToAdd.hardCoachValues.rhythmRating, strokeToAdd.hardCoachValues.strokeLengthRating), 0), 100);
    }

    averager.add(5, easyRating);
    hardAverager.add(5, hardRating);

    // coach mode 1 is the hard coach
    if (Settings.getCoachMode() == Settings.COACH_MODE_HARD)
      skippedAverager.add(5, hardRating);
    else
      skippedAverager.add(5, easyRating);

    //add also the things to all people
    averager.add(0, strokeToAdd.easyCoachValues.constancyRating);
    hardAverager.add(0, strokeToAdd.hardCoachValues.constancyRating);
    skippedAverager.add(0, strokeToAdd.constancyRating);

    averager.add(1, strokeToAdd.easyCoachValues.rhythmRating);
    hardAverager.add(1, strokeToAdd.hardCoachValues.rhythmRating);
    skippedAverager.add(1, strokeToAdd.rhythmRating);

    averager.add(3, strokeToAdd.easyCoachValues.strokeLengthRating);
    hardAverager.add(3, strokeToAdd.hardCoachValues.strokeLengthRating);
    skippedAverager.add(3, strokeToAdd.strokeLengthRating);

    //has a seat sensor been connected?
    if (Settings.isSeatSensorConnected() && !seatConsideredConnected) {
      //reconnect that sensor again, and reset the averagers
      seatConsideredConnected = true;
      // The reset happens after this stroke was added, so its ratings drop out of the running
      // averages; only the returned averager and the last ratings still hold them. From the next
      // stroke on, the indices match the new seat state.
      averager = new CoachAverages();
      hardAverager = new CoachAverages();
    }
    //has we lost a seat sensor?
    else if (!Settings.isSeatSensorConnected() && seatConsideredConnected) {
      //neglect that sensor, and reset the averagers
      seatConsideredConnected = false;
      averager = new CoachAverages();
      hardAverager = new CoachAverages();
    }
    lastAverageRatingEasy = easyRating;
    lastAverageRatingHard = hardRating;
    // Mode 1 selects the hard rating, the same choice as for the returned overall value.
    if (Settings.getCoachMode() == Settings.COACH_MODE_HARD)
      lastAverageRating = hardRating;
    else
      lastAverageRating = easyRating;
    return skippedAverager;
  }

  /**
   * Returns the running averages of the coach chosen by the current mode, not those of the last
   * stroke.
   */
  public Map<String, Integer> getRatings() {
    if (Settings.getCoachMode() == Settings.COACH_MODE_HARD) {
      return getHardRatings();
    } else {
      return getEasyRatings();
    }
  }

  public Map<String, Integer> getHardRatings() {
    return hardAverager.getIntermittentRatings();
  }

  public Map<String, Integer> getEasyRatings() {
    return averager.getIntermittentRatings();
  }

  /**
   * Get error rating for variable. Result negative, if worse than optimal value.
   * buffer Absolute value from 0 to bad value is the buffer.
   * Result is positive, if between optimal and good or between good and bad.
   *
   * @param c the c to evaluate
   * @return a floating point value between -100 and 100, depending on how good this stroke was, based on the variable
   */
  public static float errorRating(float c, float badValueMin, float badValueMax, float optValueMin, float optValueMax) {
    //Rating = -100 if bad stroke, rating = 100 if optimal stroke.
    //Use existing linear function from opt to bad value. lin: y=mx+b
    //m = 100 / (optValueMax - badValueMin)
    //b = 100 / (optValueMax - badValueMin) * badValueMin

    //Case stroke worse than bad.
    if (badValueMin < badValueMax) {
      //Stroke better than optimal.
      if (c >= optValueMin && c <= optValueMax) {
        // Expects badValueMin < optValueMin <= optValueMax < badValueMax. The optimal band scores
        // 0, not 100. Below it the score runs from 0 to -100 at badValueMin, and above it from 0
        // to 100 at badValueMax. NaN falls through to the final 0.
        return 0f;
      }
      //Stroke worse than bad.
      if (c <= badValueMin) {
        return -100f;
      }
      //Stroke between optimal and bad. Linear function from bad to optimal in negative range.
      if (c > badValueMin && c < optValueMin) {
        float k = optValueMin - badValueMin;
        // Computes (c - optValueMin) / k * 100; with bad limits 0 and 40 and an optimal band of
        // 10..20, c = 5 gives -50.
        float resultValue = c / k - optValueMin / k;
        resultValue *= 100;
        return resultValue;
      }
      //Stroke better than bad.
      if (c >= badValueMax) {
        return 100f;
      }
      //Stroke between good and bad. Linear function from good to bad in positive range.
      if (c < badValueMax && c > optValueMax) {
        float k = badValueMax - optValueMax;
        // Same example: c = 30 gives (30 - 20) / 20 * 100 = 50.
        float resultValue = c / k - optValueMax / k;
        resultValue *= 100;
        return resultValue;
      }

      // We should never get here. Only catch the caveat here, where optValueMax = optValueMin.
      return 0f;
    } else {
      //Case stroke worse than bad.
      //Stroke better than optimal.
      if (c <= optValueMin && c >= optValueMax) {
        // Mirrored scale where badValueMin is the largest value. The band from optValueMax to
        // optValueMin scores 0, values toward badValueMin go to -100, and values toward
        // badValueMax go to 100.
        return 0f;
      }
      //Stroke worse than bad.
      if (c >= badValueMin) {
        return -100f;
      }
      //Stroke between optimal and bad. Linear function from bad to optimal in negative range.
      if (c < badValueMin && c >= optValueMin) {
        float k = optValueMin - badValueMin;
        float resultValue = c / k - optValueMin / k;
        resultValue *= 100;
        return resultValue;
      }
      //Stroke better than bad.
      if (c <= badValueMax) {
        return 100f;
      }
      //Stroke between good and bad. Linear function from bad to good in positive range.
      if (c > badValueMax && c < optValueMax) {
        float k = badValueMax - optValueMax;
        float resultValue = c / k - optValueMax / k;
        resultValue *= 100;
        return resultValue;
      }

      // We should never get here. Only catch the caveat here, where optValueMax = optValueMin.
      return 0f;
    }
  }

  public CoachAverages getAverager() {
    return averager;
  }

  public CoachAverages getHardAverager() {
    return hardAverager;
  }

  public float getLastAverageRating() {
    return lastAverageRating;
  }

  public int getLastAverageRatingEasy() {
    return lastAverageRatingEasy;
  }

  public int getLastAverageRatingHard() {
    return lastAverageRatingHard;
  }
}
