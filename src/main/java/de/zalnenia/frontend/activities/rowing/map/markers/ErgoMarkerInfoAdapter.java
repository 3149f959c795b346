package de.zalnenia.frontend.activities.rowing.map.markers;

import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Info window of the map markers: none, so a tapped marker shows no bubble.
 */
public class ErgoMarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {
    public ErgoMarkerInfoAdapter(LayoutInflater inflater) {
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
