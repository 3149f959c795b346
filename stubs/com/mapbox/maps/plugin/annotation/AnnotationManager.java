// Stand-in for the Mapbox Maps SDK's annotation managers: they hold their annotations by id and redraw the map on change.
package com.mapbox.maps.plugin.annotation;

import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class AnnotationManager<A> {
    private static long nextId;
    private final Map<Long, A> annotations = new LinkedHashMap<>();
    private final View mapView;

    protected AnnotationManager(View mapView) {
        this.mapView = mapView;
    }

    protected static synchronized long newId() {
        return nextId++;
    }

    protected abstract long idOf(A annotation);

    protected A add(A annotation) {
        synchronized (annotations) {
            annotations.put(idOf(annotation), annotation);
        }
        mapView.postInvalidate();
        return annotation;
    }

    public void update(A annotation) {
        synchronized (annotations) {
            if (annotations.containsKey(idOf(annotation))) annotations.put(idOf(annotation), annotation);
        }
        mapView.postInvalidate();
    }

    public void delete(A annotation) {
        synchronized (annotations) {
            annotations.remove(idOf(annotation));
        }
        mapView.postInvalidate();
    }

    public void deleteAll() {
        synchronized (annotations) {
            annotations.clear();
        }
        mapView.postInvalidate();
    }

    public List<A> getAnnotations() {
        synchronized (annotations) {
            return new ArrayList<>(annotations.values());
        }
    }
}
