package de.zalnenia.frontend.activities.rowing.map.routes;

import de.zalnenia.frontend.activities.rowing.map.core.MapPreferences;
import de.zalnenia.frontend.activities.rowing.map.markers.NavMarker;

import timber.log.Timber;

/**
 * Helper class for Opponent lanes.
 */
public class LaneHelper {
    public static final int OPPONENTS_LANE_THRESHOLD = 100;
    /**
     * Maps a lane index to a lane number. laneOccupation counts occupants per index, in parallel
     * with this array.
     */
    private final int[] lanes = new int[]{5, 6, 3, 2};
    private final int[] laneOccupation = new int[]{0, 0, 0, 0};
    private final LaneHelperV2 v2 = new LaneHelperV2();

    /**
     * Returns a factor-like offset to the heading depending on the available lane space.
     * <p>
     * This is a fast way to have a pseudo 3D effect.
     */
    public static float getLaneOffsetFor(int positionX) {
        // Positions outside 0 to 6 get no offset.
        float laneOffset = 0;
        switch (positionX) {
            case 0:
                laneOffset = -25;
                break;
            case 1:
                laneOffset = -20;
                break;
            case 2:
                laneOffset = -12;
                break;
            case 3:
                laneOffset = -5;
                break;
            case 4:
                laneOffset = 2;
                break;
            case 5:
                laneOffset = 12;
                break;
            case 6:
                laneOffset = 20;
                break;
            default:
                Timber.d("No matching lane info");
        }
        return laneOffset;
    }

    /**
     * Checks whether an opponent boat should be displayed in an overlay battling area
     *
     * @return True if another boat is nearby our lane so that we should enable the "battling mode".
     * This even is shown whether the opponent's boat is way before or behind us.
     */
    public boolean isBattlingOpponent() {
        // True as soon as any lane index has an occupant, whatever the distances.
        if (!MapPreferences.isBoatBattlesEnabled())
            return false;

        boolean boatBattlePossible = false;
        for (int laneOccupation1 : laneOccupation) {
            boatBattlePossible = boatBattlePossible || laneOccupation1 > 0;
        }

        return boatBattlePossible;
    }

    public int getLaneNumberFromIndex(int laneindex) {
        // Indices at or past the end fall back to index 0, lane 5. Negative indices are not
        // caught.
        if (laneindex >= lanes.length) {
            laneindex = 0;
        }

        return lanes[laneindex];
    }

    public int getLaneIndex(int lane) {
        for (int i = 0; i < lanes.length; i++) {
            if (lane == lanes[i]) {
                return i;
            }
        }

        // -1 for lane numbers not in the table, including base lane 4. For those,
        // decrementLaneOccupation changes nothing.
        return -1;
    }

    /**
     * Returns the next free available lane for a new marker to join.
     *
     * @param who  The string ID of the subscriber
     * @param dist The linear distance of the subscriber
     * @return The lane index of the lane with the least occupation
     */
    public int getNextLaneFreeIndex(String who, Double dist) {
        // An empty first lane is taken directly. Otherwise the least occupied index wins, with
        // ties going to the lowest. Example: counts {1, 0, 0, 2} give index 1.
        if (laneOccupation[0] == 0)
            return 0;

        //Search for the least occupied lane
        int minIndex = 0;
        for (int i = 0; i < laneOccupation.length; i++) {

            if (laneOccupation[i] < laneOccupation[minIndex]) {
                minIndex = i;
            }
        }

        if (minIndex == 1 || minIndex == 0) {
            Timber.d("Accessing opposite direction lanes ! ");
        }

        return minIndex;
    }

    /**
     * Increments the lane Occupation
     *
     * @param i The lane index (within the laneOccupation array)
     */
    public void incrementLaneOccupationByIndex(int i) {
        try {
            laneOccupation[i]++;
        } catch (ArrayIndexOutOfBoundsException aioobe) {
            Timber.v("Failed to increment occupation for lane index %d", i);
        }
    }

    public void decrementLaneOccupation(int lane) {
        try {
            int index = getLaneIndex(lane);
            if (index != -1)
                laneOccupation[index]--;
            else {
                Timber.v("Failed to decremet lane occupation for lane %d", lane);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Lane 4 is the base lane. Same-direction boats within 100 of the user move to the least
     * occupied lane. Opposite-direction boats within 100 move to lane 6. Any boat that has drawn
     * apart by more than 105 returns to lane 4. The 5-unit gap keeps a boat near the threshold
     * from switching lanes on every update. Returns true only when the marker's lane changed.
     */
    public boolean updateLaneInfo(double distanceIN, double usersDistance, DistanceTransformer dt, NavMarker marker, String id) {
        boolean movingUpFirst = dt.isMovingUp(usersDistance);
        // Both positions are converted to linear lengths first, so the 100 and 105 limits compare
        // linear meters.
        double firstLength = dt.toLinearLength(usersDistance);

        boolean movingUpIN = dt.isMovingUp(distanceIN);
        double lengthIN = dt.toLinearLength(distanceIN);
        int lastLaneIndex = marker.getLane();


        if (movingUpIN == movingUpFirst && Math.abs(firstLength - lengthIN) < OPPONENTS_LANE_THRESHOLD && marker.getLane() == 4) {
            //Could not be the base lane anymore => get the next lane index according to lane occupation
            int nextLaneFreeIndex = getNextLaneFreeIndex(id, lengthIN);
            marker.setLane(getLaneNumberFromIndex(nextLaneFreeIndex), 6);
            incrementLaneOccupationByIndex(nextLaneFreeIndex);
        } else if (movingUpIN == movingUpFirst && Math.abs(firstLength - lengthIN) > (OPPONENTS_LANE_THRESHOLD + 5) && marker.getLane() != 4) {
            try {
                decrementLaneOccupation(marker.getLane());
            } catch (IndexOutOfBoundsException aioob) {
                Timber.v("failed to update lane occupation");
            }

            marker.setLane(4, 6);

        } else if (movingUpIN != movingUpFirst && Math.abs(firstLength - lengthIN) < OPPONENTS_LANE_THRESHOLD && marker.getLane() == 4) {
            marker.setLane(6, 6);
            incrementLaneOccupationByIndex(getLaneIndex(6));
        } else if (movingUpIN != movingUpFirst && Math.abs(firstLength - lengthIN) > (OPPONENTS_LANE_THRESHOLD + 5) && marker.getLane() != 4) {
            decrementLaneOccupation(marker.getLane());
            marker.setLane(4, 6);
        }

        int newLane = marker.getLane();

        boolean switchedLane = lastLaneIndex != newLane;

        if (switchedLane) {
            Timber.d("Switched lane from %d to %d", lastLaneIndex, newLane);
        }

        return switchedLane;
    }

}
