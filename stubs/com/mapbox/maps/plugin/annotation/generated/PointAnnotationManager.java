// Stand-in for the Mapbox Maps SDK's PointAnnotationManager (holds the map's icon annotations).
package com.mapbox.maps.plugin.annotation.generated;

import android.view.View;

import com.mapbox.maps.extension.style.layers.properties.generated.IconPitchAlignment;
import com.mapbox.maps.extension.style.layers.properties.generated.IconRotationAlignment;
import com.mapbox.maps.plugin.annotation.AnnotationManager;

import java.util.ArrayList;
import java.util.List;

public class PointAnnotationManager extends AnnotationManager<PointAnnotation> {
    private IconPitchAlignment iconPitchAlignment;
    private IconRotationAlignment iconRotationAlignment;

    public PointAnnotationManager(View mapView) {
        super(mapView);
    }

    @Override
    protected long idOf(PointAnnotation a) {
        return a.getId();
    }

    public PointAnnotation create(PointAnnotationOptions options) {
        return add(new PointAnnotation(newId(), options));
    }

    public List<PointAnnotation> create(List<PointAnnotationOptions> options) {
        List<PointAnnotation> out = new ArrayList<>();
        for (PointAnnotationOptions o : options) out.add(create(o));
        return out;
    }

    public IconPitchAlignment getIconPitchAlignment() {
        return iconPitchAlignment;
    }

    /**
     * Only stored here; the Mapbox SDK applies it to the manager's symbol layer.
     */
    public void setIconPitchAlignment(IconPitchAlignment value) {
        iconPitchAlignment = value;
    }

    public IconRotationAlignment getIconRotationAlignment() {
        return iconRotationAlignment;
    }

    public void setIconRotationAlignment(IconRotationAlignment value) {
        iconRotationAlignment = value;
    }
}
