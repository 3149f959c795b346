// Stand-in for the Mapbox Maps SDK's PointAnnotationOptions (what a new icon annotation looks like).
package com.mapbox.maps.plugin.annotation.generated;

import android.graphics.Bitmap;

import com.mapbox.geojson.Point;
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor;

/**
 * Mapbox's options also offer withIconOffset, withIconOpacity, withTextField and a withIconImage
 * taking an image id string, none of which exist here.
 */
public class PointAnnotationOptions {
    private Point point;
    private Bitmap iconImageBitmap;
    private IconAnchor iconAnchor;
    private Double iconRotate;
    private Double iconSize;
    private Double symbolSortKey;

    public PointAnnotationOptions withPoint(Point point) {
        this.point = point;
        return this;
    }

    public PointAnnotationOptions withIconImage(Bitmap bitmap) {
        iconImageBitmap = bitmap;
        return this;
    }

    public PointAnnotationOptions withIconAnchor(IconAnchor anchor) {
        iconAnchor = anchor;
        return this;
    }

    public PointAnnotationOptions withIconRotate(double rotate) {
        iconRotate = rotate;
        return this;
    }

    public PointAnnotationOptions withIconSize(double size) {
        iconSize = size;
        return this;
    }

    public PointAnnotationOptions withSymbolSortKey(double key) {
        symbolSortKey = key;
        return this;
    }

    public Point getPoint() {
        return point;
    }

    public Bitmap getIconImageBitmap() {
        return iconImageBitmap;
    }

    public IconAnchor getIconAnchor() {
        return iconAnchor;
    }

    public Double getIconRotate() {
        return iconRotate;
    }

    public Double getIconSize() {
        return iconSize;
    }

    public Double getSymbolSortKey() {
        return symbolSortKey;
    }
}
