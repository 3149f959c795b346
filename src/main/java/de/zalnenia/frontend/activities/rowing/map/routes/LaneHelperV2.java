/*
 * Tracks which rower sits on which map lane and at what distance, so that markers can be placed
 * where no other boat is close. Lanes are numbered 1 to numberOfLanes, and each maps rower ids to
 * LaneData; lane 4 is the base lane. updateLaneData moves a rower's entry onto a lane.
 * getNextFreeLane searches lanes in the order built by buildIndex for one with no entry within 100
 * distance units. updateLaneInfo records an opponent on its marker's current lane and the user
 * under the id "_self_" on the base lane.
 */
package de.zalnenia.frontend.activities.rowing.map.routes;

import de.zalnenia.frontend.activities.rowing.map.core.ErgoMapFeature;
import de.zalnenia.frontend.activities.rowing.map.markers.NavMarker;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import timber.log.Timber;

public class LaneHelperV2 {
    /**
     * Entries closer than this distance to a rower block a lane for it.
     */
    public static final int OPPONENTS_LANE_THRESHOLD = 100;
    private final int BASE_LANE = 4;
    private final int numberOfLanes;
    private final List<Integer> indices;
    /**
     * Maps a lane number to a map of rower id to lane data; updateLaneData keeps each id on at
     * most one lane by moving the entry.
     */
    private Hashtable<Integer, Hashtable<String, LaneData>> laneOccupation;
    private DistanceTransformer mTransformer;

    public LaneHelperV2(int noOfLanes) {
        numberOfLanes = noOfLanes;
        // The table must exist before buildIndex runs, because buildIndex reads its size.
        initDataTable(noOfLanes);
        indices = buildIndex();
    }

    public LaneHelperV2() {
        this(6);
    }

    private void initDataTable(int noOfLanes) {
        laneOccupation = new Hashtable<>(noOfLanes);
        // Keys start at 1, so no lane 0 ever exists.
        for (int i = 1; i < noOfLanes + 1; i++) {
            laneOccupation.put(i, new Hashtable<>((int) ErgoMapFeature.MAX_NAVIGATION_MARKERS));
        }
    }

    public int occupyLane(int lane, String who, Double dist, float pace) {
        // The lane must be 1 to numberOfLanes, since getLanesData returns null for any other
        // number. A null distance is stored as 0, an entry with the same id on that lane is
        // replaced, and the returned size counts the rowers on the lane.
        dist = dist == null ? 0d : dist;
        Hashtable<String, LaneData> lanesData = getLanesData(lane);
        lanesData.put(who, new LaneData(who, dist, pace));
        return lanesData.size();
    }

    public int occupyLane(int lane, LaneData data) {
        Hashtable<String, LaneData> lanesData = getLanesData(lane);
        lanesData.put(data.name, data);
        return lanesData.size();
    }

    /**
     * Checks if the opponent already occupies a lane and removes it from there
     *
     * @param id The ID of the opponent
     * @return The removed lane data, or null if the opponent occupies no lane
     */
    private LaneData getPreviousLane(String id) {
        // Lanes are searched in index order and the first entry found is removed, so the caller
        // must place the returned data on some lane.
        for (int laneNo : indices) {
            Hashtable<String, LaneData> laneData = getLanesData(laneNo);
            if (laneData != null) {
                if (laneData.containsKey(id)) {
                    return laneData.remove(id);
                }
            }
        }

        return null;
    }

    public void updateLaneData(int lane, String id, Double distance, float speed) {
        Timber.v("Checking lane data of %s on lane %d", id, lane);

        // A Hashtable rejects null keys, so id must not be null, and lane must exist in the table
        // because getLaneData dereferences its map directly.
        LaneData laneData = getLaneData(lane, id);
        if (laneData == null) {
            // Moving the old entry reuses its object instead of creating a new one; either way
            // distance and speed are overwritten below.
            LaneData previousLaneData = getPreviousLane(id);
            if (previousLaneData != null) {
                occupyLane(lane, previousLaneData);
            } else {
                occupyLane(lane, id, distance, speed);
            }
            laneData = getLaneData(lane, id);
        }

        if (laneData != null) {
            laneData.setDistance(distance);
            laneData.setPace(speed);
        } else {
            Timber.e("Lane Data is null ! ");
        }
    }

    private int getLaneOfRower(String id) {
        Set<Integer> laneIndexes = laneOccupation.keySet();
        for (Integer index : laneIndexes) {
            Hashtable<String, LaneData> ht = laneOccupation.get(index);
            if (ht != null) {
                if (ht.containsKey(id)) {
                    LaneData laneData = ht.get(id);
                    if (laneData != null) {
                        return index.intValue();
                    }
                }
            }
        }
        // 0 means the rower is on no lane, since lane numbers start at 1.
        return 0;
    }

    private LinkedList<Integer> buildIndex() {
        LinkedList<Integer> laneNos = new LinkedList<>();

        //base lane +1 first
        laneNos.add(BASE_LANE);
        final int size = laneOccupation.size();
        // Walks upward from the lane after the base lane and wraps to 1 past the last lane; with
        // six lanes the order is 4, 5, 6, 1, 2, 3.
        int current = BASE_LANE + 1;

        // The loop ends only when current comes back to BASE_LANE, so at least three lanes are
        // needed; with three the order is 4, 1, 2, 3.
        do {
            if (current > size)
                current = 1;

            if (current != BASE_LANE)
                laneNos.add(current);
            current++;

        } while (current != BASE_LANE);

        return laneNos;
    }

