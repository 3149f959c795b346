// Stand-in for the Mapbox Maps SDK's CircleAnnotationManager (holds the map's circle annotations).
package com.mapbox.maps.plugin.annotation.generated;

import android.view.View;

import com.mapbox.maps.plugin.annotation.AnnotationManager;

import java.util.ArrayList;
import java.util.List;

public class CircleAnnotationManager extends AnnotationManager<CircleAnnotation> {
    public CircleAnnotationManager(View mapView) {
        super(mapView);
    }

    @Override
    protected long idOf(CircleAnnotation a) {
        return a.getId();
    }

    public CircleAnnotation create(CircleAnnotationOptions options) {
        return add(new CircleAnnotation(newId(), options));
    }

    public List<CircleAnnotation> create(List<CircleAnnotationOptions> options) {
        List<CircleAnnotation> out = new ArrayList<>();
        for (CircleAnnotationOptions o : options) out.add(create(o));
        return out;
    }
}
