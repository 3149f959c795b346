/*
 * Connects a Google MapView to the app's generic map provider interface, backed by one
 * GoogleMapFeature per provider. createMapView builds the view from the feature's initialization
 * options. initializeMap then waits 500 ms on the main looper and requests the map asynchronously.
 * When the map arrives it goes to the feature, and the caller's callback runs only if the feature
 * actually set up its map.
 */
package de.zalnenia.frontend.activities.rowing.map.google;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;

import de.zalnenia.frontend.activities.rowing.Rowing;
import de.zalnenia.frontend.activities.rowing.map.GenericMapProvider;
import de.zalnenia.frontend.activities.rowing.map.core.ErgoMapFeature;

import timber.log.Timber;

public class GoogleMapProvider implements GenericMapProvider {

    /**
     * getFeature exposes this same instance, so callers and the map callbacks share its state.
     */
    private final GoogleMapFeature feature;

    public GoogleMapProvider(Rowing activity) {
        this.feature = new GoogleMapFeature(activity);
        Timber.d("GoogleMapProvider initialized with feature for activity=%s", activity);
    }

    @Override
    public View createMapView(Context context) {
        Timber.d("Creating Google MapView...");
        // Options are read once at creation, so the camera's start position is used only if it
        // already exists then.
        GoogleMapOptions options = feature.getInitializationOptions();
        MapView mapView = new MapView(context, options);
        // A MapView needs onCreate before use; null means no saved state is restored.
        mapView.onCreate(null);
        Timber.i("Google MapView created");
        return mapView;
    }

    @Override
    public void initializeMap(View mapView, Runnable onMapReady) {
        // For any other view type the map is never requested and onMapReady never runs.
        if (!(mapView instanceof MapView)) {
            Timber.e("initializeMap() failed: view is not a MapView");
            return;
        }

        Timber.d("Scheduling Google Map initialization with 500ms delay");

        // request the map after a 500 ms delay
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            ((MapView) mapView).getMapAsync(googleMap -> {
                Timber.d("Google Map is ready, initializing feature...");
                // The feature can return early without setting mMap when the activity has already
                // gone.
                feature.onMapReady(googleMap);

                // jump out early, the map is in an invalid state
                if(feature.mMap == null) {
                    Timber.w("Map initialization aborted \u2014 activity was destroyed before map was ready");
                    return;
                }

                if (onMapReady != null) {
                    Timber.d("Executing onMapReady callback");
                    onMapReady.run();
                } else {
                    Timber.w("onMapReady callback is null");
                }
            });
        }, 500); // 500 ms delay
    }

    @Override
    public ErgoMapFeature<?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?> getFeature() {
        return feature;
    }
}
