// Stand-in for the Mapbox Maps SDK's CircleAnnotationOptions (what a new circle annotation looks like).
package com.mapbox.maps.plugin.annotation.generated;

import com.mapbox.geojson.Point;

/**
 * Only six properties exist here; Mapbox's options also have, for example, withCircleBlur,
 * withCircleStrokeColor and withCircleStrokeWidth.
 */
public class CircleAnnotationOptions {
    private Point point;
    private String circleColor;
    private Double circleRadius, circleOpacity, circleStrokeOpacity, circleSortKey;

    public CircleAnnotationOptions withPoint(Point point) {
        this.point = point;
        return this;
    }

    public CircleAnnotationOptions withCircleColor(String color) {
        circleColor = color;
        return this;
    }

    public CircleAnnotationOptions withCircleRadius(double radius) {
        circleRadius = radius;
        return this;
    }

    public CircleAnnotationOptions withCircleOpacity(double opacity) {
        circleOpacity = opacity;
        return this;
    }

    public CircleAnnotationOptions withCircleStrokeOpacity(double opacity) {
        circleStrokeOpacity = opacity;
        return this;
    }

    public CircleAnnotationOptions withCircleSortKey(double key) {
        circleSortKey = key;
        return this;
    }

    public Point getPoint() {
        return point;
    }

    public String getCircleColor() {
        return circleColor;
    }

    public Double getCircleRadius() {
        return circleRadius;
    }

    public Double getCircleOpacity() {
        return circleOpacity;
    }

    public Double getCircleStrokeOpacity() {
        return circleStrokeOpacity;
    }

    public Double getCircleSortKey() {
        return circleSortKey;
    }
}
