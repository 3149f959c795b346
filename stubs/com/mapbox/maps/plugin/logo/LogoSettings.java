// Stand-in for the Mapbox Maps SDK's LogoSettings (where the logo sits).
package com.mapbox.maps.plugin.logo;

public class LogoSettings {
    private boolean enabled = true;
    /**
     * Position starts at 0 in this stub, while the Mapbox SDK's logo settings default to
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
