// Stand-in for the Mapbox Maps SDK's PolylineAnnotationManager (holds the map's line annotations).
package com.mapbox.maps.plugin.annotation.generated;

import android.view.View;

import com.mapbox.maps.plugin.annotation.AnnotationManager;

public class PolylineAnnotationManager extends AnnotationManager<PolylineAnnotation> {
    public PolylineAnnotationManager(View mapView) {
        super(mapView);
    }

    @Override
    protected long idOf(PolylineAnnotation a) {
        return a.getId();
    }

    public PolylineAnnotation create(PolylineAnnotationOptions options) {
        return add(new PolylineAnnotation(newId(), options));
    }
}
