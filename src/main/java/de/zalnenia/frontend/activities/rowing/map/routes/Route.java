package de.zalnenia.frontend.activities.rowing.map.routes;

import de.zalnenia.frontend.activities.rowing.map.core.MapBearingException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

/**
 * Route along an encoded polyline that maps a rowed distance to a position and a bearing.
 * When the distance exceeds the track length, the route is rowed back and forth.
 */
public abstract class Route<LAT_LNG> implements DistanceTransformer<LAT_LNG> {

    private final List<LAT_LNG> mRoute;
    private final String title;
    private final float length;
    private final List<Double> mCumulativeDistances;

    /**
     * If the polyline cannot be decoded, the Berlin polyline is used instead, but the given title
     * and track length are still kept.
     */
    public Route(String polyline, float trackLength, String title){
        this.length = trackLength;
        List<LAT_LNG> decoded = decodePoly(polyline);
        this.mRoute = decoded == null ? decodePoly(RouteHelper.berlinPolyline) : decoded;
        this.title = title;
        // Must run after mRoute is assigned. It calls the abstract computeDistanceBetween from
        // this constructor, so a subclass override runs before that subclass's own fields are
        // initialized.
        mCumulativeDistances = precomputeDistances();
    }

    /**
     * Entry i is the distance from the start to point i, so the list lines up index for index with
     * mRoute. With non-negative segment lengths it is sorted, as binarySearch requires. Example:
     * segments of 100 and 50 m give [0, 100, 150].
     */
    private List<Double> precomputeDistances() {
        List<Double> distances = new ArrayList<>();
        if (mRoute == null || mRoute.isEmpty()) return distances;

        double currentDist = 0.0;
        distances.add(0.0); // Start point is 0 distance

        for (int i = 0; i < mRoute.size() - 1; i++) {
            double d = computeDistanceBetween(mRoute.get(i), mRoute.get(i + 1));
            currentDist += d;
            distances.add(currentDist);
        }
        return distances;
    }

    public abstract LAT_LNG createFrom(double lat, double lng);
    public abstract double computeDistanceBetween(LAT_LNG departure, LAT_LNG arrival);

    public List<LAT_LNG> getPolyline(){
        return mRoute;
    }

    /**
     * provide a title of the route
     * @return title
     */
    public  String getTitle(){
        return title;
    }

    /**
     * @return the nominal track length in meters
     */
    public float getTrackLength() {
        return length;
    }
    /**
     * Measured sum of all segments, which can differ from the nominal length. The nominal length
     * is used only when there are no points.
     */
    public double getExactTrackLength(){
        if (mCumulativeDistances == null || mCumulativeDistances.isEmpty()) return length;
        return mCumulativeDistances.get(mCumulativeDistances.size() - 1);
    }

