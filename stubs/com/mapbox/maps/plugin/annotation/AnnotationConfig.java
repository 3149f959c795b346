// Stand-in for the Mapbox Maps SDK's AnnotationConfig (where an annotation manager's layer goes; defaults only).
package com.mapbox.maps.plugin.annotation;

public class AnnotationConfig {
    public AnnotationConfig() {
    }
}
