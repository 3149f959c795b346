// Stand-in for the Mapbox Maps SDK's MapOptions (map render options; none are needed here).
package com.mapbox.maps;

public final class MapOptions {
    private MapOptions() {
    }

    public static final class Builder {
        public MapOptions build() {
            return new MapOptions();
        }
    }
}
