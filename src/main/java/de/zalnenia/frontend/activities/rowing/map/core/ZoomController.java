/*
 * Tracks the map camera's zoom and hands out the zoom to apply next. init registers the controller
 * as a camera-idle listener, and from then on each idle event copies the map's current zoom into
 * actualZooom. Callers queue explicit zoom requests with requestZoom. Each process call takes at
 * most one queued request and otherwise falls back to the last observed camera zoom.
 */
package de.zalnenia.frontend.activities.rowing.map.core;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import timber.log.Timber;

public class ZoomController<MAP, LatLng, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MARKER, BitmapDescriptor>
        implements MapCamera.OnCameraIdleListener

{
    private final static int MIN_ZOOM_LEVEL = 14;
    private final static int MAX_ZOOM_LEVEL = 16;

    MapExtension<MAP, LatLng, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MARKER, BitmapDescriptor> map;
    /**
     * Starting zoom returned by process and zoom until the first camera-idle event after init
     * replaces it.
     */
    float actualZooom = 15;

    protected interface ZoomControllerCallback extends MapPreferences.MapPreferenceSupport
    {
           MapCamera getCamera();
    }

    private final ZoomControllerCallback mCameraInterface;
    private final ArrayList<Float> lastCameraZooms = new ArrayList<>();

    /**
     * LinkedBlockingQueue is thread-safe, so requestZoom and process may run on different threads.
     */
    LinkedBlockingQueue<ZoomRequest> mTodos = new LinkedBlockingQueue<>();

    /**
     * A request carries either a zoom level or a map position. The position constructor leaves
     * zoom at 0 and the level constructor leaves mDatapoint null, which is how process tells the
     * two apart.
     */
    public class ZoomRequest
    {
        private LatLng mDatapoint;
        private int zoom;

        ZoomRequest(int z)
        {
            zoom = z;
        }
        ZoomRequest(LatLng data)
        {
            mDatapoint = data;
        }

    }

    public ZoomController(ZoomControllerCallback cameraCallback)
    {
        this.mCameraInterface = cameraCallback;
    }
    // ############################## INIT & SHUTDOWN ##########################################
    public void init(MapExtension<MAP, LatLng, CIRCLE_OPS, MARKER_OPS,POLY_OPS, MARKER, BitmapDescriptor> map)
    {
        map.addOnCameraIdleListener(this);

        this.map = map;

    }

    /**
     * Moving average over the last 50 values passed in; for example, a history of 14 and 16 yields
     * 15. The oldest value is dropped once the history grows past 50.
     */
    private float smmothZoom(float actualZooom) {
        lastCameraZooms.add(actualZooom);
        final int numberOfHistogramValues = 50;
        if (lastCameraZooms.size() > numberOfHistogramValues) {
            lastCameraZooms.remove(0);
        }

        float sum = 0;
        final int gListSize = lastCameraZooms.size();

        for (int i = 0; i < gListSize; i++) {
            sum = sum + lastCameraZooms.get(i);
        }
        return sum / lastCameraZooms.size();

    }

    // ################################ ZOOM LOGIC #############################################



    public float process(MarkerInfo markerInfo)
    {
        if(mTodos.isEmpty())
        {
            return actualZooom;
        }

        ZoomRequest req = mTodos.poll();

        // poll can still return null if another thread took the last request after the isEmpty
        // check, so the camera zoom stays the fallback.
        if(req != null)
        {
            if(req.mDatapoint != null)
            {
                Timber.d("Would return datapoint value, but it is not implemented");
                return 18;
            }
            else
            {
                return req.zoom;
            }
        }
        return actualZooom;

    }

    public float getInitialZoom()
    {
        return MapPreferences.getMapZoomLevel();
    }

    public void requestZoom(LatLng data)
    {
        mTodos.add(new ZoomRequest(data));
    }

    public void requestZoom(int zoom)
    {
        mTodos.add(new ZoomRequest(zoom));
    }

    @Override
    public void onCameraIdle()
    {
        // Idle events that arrive before init has stored the map are ignored.
        if(map == null) return;

        actualZooom = map.getZoom();
    }

    public float zoom()
    {
        return actualZooom;
    }
}