    /**
     * decodes an encoded polyline into its points
     * @param encoded encoded polyline
     * @return the points, or null if the polyline is malformed
     */
    public List<LAT_LNG> decodePoly(String encoded) {
        List<LAT_LNG> poly = new ArrayList<>();
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;

        try {
            while (index < len) {
                int b, shift = 0, result = 0;
                do {
                    // Each character minus 63 is a 5-bit chunk, least significant first; bit 0x20
                    // set means another chunk follows.
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // The low bit marks a negative value: result 4 decodes to 2, result 3 decodes to
                // ~1 = -2.
                int dlat = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
                // Values are deltas, so lat and lng accumulate from the previous point.
                lat += dlat;

                shift = 0;
                result = 0;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                int dlng = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
                lng += dlng;

                // createFrom receives the accumulated integers unscaled.
                LAT_LNG p = createFrom(lat, lng);
                poly.add(p);
            }
        }
        catch (IndexOutOfBoundsException e){
            Timber.e(e);
            return null;
        }
        return poly;
    }

    /**
     * An even number of full lengths means rowing forward, an odd number means rowing back. With
     * length 1000: 2500 gives 500, 1500 gives 1000 - 500 = 500. Exactly 1000 is left at the end.
     */
    private double distanceUpDownTransformation(double distIn){
        double exactTrackLength = getExactTrackLength();
        if(distIn > exactTrackLength){
            if(Math.floor(distIn/exactTrackLength) % 2 == 0){
                distIn %= exactTrackLength;

            }else {
                distIn = exactTrackLength - (distIn % exactTrackLength);
            }
        }
        return distIn;
    }

    /**
     * fallback version of getting interpolated location
     * without using a sorted distance cache
     */
    private LAT_LNG getLatLngFromDistanceFallback(double distIn) {
        double cumulative = 0.0;
        double lastSegmentLength = 0.0;
        int idx = 0;

        distIn = Math.max(0, distIn);
        distIn = distanceUpDownTransformation(distIn);

        // Linear walk that stops once the summed length passes distIn. The target then lies on the
        // segment from idx - 1 to idx.
        for (; cumulative <= distIn && idx < mRoute.size() - 1; idx++) {
            lastSegmentLength = computeDistanceBetween(mRoute.get(idx), mRoute.get(idx + 1));
            cumulative += lastSegmentLength;
        }
        if (idx < mRoute.size()) {
            LAT_LNG from = mRoute.get(Math.max(idx - 1, 0));
            LAT_LNG to = mRoute.get(idx);
            return interpolate(from, to, (distIn - (cumulative - lastSegmentLength)) / computeDistanceBetween(from, to));
        } else {
            return null;
        }
    }

    @Override
    public LAT_LNG getLatLngFromDistance(double distIn) {
        // With fewer than two points there is nothing to interpolate, so the single point or null
        // is returned.
        if (mRoute == null || mRoute.size() < 2) return (mRoute != null && !mRoute.isEmpty()) ? mRoute.get(0) : null;

        // Ensure non-negative and handle up-down mirroring
        double dist = Math.max(0, distIn);
        double trackedDist = distanceUpDownTransformation(dist);

        // The mirrored distance is always within 0 to the exact length, so the insertion point
        // names the segment end.
        int index = Collections.binarySearch(mCumulativeDistances, trackedDist);

        try {
            if (index >= 0) {
                // Exact hit on a waypoint
                return mRoute.get(index);
            } else {
                // index = -(insertion point) - 1. We want the insertion point.
                index = -index - 1;

                if(index >= mRoute.size()) {
                    // At the end of the track
                    return mRoute.get(mRoute.size() - 1);
                } else if (index == 0) {
                    return mRoute.get(0);
                }

                LAT_LNG p1 = mRoute.get(index - 1);
                LAT_LNG p2 = mRoute.get(index);

                double d1 = mCumulativeDistances.get(index - 1);
                double d2 = mCumulativeDistances.get(index);
                double segDist = d2 - d1;

                // Duplicate consecutive points give a zero-length segment; returning early avoids
                // dividing by zero.
                if (segDist <= 0) return p1;

                double fraction = (trackedDist - d1) / segDist;
                return interpolate(p1, p2, fraction);
            }
        } catch (Exception e) {
            Timber.e(e, "Failed to compute route with new algorithm... starting fallback");
            // Passes the clamped but unmirrored distance, since the fallback mirrors it itself.
            return getLatLngFromDistanceFallback(dist);
        }
    }

    /**
     * abstract function that you need to implement to interpolate a position between two known points
     * @param departure start point
     * @param arrival end point
     * @param ratio 0.0 - 1.0 - determines position relative to departure, arrival
     * @return the interpolated position
     */
    public abstract LAT_LNG interpolate(LAT_LNG departure, LAT_LNG arrival, double ratio);

    /**
     * Defines how the calculation should happen to compute a bearing in degree from latlang1 to latlang2
     *
     * @param latlang1 start point
     * @param latlang2 end point
     * @return bearing in degree
     */
    public abstract float bearingBetweenTwoLatLang(LAT_LNG latlang1, LAT_LNG latlang2) throws MapBearingException;

    /**
     * Returned whenever no bearing can be computed. It starts at 0 and is updated on every
     * successful call.
     */
    float lastKnownBearing = 0;

    @Override
    public float getBearingFromDistance(double distIn) {
        if (mRoute == null || mRoute.size() < 2) return lastKnownBearing;

        boolean movingUp = isMovingUp(distIn);
        // distIn is not clamped here. A negative value gives insertion point 0, which the endIdx
        // == 0 guard maps to the first segment.
        double trackedDist = toLinearLength(distIn); // up-down mirroring

        int index = Collections.binarySearch(mCumulativeDistances, trackedDist);

        try {
            int endIdx;
            if (index >= 0) {
                // On an exact waypoint hit, the segment leaving that waypoint is used, clamped to
                // the last segment.
                endIdx = Math.min(index + 1, mRoute.size() - 1);
            } else {
                endIdx = -(index + 1);
            }

            if (endIdx >= mRoute.size()) {
                endIdx = mRoute.size() - 1;
            }
            if (endIdx == 0) {
                endIdx = 1;
            }

            // Get points for calculation
            LAT_LNG p1 = mRoute.get(endIdx - 1);
            LAT_LNG p2 = mRoute.get(endIdx);

            float bearing;
            if (movingUp) {
                bearing = bearingBetweenTwoLatLang(p1, p2);
            } else {
                bearing = bearingBetweenTwoLatLang(p2, p1);
            }
            lastKnownBearing = bearing;
            return bearing;
        } catch (MapBearingException e) {
            // Bearing failures are not logged and do not trigger the fallback.
            return lastKnownBearing; // on error, use last known bearing
        } catch (Exception e) {
            Timber.e(e, "Failed to compute bearing for distance: %f - using FALLBACK ", distIn);
            Float bearing = getBearingFromDistanceFallback(distIn);
            if (bearing == null) return lastKnownBearing;
            return bearing;
        }
    }

    private Float getBearingFromDistanceFallback(double distIn) {
        float bearing = 0;
        boolean up = true;
        double cumulative = 0.0;
        int idx = 0;
        double lastSegmentLength = 0;
        distIn = Math.max(0, distIn);
        try {
            if(distIn > getExactTrackLength()){
                if(Math.floor(distIn/getExactTrackLength()) % 2 == 0){
                    up = true;// used specifically for this function
                    distIn %= getExactTrackLength();

                }else {
                    up = false;// used specifically for this function
                    distIn = getExactTrackLength() - (distIn % getExactTrackLength());
                }
            }
            // Reading past the last point counts as a zero-length segment. If the loop runs out,
            // bearing stays 0.
            for (; cumulative <= distIn && idx < mRoute.size(); idx++) {
                try {
                    LAT_LNG from = mRoute.get(idx);
                    LAT_LNG to = mRoute.get(idx+1);
                    lastSegmentLength = computeDistanceBetween(from, to);
                } catch (IndexOutOfBoundsException e) {
                    lastSegmentLength = 0.0;
                }
                cumulative += lastSegmentLength;
            }

            if (idx < mRoute.size()) {
                LAT_LNG from = mRoute.get(Math.max(0, idx - 1));
                LAT_LNG to = mRoute.get(idx);
                try {
                    if(up)
                        bearing = bearingBetweenTwoLatLang(from, to);
                    else
                        bearing = bearingBetweenTwoLatLang(to, from);
                } catch (MapBearingException e) {
                    return null;
                }
            }// else bearing is 0, which corresponds to NORTH
        } catch (Exception e) {
            Timber.e(e);
            return null;
        }
        return bearing;
    }

    @Override
    public LAT_LNG getStartLatLng() {
        return getPolyline() == null || getPolyline().isEmpty() ? createFrom(0,0) : getPolyline().get(0);
    }

    /**
     * 0.17 m lies inside the first segment whenever that segment is longer, so its bearing is
     * returned.
     */
    @Override
    public float getStartBearing() {
        // bearing of the route right after its start point
        return getPolyline() == null ? 0 : getBearingFromDistance(0.17f);
    }

    @Override
    public boolean isMovingUp(double distance) {
        // True up to and including one full length and on even laps. With length 1000: 500 and
        // 1000 give true, 1500 gives false, 2500 gives true.
        return !(distance > getExactTrackLength()) || Math.floor(distance / getExactTrackLength()) % 2 == 0;
    }


    /**
     * is used to transform the distance on the map into a linear length, ie the position on the route
     * between its start and its end, taking into account that the route is rowed back and forth
     *
     * @param distIn distance rowed
     * @return position on the route
     */
    @Override
    public double toLinearLength(double distIn) {
        double linDistance = distIn;
        double exactTrackLength = getExactTrackLength();
        // Unlike the position mirroring, exactly one full length maps to 0 here, because it counts
        // as moving up.
        if (isMovingUp(linDistance)) {
            linDistance %= exactTrackLength;
        } else {
            linDistance = exactTrackLength - (linDistance % exactTrackLength);
        }
        return linDistance;
    }

}
