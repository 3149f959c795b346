/*
 * Turns one LatLng into a ClusterItem for the maps clustering library. The title, snippet and
 * z-index are all returned as null, so the item carries only its position.
 */
package de.zalnenia.frontend.activities.rowing.map.google;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * Wraps one point, fixed at construction.
 */
public class GoogleMapClusterItem implements ClusterItem {

    /**
     * Never reassigned, so the point a marker is clustered at stays the same.
     */
    private final LatLng position;

    public GoogleMapClusterItem(LatLng latlng) {
        this.position = latlng;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSnippet() {
        return null;
    }

    @Override
    public Float getZIndex() {
        return null;
    }
}
