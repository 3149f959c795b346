/*
 * Builds the fixed-pace boat by passing every constructor argument unchanged to RelativePaceboat.
 * The only change is getType, which reports ABSOLUTE, so all position and drawing logic comes from
 * the parent class.
 */
package de.zalnenia.frontend.activities.rowing.map.markers;

import de.zalnenia.frontend.activities.rowing.map.core.ContinuousDataProvider;
import de.zalnenia.frontend.activities.rowing.map.core.MapExtension;
import de.zalnenia.frontend.activities.rowing.map.core.VisibilityProvider;
import de.zalnenia.frontend.activities.rowing.map.routes.DistanceTransformer;
import de.zalnenia.frontend.activities.rowing.map.routes.LaneHelper;

/**
 * The fixed-pace boat of an interval: a RelativePaceboat that reports the ABSOLUTE type.
 */
public class AbsolutePaceboat<LatLng, MAP, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MARKER, BitmapDescriptor>
        extends RelativePaceboat<LatLng, MAP, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MARKER, BitmapDescriptor> {

    public AbsolutePaceboat(ContinuousDataProvider dataProvider,
                            String name, MapExtension<MAP, LatLng, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MARKER, BitmapDescriptor> mMap,
                            DistanceTransformer<LatLng> mDataMorpher, LaneHelper help,
                            NavMarker.MarkerFactoryUser<BitmapDescriptor> mfu, VisibilityProvider<LatLng> mVisibilityProvider) {
        super(dataProvider, name, mMap, mDataMorpher, help, mfu, mVisibilityProvider);
    }

    @Override
    public AutoPaceBoatType getType() {
        // Code that checks the boat type sees this boat as ABSOLUTE, not as the relative kind of
        // its parent class.
        return AutoPaceBoatType.ABSOLUTE;
    }
}
