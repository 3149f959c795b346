/*
 * Tells whether a position lies inside the map's visible region.
 */
package de.zalnenia.frontend.activities.rowing.map.core;

public interface VisibilityProvider<LatLng> {
    boolean isInVisibleRegion(LatLng p);
}
