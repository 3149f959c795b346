// Stand-in for the Mapbox Maps SDK's CameraAnimationsPlugin: an ease moves the camera to its end at once.
package com.mapbox.maps.plugin.animation;

import android.animation.Animator;

import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.MapboxMap;

public class CameraAnimationsPlugin {
    private final MapboxMap map;

    public CameraAnimationsPlugin(MapboxMap map) {
        this.map = map;
    }

    public void easeTo(CameraOptions cameraOptions, MapAnimationOptions animationOptions, Animator.AnimatorListener listener) {
        map.setCamera(cameraOptions);
    }
}
