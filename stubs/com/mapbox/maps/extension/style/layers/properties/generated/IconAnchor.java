// Stand-in for the Mapbox Maps SDK's IconAnchor (a symbol layer property value).
package com.mapbox.maps.extension.style.layers.properties.generated;

public enum IconAnchor {
    CENTER, LEFT, RIGHT, TOP, BOTTOM, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
}
