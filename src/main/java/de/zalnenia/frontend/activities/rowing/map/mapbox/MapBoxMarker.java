/*
 * Wraps one Mapbox point annotation as the app's generic map marker, applying position, rotation,
 * visibility, stacking order and icon changes to it. Each change mutates the held annotation and
 * is then pushed through the owning PointAnnotationManager with update, which makes it appear on
 * the map. isMyMarker and the name-sharing preference decide whether the icon is centred on its
 * point or anchored by its left side.
 */
package de.zalnenia.frontend.activities.rowing.map.mapbox;

import android.graphics.Bitmap;

import com.mapbox.geojson.Point;
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager;

import de.zalnenia.frontend.activities.rowing.map.core.MapPreferences;
import de.zalnenia.frontend.activities.rowing.map.markers.MapMarker;
import de.zalnenia.frontend.activities.rowing.map.markers.MapboxIcon;

import java.util.Arrays;

import timber.log.Timber;

public class MapBoxMarker extends MapMarker<PointAnnotation,
        Point,
        MapboxIcon> {

    /**
     * Horizontal pull-back in pixels applied when another rower's icon is anchored on its left
     * side.
     */
    private static final double ICON_RADIUS_PX = 45.0;

    private final PointAnnotationManager pManager;
    /**
     * True for the local user's own marker, which setIcon always centres.
     */
    private final boolean isMyMarker;

    public MapBoxMarker(PointAnnotation marker, PointAnnotationManager pointManagerOut, boolean isMyMarker) {
        super(marker);
        this.pManager = pointManagerOut;
        this.isMyMarker = isMyMarker;
    }

    @Override
    public void setAnchor(float u, float v) {
        if (marker == null) {
            Timber.w("setAnchor() called but marker is null");
            return;
        }
        marker.setIconAnchor(IconAnchor.CENTER);
        pManager.update(marker);
        Timber.v("Marker anchor set to CENTER for id=%s", marker.getId());
    }

    @Override
    public void setZIndex(int val) {
        if (marker == null) {
            Timber.w("setZIndex() called but marker is null");
            return;
        }
        // Stacking order is expressed as the symbol sort key, so z-index 5 becomes 5.0.
        marker.setSymbolSortKey((double) val);
        pManager.update(marker);
        Timber.d("Marker z-index updated: id=%s → %d", marker.getId(), val);
    }

    @Override
    public void setPosition(Point position) {
        if (marker == null) {
            Timber.w("setPosition() called but marker is null");
            return;
        }
        marker.setPoint(position);
        pManager.update(marker);
    }

    @Override
    public void setRotation(float rotation) {
        if (marker != null) {
            marker.setIconRotate((double) rotation);
            pManager.update(marker);
        }
    }

    @Override
    public void setVisible(boolean val) {
        if (marker == null) {
            Timber.w("setVisible() called but marker is null");
            return;
        }
        // Hidden through opacity 0 rather than deletion, so the annotation keeps its position and
        // can be shown again.
        marker.setIconOpacity(val ? 1.0 : 0.0);
        pManager.update(marker);
        Timber.v("Marker visibility changed: id=%s visible=%s", marker.getId(), val);
    }

    @Override
    public void remove() {
        if (marker == null || pManager == null) {
            Timber.w("remove() called but marker or manager is null");
            return;
        }
        // The annotation is deleted from the manager, but this wrapper keeps its reference to it.
        pManager.delete(marker);
        Timber.d("Marker removed: id=%s", marker.getId());
    }

    @Override
    public void setIcon(MapboxIcon mapboxIcon) {
        if (marker == null || mapboxIcon == null || pManager == null) {
            Timber.w("setIcon() skipped — null argument");
            return;
        }

        Bitmap bitmap = mapboxIcon.getBitmap();
        if (bitmap == null) {
            Timber.w("setIcon() failed — bitmap is null for id=%s", marker.getId());
            return;
        }

        // The preference is read on every call, so a change in name sharing takes effect on the
        // next setIcon.
        boolean showName = MapPreferences.isNameSharingEnabled();

        // Set name offset and anchor properly
        if (!isMyMarker && showName) {
            marker.setIconAnchor(IconAnchor.LEFT);
            marker.setIconOffset(Arrays.asList(-ICON_RADIUS_PX, 0.0));
        } else {
            marker.setIconAnchor(IconAnchor.CENTER);
            marker.setIconOffset(Arrays.asList(0.0, 0.0));
        }

        marker.setIconImageBitmap(bitmap);
        pManager.update(marker);
        Timber.d("Marker icon updated: id=%s", marker.getId());
    }

    /**
     * Shifts the icon right by half the current bitmap width plus 8 when names are shown; for
     * example, width 120 gives 68, and otherwise the offset resets to zero. The anchor is left as
     * setIcon last set it, so the visible result depends on that anchor.
     */
    public void updateOffset(boolean showName) {
        if (marker == null) {
            Timber.w("updateOffset() called but marker is null");
            return;
        }

        double offsetX = 0.0;
        double offsetY = 0.0;

        Bitmap bitmap = marker.getIconImageBitmap();

        if (bitmap != null && showName) {
            offsetX = (bitmap.getWidth() / 2.0) + 8.0;
            Timber.d("updateOffset(): Name enabled, bitmap width=%d, applying offsetX=%.2f",
                    bitmap.getWidth(), offsetX);
        } else {
            Timber.d("updateOffset(): Name disabled or bitmap null, offsetX=0");
        }

        marker.setIconOffset(Arrays.asList(offsetX, offsetY));
        pManager.update(marker);

        Timber.d("Marker offset updated for id=%s: offsetX=%.2f, offsetY=%.2f",
                marker.getId(), offsetX, offsetY);
    }
}
