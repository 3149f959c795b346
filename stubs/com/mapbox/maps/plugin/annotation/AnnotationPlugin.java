// Stand-in for the Mapbox Maps SDK's AnnotationPlugin: creates the annotation managers of one MapView.
package com.mapbox.maps.plugin.annotation;

import android.view.View;

import com.mapbox.maps.plugin.annotation.generated.CircleAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager;

import java.util.ArrayList;
import java.util.List;

public class AnnotationPlugin {
    private final View mapView;
    private final List<AnnotationManager<?>> managers = new ArrayList<>();

    public AnnotationPlugin(View mapView) {
        this.mapView = mapView;
    }

    /**
     * The config is ignored here, while the Mapbox SDK uses it to place the manager's layer and
     * source.
     */
    public AnnotationManager<?> createAnnotationManager(AnnotationType type, AnnotationConfig config) {
        AnnotationManager<?> m;
        switch (type) {
            case PointAnnotation:
                m = new PointAnnotationManager(mapView);
                break;
            case CircleAnnotation:
                m = new CircleAnnotationManager(mapView);
                break;
            default:
                m = new PolylineAnnotationManager(mapView);
        }
        synchronized (managers) {
            managers.add(m);
        }
        return m;
    }

    public List<AnnotationManager<?>> getManagers() {
        synchronized (managers) {
            return new ArrayList<>(managers);
        }
    }
}
