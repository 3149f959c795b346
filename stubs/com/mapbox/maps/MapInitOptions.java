// Stand-in for the Mapbox Maps SDK's MapInitOptions (context, map options and start camera of a map).
package com.mapbox.maps;

import android.content.Context;

public class MapInitOptions {
    private final Context context;
    private final MapOptions mapOptions;
    private CameraOptions cameraOptions;

    public MapInitOptions(Context context, MapOptions mapOptions) {
        this.context = context;
        this.mapOptions = mapOptions;
    }

    public Context getContext() {
        return context;
    }

    public MapOptions getMapOptions() {
        return mapOptions;
    }

    public CameraOptions getCameraOptions() {
        return cameraOptions;
    }

    public void setCameraOptions(CameraOptions cameraOptions) {
        this.cameraOptions = cameraOptions;
    }
}
