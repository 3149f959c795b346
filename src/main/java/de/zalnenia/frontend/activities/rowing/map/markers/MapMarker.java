/*
 * Wraps a map library's native marker behind one abstract set of setters for position, icon,
 * rotation, anchor, visibility and z order, plus remove, which each map implementation supplies.
 * The nested options class gathers the values a map extension reads when it creates a marker, and
 * the click listener is typed on the native marker.
 */
package de.zalnenia.frontend.activities.rowing.map.markers;

/**
 * A marker on one of the maps, wrapping the map's own marker type.
 */
public abstract class MapMarker<MARKER, LatLng, BitmapDescriptor> {
    /**
     * The native marker that the subclasses' setters act on.
     */
    protected MARKER marker;

    public MapMarker(MARKER marker) {
        this.marker = marker;
    }

    public abstract void setPosition(LatLng position);

    public abstract void setIcon(BitmapDescriptor icon);

    public abstract void setRotation(float rotation);

    public abstract void setAnchor(float anchorU, float anchorV);

    public abstract void setVisible(boolean visible);

    public abstract void setZIndex(int zIndex);

    public abstract void remove();

    public interface OnMarkerClickListener<MARKER> {
        boolean onMarkerClick(MARKER marker);
    }

    /**
     * What a map extension needs to add a marker.
     */
    public static class MapMarkerOptions<LatLng, BitmapDescriptor> {
        private LatLng position;
        private float rotation;
        private boolean flat;
        /**
         * The anchor starts at (0.5, 0.5) and changes only through setAnchor, which always sets
         * both values together.
         */
        private float u = 0.5f;
        private float v = 0.5f;
        private BitmapDescriptor icon;
        /**
         * Only a getter exists for z, so options built through this class alone keep the float
         * default 0.
         */
        private float z;
        /**
         * Only stored and read back here; the map extension that reads the options decides what it
         * changes.
         */
        private boolean myMarker;

        public LatLng getPosition() {
            return position;
        }

        public void setPosition(LatLng position) {
            this.position = position;
        }

        public float getRotation() {
            return rotation;
        }

        public void setRotation(float rotation) {
            this.rotation = rotation;
        }

        public boolean isFlat() {
            return flat;
        }

        public void setFlat(boolean flat) {
            this.flat = flat;
        }

        public void setAnchor(float u, float v) {
            this.u = u;
            this.v = v;
        }

        public float getU() {
            return u;
        }

        public float getV() {
            return v;
        }

        public BitmapDescriptor getIcon() {
            return icon;
        }

        public void setIcon(BitmapDescriptor icon) {
            this.icon = icon;
        }

        public float getZ() {
            return z;
        }

        public boolean isMyMarker() {
            return myMarker;
        }

        public void setMyMarker(boolean myMarker) {
            this.myMarker = myMarker;
        }
    }
}
