// Stand-in for the Mapbox Maps SDK's AnnotationType (which kind of annotation manager to create).
package com.mapbox.maps.plugin.annotation;

public enum AnnotationType {
    PointAnnotation, CircleAnnotation, PolylineAnnotation
}
