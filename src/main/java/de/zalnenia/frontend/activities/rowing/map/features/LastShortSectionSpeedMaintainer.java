/*
 * Keeps a rolling average of the ten most recent stroke speeds. A running sum lets each update
 * subtract evicted values instead of re-adding the whole list. reset empties the window and zeroes
 * both the sum and the average.
 */
package de.zalnenia.frontend.activities.rowing.map.features;

import java.util.LinkedList;

public class LastShortSectionSpeedMaintainer
{
    private final static int SHORT_SECTION_STROKE_THRESHOLD = 10;
    private final LinkedList<Double> lastStrokeSpeeds = new LinkedList<>();

    private double lastShortSectionSpeedSum = 0;
    private double lastShortSectionSpeed = 0;

    public void maintainLastShortSectionSpeed(double newSpeed)
    {
        if(lastStrokeSpeeds != null)
        {
            lastStrokeSpeeds.addLast(newSpeed);
            lastShortSectionSpeedSum += newSpeed;
            final int lastStrokeSpeedsSize = lastStrokeSpeeds.size();
            final int thresholdStrokes = SHORT_SECTION_STROKE_THRESHOLD;
            // Normally at most one value exceeds the window. For example, the eleventh speed
            // evicts the first, and the average becomes the sum of speeds two to eleven divided by
            // 10.
            final int numberOfStrokesToDelete = Math.max(0, lastStrokeSpeedsSize - thresholdStrokes);

            // delete old speeds values
            for (int i = 0; i < numberOfStrokesToDelete; i++) {
                double speedValue = 0;

                try {
                    speedValue = lastStrokeSpeeds.removeFirst();
                } catch (Exception e) {
                    // do nothing, speedValue stays 0
                }
                lastShortSectionSpeedSum -= speedValue;
            }
            // After the addLast above the list holds at least the new value, so this division
            // never sees zero here.
            if (lastStrokeSpeeds.size() > 0)
            {
                lastShortSectionSpeed = lastShortSectionSpeedSum
                        / lastStrokeSpeeds.size();
            }
        }
    }

    public void reset()
    {
        lastShortSectionSpeed = 0.0;
        lastShortSectionSpeedSum = 0.0;
        if(lastStrokeSpeeds != null)
        {
            lastStrokeSpeeds.clear();
        }
    }

    public double getLastShortSectionSpeed()
    {
        return lastShortSectionSpeed;
    }
}
