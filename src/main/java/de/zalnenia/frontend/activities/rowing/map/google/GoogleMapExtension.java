/*
 * Wraps a GoogleMap so the generic MapExtension can add shapes and markers, change map settings
 * and read the zoom. The constructor registers the instance as the map's camera-idle listener, so
 * each time the camera stops moving, the inherited listeners are notified through
 * tellAllListeners(). addMarker() translates the generic marker options into Google MarkerOptions
 * and wraps the result in GoogleMapMarker. The lifecycle methods forward to the Maps MapView when
 * mapViewInstance is one, and they log exceptions instead of throwing them.
 */
package de.zalnenia.frontend.activities.rowing.map.google;

import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import de.zalnenia.frontend.activities.rowing.map.core.MapExtension;
import de.zalnenia.frontend.activities.rowing.map.markers.MapMarker;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class GoogleMapExtension
        extends MapExtension<
        GoogleMap,
        LatLng,
        CircleOptions,
        MarkerOptions,
        PolylineOptions,
        Marker,
        BitmapDescriptor
        >
        implements GoogleMap.OnCameraIdleListener {

    /**
     * The helper is created here and handed to the base class together with the map.
     */
    public GoogleMapExtension(GoogleMap mapInstance) {
        super(mapInstance, new GoogleMapsHelper());
        // The map keeps only one idle listener, so a later setOnCameraIdleListener call on the
        // same map would stop these notifications.
        mapInstance.setOnCameraIdleListener(this);
    }

    @Override
    public void onCameraIdle() {
        // Runs after each camera movement ends, whether the user or code moved the camera.
        tellAllListeners();
    }


    @Override
    public void addAllCircles(List<CircleOptions> boundaries) {
        // The created circles are collected only in this local list.
        List<Circle> circles = new ArrayList<>();
        for (CircleOptions circle : boundaries) {
            // When get() returns null, each option is skipped silently, and an empty list does
            // nothing.
            if (get() != null)
                circles.add(get().addCircle(circle));
        }
    }

    @Override
    public void addAllMarkers(List<MarkerOptions> markers) {
        List<Marker> newMarkers = new ArrayList<>();
        // Skips markers the same way as addAllCircles when no map is available.
        for (MarkerOptions markerOptions : markers) {
            if (get() != null)
                newMarkers.add(get().addMarker(markerOptions));
        }
    }

    /**
     * Unlike the add-all methods, this and the setters below call get() without a null check, so
     * they require the map to be present.
     */
    @Override
    public void addPolyline(PolylineOptions polylineOptions) {
        get().addPolyline(polylineOptions);
    }

    @Override
    public void setMapType(int mapType) {
        get().setMapType(mapType);
    }

    @Override
    public void setIndoorEnabled(boolean val) {
        get().setIndoorEnabled(val);
    }

    @Override
    public void setBuildingsEnabled(boolean val) {
        get().setBuildingsEnabled(val);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        get().setPadding(left, top, right, bottom);
    }

    @Override
    public MapMarker<Marker, LatLng, BitmapDescriptor> addMarker(MapMarker.MapMarkerOptions<LatLng, BitmapDescriptor> options, GoogleMap mapInstance) {
        // Copies position, rotation, flat, the (u, v) anchor, icon and z-index; any other options
        // keep the Google defaults.
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(options.getPosition());
        markerOptions.rotation(options.getRotation());
        markerOptions.flat(options.isFlat());
        markerOptions.anchor(options.getU(), options.getV());
        markerOptions.icon(options.getIcon());
        markerOptions.zIndex(options.getZ());
        // Adds the marker to the passed mapInstance, not to get().
        return new GoogleMapMarker(mapInstance.addMarker(markerOptions));
    }

    @Override
    public void setOnMarkerClickListener(MapMarker.OnMarkerClickListener<Marker> listener) {
        get().setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The listener is captured when this method is called, so passing null makes every
                // click go to this branch.
                if (listener != null) {
                    return listener.onMarkerClick(marker);
                }
                // Returning true consumes the click, so with no listener the map's default
                // behaviour (centring and info window) is suppressed.
                return true;
            }
        });
    }


    @Override
    public float getZoom() {
        if (get() != null) {
            return get().getCameraPosition().zoom;
        } else {
            // Fallback zoom used when no map is available.
            return 15F;
        }
    }


    /**
     * MapView lifecycle forwarding
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The saved state bundle is passed through unchanged; other view types ignore every
        // lifecycle call.
        if (mapViewInstance instanceof MapView) {
            try {
                ((MapView) mapViewInstance).onCreate(savedInstanceState);
            } catch (Exception e) {
                // Exceptions are logged and not rethrown, so a failure here does not abort the
                // host's lifecycle; the same applies to each method below.
                Timber.e(e, "Error calling MapView.onCreate()");
            }
        }
    }

    @Override
    public void onStart() {
        // The MapView expects these calls forwarded from its host in matching order.
        if (mapViewInstance instanceof MapView) {
            try {
                ((MapView) mapViewInstance).onStart();
            } catch (Exception e) {
                Timber.e(e, "Error calling MapView.onStart()");
            }
        }
    }

    @Override
    public void onStop() {
        if (mapViewInstance instanceof MapView) {
            try {
                ((MapView) mapViewInstance).onStop();
            } catch (Exception e) {
                Timber.e(e, "Error calling MapView.onStop()");
            }
        }
    }

    @Override
    public void onPause() {
        // Forwarded only for a MapView, like the other lifecycle calls.
        if (mapViewInstance instanceof MapView) {
            try {
                ((MapView) mapViewInstance).onPause();
            } catch (Exception e) {
                Timber.e(e, "Error calling MapView.onPause()");
            }
        }
    }

    @Override
    public void onResume() {
        if (mapViewInstance instanceof MapView) {
            try {
                ((MapView) mapViewInstance).onResume();
            } catch (Exception e) {
                Timber.e(e, "Error calling MapView.onResume()");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Lets the MapView write its own state into the host's bundle.
        if (mapViewInstance instanceof MapView) {
            try {
                ((MapView) mapViewInstance).onSaveInstanceState(savedInstanceState);
            } catch (Exception e) {
                Timber.e(e, "Error calling MapView.onSaveInstanceState()");
            }
        }
    }

    @Override
    public void onLowMemory() {
        if (mapViewInstance instanceof MapView) {
            // Forwards the low-memory signal so the MapView can release resources.
            try {
                ((MapView) mapViewInstance).onLowMemory();
            } catch (Exception e) {
                Timber.e(e, "Error calling MapView.onLowMemory()");
            }
        }
    }

    @Override
    public void onDestroy() {
        if (mapViewInstance instanceof MapView) {
            // After this call the MapView should receive no further lifecycle calls.
            try {
                ((MapView) mapViewInstance).onDestroy();
            } catch (Exception e) {
                Timber.e(e, "Error calling MapView.onDestroy()");
            }
        }
    }

}
