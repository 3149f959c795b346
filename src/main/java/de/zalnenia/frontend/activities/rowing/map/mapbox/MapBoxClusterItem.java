/*
 * Holds one Mapbox point for clustering, fixed at construction and returned unchanged by getPoint.
 */
package de.zalnenia.frontend.activities.rowing.map.mapbox;

import com.mapbox.geojson.Point;

public class MapBoxClusterItem {

    private final Point point;

    public MapBoxClusterItem(Point latlng) {
        this.point = latlng;
    }

    public Point getPoint() {
        return point;
    }
}