    private boolean isLaneAvailable(int laneIndex, String id, Double distance, float speed) {
        // A lane missing from the table counts as free.
        Hashtable<String, LaneData> ht = getLanesData(laneIndex);

        if (ht == null) {
            Timber.v("No data for lane %d", laneIndex);
            return true;
        } else {
            // id and speed are not consulted, so any entry can block the lane, including the
            // user's "_self_" entry on the base lane.
            for (LaneData laneData : ht.values()) {
                if (laneData != null) {
                    // largest minus smallest is the absolute gap: for distance 250, an entry at
                    // 180 (gap 70) blocks the lane, one at 400 (gap 150) does not, and a gap of
                    // exactly 100 still blocks.
                    double largest = distance > laneData.distance ? distance : laneData.distance;
                    double smallest = largest == laneData.distance ? distance : laneData.distance;

                    if (largest - smallest > OPPONENTS_LANE_THRESHOLD) {
                        Timber.v("Out of range- lane %d could be used", laneIndex);
                        continue;
                    }

                    Timber.v("lane %d occupied by %s at distance %.2f vs dist %.2f", laneIndex, laneData.name, laneData.distance, distance);
                    return false;
                }
            }
            return true;
        }

    }

    private boolean checkBaseLaneAvailable(String id, Double distance, float speed) {
        return isLaneAvailable(BASE_LANE, id, distance, speed);
    }

    public int getNextFreeLane(String id, Double distance, float speed) {
        // Prefers the base lane, otherwise takes the first free lane in index order, and falls
        // back to the base lane when every lane is blocked.
        if (checkBaseLaneAvailable(id, distance, speed)) {
            return BASE_LANE;
        } else {
            for (int i: indices) {
                if (i == BASE_LANE) continue;
                if (isLaneAvailable(i, id, distance, speed)) {
                    return i;
                }
            }
        }

        return BASE_LANE;
    }

    private int checkAffinity(HashMap<Integer, Integer> affinity) {
        // Starts from BASE_LANE and switches only on a strictly larger count, so a tie with the
        // base lane keeps it and null counts act as 0; e.g. {4: 1, 2: 3} gives 2.
        int max = BASE_LANE;

        Set<Integer> keys = affinity.keySet();
        for (Integer k : keys) {
            if (k != null) {
                Integer current = affinity.get(k);
                Integer bestYet = affinity.get(max);
                current = current == null ? 0 : current;
                bestYet = bestYet == null ? 0 : bestYet;
                if (current > bestYet) {
                    max = k;
                }
            }
        }
        return max;
    }

    public <K, V extends Comparable<V>> K maxUsingCollectionsMax(HashMap<K, V> map) {

        try {
            // Null values rank below every non-null value; an empty map makes Collections.max
            // throw NoSuchElementException, which is caught below to return null.
            Map.Entry<K, V> maxEntry = Collections.max(map.entrySet(), new Comparator<Map.Entry<K, V>>() {

                public int compare(Map.Entry<K, V> e1, Map.Entry<K, V> e2) {
                    if (e1.getValue() == null) {
                        Timber.d("Comparing null against");
                        if (e2.getValue() == null) {
                            Timber.d("null");
                            return 0;
                        }
                        return -1;
                    } else if (e2.getValue() == null) {
                        Timber.d("Comparing ? against null");
                        if (e1.getValue() == null) {
                            Timber.d("Null");
                            return 0;
                        }
                        return 1;
                    } else {
                        Timber.d("Comparing %s to %s", e1.getValue(), e2.getValue());
                        return e1.getValue().compareTo(e2.getValue());
                    }
                }
            });

            return maxEntry.getKey();
        } catch (NoSuchElementException nsee) {
            Timber.e(nsee, "failed to read elements ! ");
            return null;
        }
    }

    private LaneData getLaneData(int lane, String who) {
        return getLanesData(lane).get(who);
    }

    private Hashtable<String, LaneData> getLanesData(int lane) {
        return laneOccupation.get(lane);
    }

    public boolean updateLaneInfo(double distanceIN, double usersDistance, DistanceTransformer dt, NavMarker marker, String id) {

        if (this.mTransformer != dt) {
            this.mTransformer = dt;
        }

        // The opponent is recorded on the lane its marker already has, with pace 0; this method
        // never moves the marker and always returns false.
        updateLaneData(marker.getLane(), id, distanceIN, 0);
        // The user stays on the base lane under the fixed id "_self_", and that entry then blocks
        // the base lane for nearby boats in isLaneAvailable.
        updateLaneData(BASE_LANE, "_self_", usersDistance, 0);

        return false;
    }

    /**
     * Per-rower entry; a null distance becomes 0 both on creation and in setDistance.
     */
    private class LaneData {
        String name;
        double distance;
        float pace;

        public LaneData(String who, Double dist, float speed) {
            this.name = who;
            this.distance = dist == null ? 0 : dist;
            this.pace = speed;
        }

        public void setDistance(Double distance) {
            this.distance = distance == null ? 0 : distance;
        }

        public double getDistance() {
            return distance;
        }

        public String getName() {
            return name;
        }

        public float getPace() {
            return pace;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPace(float pace) {
            this.pace = pace;
        }
    }
}
