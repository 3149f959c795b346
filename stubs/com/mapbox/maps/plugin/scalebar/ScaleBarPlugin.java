// Stand-in for the Mapbox Maps SDK's ScaleBarPlugin (shown or not).
package com.mapbox.maps.plugin.scalebar;

public class ScaleBarPlugin {
    private boolean enabled = true;

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
