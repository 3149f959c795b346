/*
 * Converts marker bitmaps into Google Maps BitmapDescriptor icons, the icon type that
 * MarkerFactory is parameterised with here.
 */
package de.zalnenia.frontend.activities.rowing.map.google;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import de.zalnenia.frontend.activities.rowing.map.markers.MarkerFactory;

public class GoogleMarkerFactory extends MarkerFactory<BitmapDescriptor> {
    public GoogleMarkerFactory(@NonNull Context context) {
        super(context);
    }

    @Override
    public BitmapDescriptor toIconFormat(@NonNull Bitmap btm) {
        return BitmapDescriptorFactory.fromBitmap(btm);
    }
}
