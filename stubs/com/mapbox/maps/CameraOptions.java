// Stand-in for the Mapbox Maps SDK's CameraOptions (a camera change: only the fields that were set).
package com.mapbox.maps;

import com.mapbox.geojson.Point;

/**
 * This stub has no anchor, which the SDK's CameraOptions and its builder carry besides center,
 * padding, zoom, bearing and pitch.
 */
public final class CameraOptions {
    private final Point center;
    private final EdgeInsets padding;
    private final Double zoom, bearing, pitch;

    private CameraOptions(Builder b) {
        center = b.center;
        padding = b.padding;
        zoom = b.zoom;
        bearing = b.bearing;
        pitch = b.pitch;
    }

    public Point getCenter() {
        return center;
    }

    public EdgeInsets getPadding() {
        return padding;
    }

    public Double getZoom() {
        return zoom;
    }

    public Double getBearing() {
        return bearing;
    }

    public Double getPitch() {
        return pitch;
    }

    public static final class Builder {
        private Point center;
        private EdgeInsets padding;
        private Double zoom, bearing, pitch;

        public Builder center(Point center) {
            this.center = center;
            return this;
        }

        public Builder padding(EdgeInsets padding) {
            this.padding = padding;
            return this;
        }

        public Builder zoom(Double zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder bearing(Double bearing) {
            this.bearing = bearing;
            return this;
        }

        public Builder pitch(Double pitch) {
            this.pitch = pitch;
            return this;
        }

        public CameraOptions build() {
            return new CameraOptions(this);
        }
    }
}
