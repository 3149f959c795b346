package de.zalnenia.frontend.activities.rowing.map.google;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import de.zalnenia.frontend.activities.rowing.map.core.MapBearingException;
import de.zalnenia.frontend.activities.rowing.map.core.MapsHelper;

import timber.log.Timber;

/**
 * Helper that implements special maps functions.
 */
public class GoogleMapsHelper extends MapsHelper<LatLng> {

	/**
	 * Computes the bearing between two coordinates.
	 * @param currentPosition The current position on the track.
	 * @param nextPosition The next position on the track.
	 * @return The angle in which the coordinates are aligned.
	 * @throws MapBearingException if the track coordinates are null
	 */
	@Override
	public float bearingBetweenTwoLatLang(LatLng currentPosition, LatLng nextPosition)
			throws MapBearingException {
		// Both points are required; if either is null, this throws instead of returning a bearing.
		if(currentPosition == null || nextPosition == null) {
			Timber.d("null ptr in bearing between two points. One point is null!");
			throw new MapBearingException();
		}
		// The heading is in degrees clockwise from north, in the range -180 to 180.
		return (float) SphericalUtil.computeHeading(currentPosition,nextPosition);
	}
	@Override
	public LatLng computeOffset(LatLng origin, float offset, float bearing) {
		// offset is a distance in metres; bearing is in degrees clockwise from north.
		return SphericalUtil.computeOffset(origin, offset, bearing);
	}
}
