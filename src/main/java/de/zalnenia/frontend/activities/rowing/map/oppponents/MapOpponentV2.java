/*
 * Holds the client-side state of one remote rower on the map: its ergo and map ids, its lane, its
 * marker drawable, its display name and its latest reported distance. Distance is seeded once by
 * setInitialDistance and then advanced by updateDistance, which derives an update period and a
 * speed from consecutive reports; both methods are synchronized on the instance. Names are
 * buffered with setNameBuf and applied only by reloadName, which passes a real change to the
 * single registered NameObserver. markAsRemoved only sets a flag that callers read through
 * isToBeRemoved.
 */
package de.zalnenia.frontend.activities.rowing.map.oppponents;

import de.zalnenia.R;
import de.zalnenia.frontend.activities.rowing.map.MapInfoDebugAdapter;
import de.zalnenia.frontend.activities.rowing.map.markers.DebuggableUI;
import de.zalnenia.frontend.activities.rowing.map.markers.MyMarker;
import de.zalnenia.utils.EasterEggs;

import java.util.ArrayList;

import timber.log.Timber;

public class MapOpponentV2 implements DebuggableUI {
    /**
     * Set on every accepted updateDistance and never cleared in this class, so a consumer must
     * reset it to detect the next report.
     */
    public boolean wasUpdated = false;
    public long updatePeriod = 0;
    public float updateSpeed = 0;
    /**
     * The default lane 4 matches the base lane used by the lane helpers.
     */
    int myLane = 4;
    int laneCount = 6;
    boolean toBeRemoved = false;
    public boolean isInitialValue = false;
    private final String ergoID;
    private final String mapID;
    String username;

    public float lastKnownRelativeDistance;
    public double lastProjectedDistance;
    public float lastKnownSpeed;
    public long lastUpdated;
    public long lastProjected;
    public ArrayList<Float> lastDistances;
    private final boolean isPaceBoat;
    public int markerColor;
    private NameObserver nameObserver;
    private String nameBuf;
    private boolean oppositeDirection;

    public MapOpponentV2(String ergo, String cityname) {
        this(ergo, cityname, false);
    }

    public MapOpponentV2(String ergo, String cityname, boolean isPaceBoat) {
        this.ergoID = ergo;
        this.mapID = cityname;
        lastKnownRelativeDistance = 0;
        lastProjectedDistance = 0;
        lastKnownSpeed = 0;
        lastUpdated = 0;
        lastProjected = 0;
        lastDistances = new ArrayList<>();
        this.isPaceBoat = isPaceBoat;
        // Default marker drawable; setRessources can replace it later.
        markerColor = EasterEggs.useChristmasEasterEgg() ? R.drawable.arrow_red_christmas : R.drawable.arrow_red;
    }

    public void clearAveragedDistance() {
        lastDistances.clear();
    }

    /**
     * Appends the sample, drops the oldest once more than ten are held, and returns the mean of
     * the window; e.g. after feeding 1 through 11 the window holds 2..11 and the result is 6.5.
     * clearAveragedDistance restarts the window.
     */
    public float getAveragedDistance(float dist) {
        lastDistances.add(dist);
        if (lastDistances.size() > 10) {
            lastDistances.remove(0);
        }

        double sum = 0.0;
        // Summed in a double and cast back to float once, after the division.
        for (int i = 0, count = lastDistances.size(); i < count; i++) {
            sum += lastDistances.get(i);
        }

        return (float) (sum / lastDistances.size());
    }

    public String getUsername() {
        if (this.username != null) {
            // Display names are capped at their first ten characters, and a null name yields an
            // empty string.
            if (username.length() > 10) {
                try {
                    return username.substring(0, 10);
                } catch (Exception e) {
                }
            }
            return this.username;
        } else {
            return "";
        }
    }

