// Stand-in for the Mapbox Maps SDK's PointAnnotation (an icon on the map: point, bitmap, anchor, offset, rotation, opacity).
package com.mapbox.maps.plugin.annotation.generated;

import android.graphics.Bitmap;

import com.mapbox.geojson.Point;
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor;

import java.util.List;

public class PointAnnotation {
    private final long id;
    private Point point;
    private Bitmap iconImageBitmap;
    private IconAnchor iconAnchor;
    private List<Double> iconOffset;
    private Double iconOpacity;
    private Double iconRotate;
    private Double iconSize;
    private Double symbolSortKey;

    /**
     * iconOffset and iconOpacity start null, since these options carry neither; Mapbox's
     * PointAnnotationOptions has withIconOffset and withIconOpacity, so there they can be set at
     * creation.
     */
    PointAnnotation(long id, PointAnnotationOptions o) {
        this.id = id;
        point = o.getPoint();
        iconImageBitmap = o.getIconImageBitmap();
        iconAnchor = o.getIconAnchor();
        iconRotate = o.getIconRotate();
        iconSize = o.getIconSize();
        symbolSortKey = o.getSymbolSortKey();
    }

    public long getId() {
        return id;
    }

    public Point getPoint() {
        return point;
    }

    public void setPoint(Point point) {
        this.point = point;
    }

    public Bitmap getIconImageBitmap() {
        return iconImageBitmap;
    }

    public void setIconImageBitmap(Bitmap bitmap) {
        iconImageBitmap = bitmap;
    }

    public IconAnchor getIconAnchor() {
        return iconAnchor;
    }

    public void setIconAnchor(IconAnchor anchor) {
        iconAnchor = anchor;
    }

    public List<Double> getIconOffset() {
        return iconOffset;
    }

    public void setIconOffset(List<Double> offset) {
        iconOffset = offset;
    }

    public Double getIconOpacity() {
        return iconOpacity;
    }

    public void setIconOpacity(Double opacity) {
        iconOpacity = opacity;
    }

    public Double getIconRotate() {
        return iconRotate;
    }

    public void setIconRotate(Double rotate) {
        iconRotate = rotate;
    }

    /**
     * There is no setIconSize here, unlike Mapbox's PointAnnotation.
     */
    public Double getIconSize() {
        return iconSize;
    }

    public Double getSymbolSortKey() {
        return symbolSortKey;
    }

    public void setSymbolSortKey(Double key) {
        symbolSortKey = key;
    }
}
