/*
 * Geometry operations for a generic position type: the bearing between two positions, which may
 * fail, and offsetting a position along a heading.
 */
package de.zalnenia.frontend.activities.rowing.map.core;

public abstract class MapsHelper<LatLng> {
    public abstract float bearingBetweenTwoLatLang(LatLng oppenent, LatLng myPosition) throws MapBearingException;

    public abstract LatLng computeOffset(LatLng moveTo, float v, float heading);
}
