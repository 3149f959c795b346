/*
 * Wraps a Google Maps Marker behind the generic MapMarker interface. Each setter and remove()
 * forwards to the wrapped marker, and each does nothing when that marker is null.
 */
package de.zalnenia.frontend.activities.rowing.map.google;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import de.zalnenia.frontend.activities.rowing.map.markers.MapMarker;

public class GoogleMapMarker extends MapMarker<Marker, LatLng, BitmapDescriptor> {
    public GoogleMapMarker(Marker marker) {
        super(marker);
    }

    @Override
    public void setPosition(LatLng position) {
        if(marker != null)
            marker.setPosition(position);
    }

    @Override
    public void setIcon(BitmapDescriptor icon) {
        if(marker != null)
            marker.setIcon(icon);
    }

    @Override
    public void setRotation(float rotation) {
        if(marker != null)
            marker.setRotation(rotation);
    }

    @Override
    public void setAnchor(float anchorU, float anchorV) {
        if(marker != null)
            marker.setAnchor(anchorU, anchorV);
    }

    @Override
    public void setVisible(boolean b) {
        if(marker != null)
            marker.setVisible(b);
    }

    @Override
    public void setZIndex(int zIndex) {
        // The int z-index is widened to the float that the SDK setter expects.
        if(marker != null)
            marker.setZIndex(zIndex);
    }

    @Override
    public void remove() {
        // This removes the marker from the map, but the wrapper keeps its reference.
        if(marker != null)
            marker.remove();
    }


}
