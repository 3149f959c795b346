package de.zalnenia.frontend.activities.rowing.map.markers;

import de.zalnenia.frontend.activities.rowing.map.core.MarkerInfo;
import de.zalnenia.frontend.activities.rowing.map.routes.DistanceTransformer;

/**
 * A marker that the map feature moves along the route once per frame.
 */
public interface MovableMarker<LatLng> {
    MarkerInfo<LatLng> jumpToLocation(DistanceTransformer<LatLng> mMorpher);

    void destroy();

    void setPendingPosition(MarkerInfo<LatLng> markerInfo);

    MarkerInfo<LatLng> updatePosition();

    void setDistance(double newDistance);

    int getMarkerState();

    boolean isMyself();

    /**
     * @return true if the marker used this frame for extra work
     */
    boolean onAfterFrameRendered();
}
