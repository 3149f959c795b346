// Stand-in for the Mapbox Maps SDK's CompassPlugin (shown or not).
package com.mapbox.maps.plugin.compass;

public class CompassPlugin {
    private boolean enabled = true;

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
