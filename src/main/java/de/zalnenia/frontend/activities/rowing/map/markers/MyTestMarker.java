/*
 * Follows the local marker on a fixed lane. Registered as a MyMarker listener, it applies each
 * forwarded distance to itself and is placed with setLane(lane, 6).
 */
package de.zalnenia.frontend.activities.rowing.map.markers;

import de.zalnenia.frontend.activities.rowing.map.core.MapExtension;
import de.zalnenia.frontend.activities.rowing.map.core.VisibilityProvider;
import de.zalnenia.frontend.activities.rowing.map.routes.DistanceTransformer;

public class MyTestMarker <LAT_LNG, MAP, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MAP_MARKER, BitmapDescriptor>
extends NavMarker<LAT_LNG, MAP, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MAP_MARKER, BitmapDescriptor> implements MyMarker.MyMarkerCallbacks
{


	public MyTestMarker(String mName, MapExtension<MAP, LAT_LNG, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MAP_MARKER, BitmapDescriptor> map,
	                    DistanceTransformer<LAT_LNG> defaultVisualMorpher, int lane, MarkerFactoryUser<BitmapDescriptor> mMarkerFactoryUser
	,
	                    VisibilityProvider<LAT_LNG> provider) {
		super(mName, map, defaultVisualMorpher, true, mMarkerFactoryUser, provider);

		this.setLane(lane, 6);
	}




	/**
	 * MyMarker forwards only every tenth distance it receives, so this marker moves at that
	 * thinned rate through its own NavMarker setDistance.
	 */
	@Override
	public void onMyMarkerDistanceChanged(double distance) {
		setDistance(distance);
	}
}
