// Stand-in for the Mapbox Maps SDK's IconRotationAlignment (a symbol layer property value).
package com.mapbox.maps.extension.style.layers.properties.generated;

public enum IconRotationAlignment {
    MAP, VIEWPORT, AUTO
}
