package de.zalnenia.frontend.activities.rowing.map.markers;

import android.graphics.Bitmap;

/**
 * Icon format of the Mapbox markers: the plain bitmap.
 */
public class MapboxIcon {
    private final Bitmap bitmap;

    public MapboxIcon(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
