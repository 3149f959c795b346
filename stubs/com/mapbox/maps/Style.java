// Stand-in for the Mapbox Maps SDK's Style: the loaded style's URI, its layers and the layer properties set on it.
package com.mapbox.maps;

import com.mapbox.bindgen.Value;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Style {
    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }

    private final String styleUri;
    private final List<StyleObjectInfo> layers = new ArrayList<>();
    private final Map<String, Map<String, Value>> layerProperties = new HashMap<>();

    Style(String styleUri) {
        this.styleUri = styleUri;
    }

    public String getStyleURI() {
        return styleUri;
    }

    /** The style's layers (none: the style document is not fetched on this machine). */
    public List<StyleObjectInfo> getStyleLayers() {
        return new ArrayList<>(layers);
    }

    public void setStyleLayerProperty(String layerId, String property, Value value) {
        Map<String, Value> p = layerProperties.get(layerId);
        if (p == null) {
            p = new HashMap<>();
            layerProperties.put(layerId, p);
        }
        p.put(property, value);
    }

    public Value getStyleLayerProperty(String layerId, String property) {
        Map<String, Value> p = layerProperties.get(layerId);
        return p == null ? null : p.get(property);
    }
}
