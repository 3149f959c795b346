// Stand-in for the Mapbox Maps SDK's PolylineAnnotation (a line on the map).
package com.mapbox.maps.plugin.annotation.generated;

import com.mapbox.geojson.Point;

import java.util.List;

public class PolylineAnnotation {
    private final long id;
    private final PolylineAnnotationOptions options;

    /**
     * Later with-calls on these options change this line; Mapbox copies them at creation.
     */
    PolylineAnnotation(long id, PolylineAnnotationOptions options) {
        this.id = id;
        this.options = options;
    }

    public long getId() {
        return id;
    }

    public List<Point> getPoints() {
        return options.getPoints();
    }

    public String getLineColorString() {
        return options.getLineColor();
    }

    public Double getLineWidth() {
        return options.getLineWidth();
    }

    public Double getLineOpacity() {
        return options.getLineOpacity();
    }
}