    public void reloadName() {
        Timber.d("Reloading username! from %s to %s", getUsername(), nameBuf);
        // Null-aware comparison, so the observer fires only when the buffered name really differs,
        // including a switch from null to a name.
        if (username == null ? nameBuf != null : !username.equals(nameBuf)) {
            setUsername(nameBuf);
        }
    }

    /**
     * Stores the full name; truncation happens only when getUsername reads it.
     */
    public void setUsername(String name) {
        this.username = name;
        if (nameObserver != null) {
            nameObserver.onNameChanged(name);
        }
    }

    public void destroy() {
        Timber.w("Destroying %s.%s", MapOpponentV2.class.getSimpleName(), ergoID);
    }

    public void markAsRemoved() {
        Timber.d("Marking %s to be removed", getID());
        this.toBeRemoved = true;
    }

    public synchronized void updateDistance(Float value) {
        if (value == null) {
            Timber.e("Null value received!");
            return;
        }
        long now = System.currentTimeMillis();

        // lastUpdated is zero only before any distance was set, so the first report assumes a 2000
        // ms period.
        if (lastUpdated != 0) {
            updatePeriod = now - lastUpdated;
        } else {
            updatePeriod = 2000L;
        }
        // The period is floored at the map update period, so closely spaced reports cannot shrink
        // the divisor below it and inflate the speed.
        updatePeriod = Math.max(updatePeriod, MyMarker.FIREBASE_MAP_UPDATE_PERIOD);


        try {
            // Speed in distance units per second: e.g. going from 100 to 110 over 2500 ms, if that
            // is above the floor, gives 10 / 2.5 = 4.
            updateSpeed = ((value - lastKnownRelativeDistance) / (updatePeriod / 1000f));
        } catch (Exception e) {
            updateSpeed = ((value - lastKnownRelativeDistance) / (MyMarker.FIREBASE_MAP_UPDATE_PERIOD / 1000f));
        }

        lastKnownRelativeDistance = value;

        // Clears the flag set by setInitialDistance, so consumers can tell a seeded value from a
        // reported one.
        isInitialValue = false;
        lastUpdated = now;
        wasUpdated = true;
    }

    public synchronized void setInitialDistance(double dist) {
        // Seeds the distance without a speed and stamps the time, so the next updateDistance
        // measures its period from here.
        updateSpeed = 0;
        lastKnownRelativeDistance = (float) dist;
        lastUpdated = System.currentTimeMillis();
        isInitialValue = true;
    }

    @Override
    public String debug() {
        long delta = System.currentTimeMillis() - lastUpdated;

        return String.format("dPos= %.2f,update=%s ago", lastKnownRelativeDistance,
                MapInfoDebugAdapter.formatTimeWithUnit(delta));
    }

    @Override
    public String key() {
        // The debug key is the class simple name followed by the ergo id.
        return MapOpponentV2.class.getSimpleName() + ergoID;
    }

    public void addNameObserver(NameObserver observer) {
        // Only one observer is held; a later call replaces the earlier one.
        this.nameObserver = observer;

    }

    public String getID() {
        return this.ergoID;
    }

    public int getLane() {
        return this.myLane;
    }

    public String getMapID() {
        return this.mapID;
    }

    public boolean isOppositeDirection() {
        return this.oppositeDirection;
    }

    public boolean isPaceBoat() {
        return this.isPaceBoat;
    }

    public boolean isToBeRemoved() {
        return this.toBeRemoved;
    }

    public void removeObserver(NameObserver opponentMarker) {
        // Clears the single observer, whichever instance is passed.
        this.nameObserver = null;
    }

    public void setLane(int i, int laneCount) {
        this.myLane = i;
        this.laneCount = laneCount;
    }

    public void setNameBuf(String name) {
        this.nameBuf = name;

    }

    public void setOppositeDirection(boolean b) {
        this.oppositeDirection = b;
    }

    public void setRessources(int ressource) {
        markerColor = ressource;
    }

    public interface NameObserver {
        void onNameChanged(String name);
    }
}
