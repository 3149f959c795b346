/*
 * Frame target returned by drawMarkers: a fixed position and bearing, plus a position in meters
 * that can be set later.
 */
package de.zalnenia.frontend.activities.rowing.map.core;

public class MarkerInfo<LatLng> {
    private final LatLng targetPosition;
    private final float targetBearing;
    /**
     * Holds 0.0 until setPositionInMeters is called.
     */
    private double positionInMeters;

    public MarkerInfo(LatLng l, float bearing) {
        this.targetPosition = l;
        this.targetBearing = bearing;
    }

    public double getPositionInMeters() {
        return positionInMeters;
    }

    public float getTargetBearing() {
        return targetBearing;
    }

    public LatLng getTargetPosition() {
        return targetPosition;
    }

    public void setPositionInMeters(double pos) {
        this.positionInMeters = pos;
    }
}
