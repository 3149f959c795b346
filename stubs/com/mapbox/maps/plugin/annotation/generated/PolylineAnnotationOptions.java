// Stand-in for the Mapbox Maps SDK's PolylineAnnotationOptions (what a new line annotation looks like).
package com.mapbox.maps.plugin.annotation.generated;

import com.mapbox.geojson.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * Mapbox's options also set line join, blur, gap width, offset and pattern; only points, color,
 * width, opacity and sort key exist here.
 */
public class PolylineAnnotationOptions {
    private List<Point> points = new ArrayList<>();
    private String lineColor;
    private Double lineWidth, lineOpacity, lineSortKey;

    public PolylineAnnotationOptions withPoints(List<Point> points) {
        this.points = new ArrayList<>(points);
        return this;
    }

    public PolylineAnnotationOptions withLineColor(String color) {
        lineColor = color;
        return this;
    }

    public PolylineAnnotationOptions withLineWidth(double width) {
        lineWidth = width;
        return this;
    }

    public PolylineAnnotationOptions withLineOpacity(double opacity) {
        lineOpacity = opacity;
        return this;
    }

    public PolylineAnnotationOptions withLineSortKey(double key) {
        lineSortKey = key;
        return this;
    }

    public List<Point> getPoints() {
        return points;
    }

    public String getLineColor() {
        return lineColor;
    }

    public Double getLineWidth() {
        return lineWidth;
    }

    public Double getLineOpacity() {
        return lineOpacity;
    }

    public Double getLineSortKey() {
        return lineSortKey;
    }
}
