/*
 * Connects the generic map provider interface to a MapBoxFeature. Creating a view hands it to the
 * feature, which sets up annotation managers and starts loading the style. Initializing posts a
 * delayed call that gives the view's MapboxMap to the feature and then runs the caller's callback.
 * createMapView must run before initializeMap, because the feature keeps the view from the first
 * call and uses it once the map is reported ready.
 */
package de.zalnenia.frontend.activities.rowing.map.mapbox;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.mapbox.maps.MapView;

import de.zalnenia.frontend.activities.rowing.Rowing;
import de.zalnenia.frontend.activities.rowing.map.GenericMapProvider;
import de.zalnenia.frontend.activities.rowing.map.core.ErgoMapFeature;

import timber.log.Timber;

public class MapBoxProvider implements GenericMapProvider {

    /**
     * One feature per provider, created with the activity and exposed through getFeature.
     */
    private final MapBoxFeature feature;

    public MapBoxProvider(Rowing activity) {
        this.feature = new MapBoxFeature(activity);
        Timber.d("MapBoxProvider initialized with feature for activity=%s", activity);
    }

    @Override
    public View createMapView(Context context) {
        Timber.d("Creating MapView...");

        MapView mapView = new MapView(context);

        // The view is stored first because getInitializationOptions reads it to load the style.
        feature.setMapStyleView(mapView);
        // The returned options are not kept here; the call matters for loading the style and
        // setting up the ornament plugins on the view.
        feature.getInitializationOptions();

        Timber.i("MapView created and style applied");
        return mapView;
    }

    @Override
    public void initializeMap(View mapView, Runnable onMapReady) {
        // For any other view type it returns without running the callback, so the caller is never
        // notified.
        if (!(mapView instanceof MapView)) {
            Timber.e("initializeMap() failed: view is not a MapView");
            return;
        }

        Timber.d("Scheduling map initialization with 3500ms delay...");

        // Initialize the map after a short delay on the main thread
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            Timber.d("Initializing MapBoxFeature with MapboxMap");

            feature.onMapReady(((MapView) mapView).getMapboxMap());

            if (onMapReady != null) {
                Timber.d("Running onMapReady callback");
                onMapReady.run();
            } else {
                Timber.w("onMapReady callback is null");
            }

        }, 500);
    }

    @Override
    public ErgoMapFeature<?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?> getFeature() {
        return feature;
    }
}
