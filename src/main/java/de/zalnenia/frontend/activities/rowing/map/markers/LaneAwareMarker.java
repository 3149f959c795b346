/*
 * Moves another boat's marker sideways into a lane while it is near the user's boat, and gives the
 * lane back when the marker goes away. Each process call first has the lane helper update the lane
 * from this boat's distance and the parent's usersDistance, and only then lets the parent compute
 * the marker info. destroy releases the lane before the parent's own teardown runs.
 */
package de.zalnenia.frontend.activities.rowing.map.markers;

import de.zalnenia.frontend.activities.rowing.map.core.MapExtension;
import de.zalnenia.frontend.activities.rowing.map.core.MarkerInfo;
import de.zalnenia.frontend.activities.rowing.map.core.VisibilityProvider;
import de.zalnenia.frontend.activities.rowing.map.routes.DistanceTransformer;
import de.zalnenia.frontend.activities.rowing.map.routes.LaneHelper;

/**
 * A marker of another boat: it starts in the base lane and moves aside through the LaneHelper
 * while it is near the user's boat.
 */
public class LaneAwareMarker<LatLng, MAP, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MARKER, BitmapDescriptor>
        extends NavMarker<LatLng, MAP, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MARKER, BitmapDescriptor> {

    /**
     * May be null; every use checks it, so without a helper the marker behaves like its parent.
     */
    private final LaneHelper laneHelper;

    public LaneAwareMarker(String name, MapExtension<MAP, LatLng, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MARKER, BitmapDescriptor> mMap,
                           DistanceTransformer<LatLng> mDataMorpher, LaneHelper laneHelper,
                           MarkerFactoryUser<BitmapDescriptor> factory, VisibilityProvider<LatLng> mVisibilityProvider) {
        super(name, mMap, mDataMorpher, true, factory, mVisibilityProvider);
        this.laneHelper = laneHelper;
    }

    @Override
    public MarkerInfo<LatLng> process(Double distance) {
        // A null distance skips the lane update but is still handed to the parent.
        if (distance != null && laneHelper != null) {
            laneHelper.updateLaneInfo(distance, usersDistance, distanceTransformer, this, name);
        }
        return super.process(distance);
    }

    @Override
    public void destroy() {
        if (laneHelper != null) {
            // Releases the lane this marker counted as occupied, read through getLane() while the
            // parent has not yet been torn down.
            laneHelper.decrementLaneOccupation(getLane());
        }
        super.destroy();
    }
}
