// Stand-in for the Mapbox Maps SDK's IconPitchAlignment (a symbol layer property value).
package com.mapbox.maps.extension.style.layers.properties.generated;

public enum IconPitchAlignment {
    MAP, VIEWPORT, AUTO
}
