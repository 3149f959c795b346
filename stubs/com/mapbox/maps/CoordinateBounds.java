// Stand-in for the Mapbox Maps SDK's CoordinateBounds (a south-west/north-east box of coordinates).
package com.mapbox.maps;

import com.mapbox.geojson.Point;

public final class CoordinateBounds {
    private final Point southwest, northeast;

    public CoordinateBounds(Point southwest, Point northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public Point getSouthwest() {
        return southwest;
    }

    public Point getNortheast() {
        return northeast;
    }

    public boolean contains(Point p, boolean wrappedCoordinates) {
        double lng = p.longitude(), lat = p.latitude();
        if (lat < southwest.latitude() || lat > northeast.latitude()) return false;
        if (southwest.longitude() <= northeast.longitude()) return lng >= southwest.longitude() && lng <= northeast.longitude();
        return lng >= southwest.longitude() || lng <= northeast.longitude();
    }
}
