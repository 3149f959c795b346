/*
 * Binds the generic Route to Google's LatLng type. Distance, interpolation and heading are
 * delegated to the Maps utility library's spherical geometry.
 */
package de.zalnenia.frontend.activities.rowing.map.google;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import de.zalnenia.frontend.activities.rowing.map.core.MapBearingException;
import de.zalnenia.frontend.activities.rowing.map.routes.Route;

public class GoogleRoute extends Route<LatLng> {
    public GoogleRoute(String polyline, float len, String description) {
        super(polyline, len, description);
    }

    @Override
    public LatLng createFrom(double lat, double lng) {
        // Encoded polyline coordinates are integers scaled by 1e5, so a decoded latitude value of
        // 5252000 becomes 52.52 degrees.
        return new LatLng(lat / 1E5, lng / 1E5);
    }

    @Override
    public double computeDistanceBetween(LatLng latLng, LatLng curr) {
        return SphericalUtil.computeDistanceBetween(latLng, curr);
    }

    @Override
    public LatLng interpolate(LatLng from, LatLng to, double fraction) {
        return SphericalUtil.interpolate(from, to, fraction);
    }

    @Override
    public float bearingBetweenTwoLatLang(LatLng currentPosition, LatLng nextPosition) throws MapBearingException {
        // A new helper is made for each call; it throws MapBearingException if either point is
        // null.
        return new GoogleMapsHelper().bearingBetweenTwoLatLang(currentPosition, nextPosition);
    }
}
