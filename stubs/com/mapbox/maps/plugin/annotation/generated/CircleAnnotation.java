// Stand-in for the Mapbox Maps SDK's CircleAnnotation (a circle on the map).
package com.mapbox.maps.plugin.annotation.generated;

import com.mapbox.geojson.Point;

public class CircleAnnotation {
    private final long id;
    private final CircleAnnotationOptions options;

    /**
     * Later with-calls on these options change this circle; Mapbox copies them at creation.
     */
    CircleAnnotation(long id, CircleAnnotationOptions options) {
        this.id = id;
        this.options = options;
    }

    public long getId() {
        return id;
    }

    public Point getPoint() {
        return options.getPoint();
    }

    public String getCircleColorString() {
        return options.getCircleColor();
    }

    public Double getCircleRadius() {
        return options.getCircleRadius();
    }

    public Double getCircleOpacity() {
        return options.getCircleOpacity();
    }
}
