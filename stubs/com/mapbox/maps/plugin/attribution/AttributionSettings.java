// Stand-in for the Mapbox Maps SDK's AttributionSettings (where the attribution sits).
package com.mapbox.maps.plugin.attribution;

public class AttributionSettings {
    private boolean enabled = true, clickable = true;
    /**
     * Position starts at 0 in this stub, while the Mapbox SDK's attribution settings default to
     * bottom-start gravity.
     */
    private int position;
    private float marginTop, marginRight;

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public float getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(float margin) {
        marginTop = margin;
    }

    public float getMarginRight() {
        return marginRight;
    }

    public void setMarginRight(float margin) {
        marginRight = margin;
    }
}
