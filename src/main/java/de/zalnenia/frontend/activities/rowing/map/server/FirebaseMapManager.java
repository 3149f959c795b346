/*
 * Keeps this device's entry on a per-city Firebase map in step with the workout, and removes it
 * again when the city changes or the screen closes. The caller must run initializeFirebaseMapData
 * first; it creates the shared firebaseMapData and ties it to a city. After that, updateMapData
 * fills in distance, speed, time and activity and writes the entry under the ergo ID. When the
 * developer toggle is on, it also writes numbered shadow copies under "<ergoID>_<i>". Removals run
 * as chained async tasks whose outcome reaches an optional callback, and updateCityMapNow set
 * through insertCityMapData can pause all writes.
 */
package de.zalnenia.frontend.activities.rowing.map.server;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.server.RealtimeDatabase;
import de.zalnenia.frontend.activities.rowing.map.core.MapPreferences;
import de.zalnenia.frontend.activities.rowing.map.markers.MyMarker;
import de.zalnenia.frontend.tools.TaskLoggingHandler;
import de.zalnenia.interfaces.FirebaseRemoveMapDataCallback;

import java.util.Map;

import timber.log.Timber;

public class FirebaseMapManager {


    /**
     * Read once in the constructor; while false, updateMapData never writes shadow copies.
     */
    boolean hacksEnabled = false;  // dev toggle
    /**
     * Also read once in the constructor and used as the loop bound for shadow writes. Its value
     * sizes shadowHandlers, so a count that changes later in preferences is not picked up here.
     */
    int shadows = 0; // how many shadow clones

    /**
     * Gates every write: updateMapData, updateFirebaseMapData and updateFirebaseMapDataMulti all
     * check it.
     */
    boolean updateCityMapNow = true; // server spam control

    private final MapDataUpdateCompleteHandler mMapDataUpdateCompleteHandler;
    /**
     * Stays null when the shadow count is 0 or less, which is why onDestroy checks it for null.
     */
    private MapDataUpdateCompleteHandler[] shadowHandlers;

    /**
     * Stays null until initializeFirebaseMapData runs with a known ergo ID. Until then,
     * updateMapDataLocation and removeOwnFirebaseMapData(callback) would throw a
     * NullPointerException.
     */
    private FirebaseMapData firebaseMapData;

    /**
     * Builds one handler for the main entry and one indexed handler per shadow, so each write has
     * its own completion counter.
     */
    public FirebaseMapManager() {
        mMapDataUpdateCompleteHandler = new MapDataUpdateCompleteHandler();
        this.hacksEnabled = MapPreferences.hacksEnabled();
        this.shadows = MapPreferences.getShadowMarkerCount();
        if (shadows > 0) {
            shadowHandlers = new MapDataUpdateCompleteHandler[shadows];
            for (int i = 0; i < shadows; i++) {
                shadowHandlers[i] = new MapDataUpdateCompleteHandler(i);
            }
        }
    }

    /**
     * reset all of oppy's data from cities
     */
    public static void reset(){
        // Any exception from the URL lookup or the clearing loop is logged, and it stops the
        // clearing of any remaining URLs.
        try {
            // from all databases!
            String[] dbUrls = RealtimeDatabase.getAllDbUrls();
            for (String url : dbUrls){
                clearFirebaseMapStats(url);
            }
        } catch (Exception e){
            Timber.e(e,"failed to clean up map data!");
        }

    }

    /**
     * The "/mapFeature" reference is used only as a null check. The deletes themselves go through
     * the per-city databases from getMapDatabaseByCityKey, so the databaseURL argument decides
     * only whether this pass runs.
     */
    private static void clearFirebaseMapStats(String databaseURL) {
        FirebaseDatabase db = RealtimeDatabase.getMapDatabase(databaseURL);
        if (db == null) {
            return;
        }
        DatabaseReference ref = db.getReference("/mapFeature");
        if (ref == null) {
            return;
        }

        // remove myData from cities (including hacks)
        String id = ErgoApplication.getErgoID();
        // An ID shorter than four characters is skipped, so a removal never targets the whole
        // "mapFeature" node or an unintended short key.
        if (id != null && !id.isEmpty() && id.length() >= 4) {
            for (String city : MapPreferences.CITY_ARRAY) {
                RealtimeDatabase.getMapDatabaseByCityKey(city).getReference("mapFeature").child(id).removeValue()
                        .addOnCompleteListener(new TaskLoggingHandler("Deleted myData from cityMap"))
                        .addOnFailureListener(new TaskLoggingHandler("Failed to delete myData from cityMap"));
            }
        }
        if (MapPreferences.hacksEnabled()) {
            int shadows = MapPreferences.getShadowMarkerCount();
            if (shadows > 0) {
                for (int i = 0; i < shadows; i++) {
                    // Builds the same "<ergoID>_<i>" key as the shadow writes, so each shadow is
                    // deleted in every city. String concatenation never yields null, so the null
                    // check on newId always passes.
                    String newId = ErgoApplication.getErgoID() + "_" + i;
                    if (newId != null && !newId.equals("") && newId.length() >= 4) {
                        for (String city : MapPreferences.CITY_ARRAY) {
                            RealtimeDatabase.getMapDatabaseByCityKey(city).getReference("mapFeature").child(newId).removeValue()
                                    .addOnCompleteListener(new TaskLoggingHandler("Deleted myData from cityMap"))
                                    .addOnFailureListener(new TaskLoggingHandler("Failed to delete myData from cityMap"));
                        }
                    }
                }
            }
        }
    }


    /**
     * Two removals run in order. The second, from firebaseMapData's city at the time of the call,
     * starts only after the first succeeds. A failure of either removal reaches the callback. This
     * needs firebaseMapData to be non-null.
     */
    private void removeSelfFromMap(String cityKey, final FirebaseRemoveMapDataCallback<Void> callback) {

        Timber.d(  "Removing this from %s",cityKey);
        // Captured before the async removal starts, so the second removal uses the city from call
        // time even if updateMapDataLocation changes the map ID in the meantime.
        final String ownMapID = firebaseMapData.getMapID();
        // remove oppy if it's there
        RealtimeDatabase.getMapDatabaseByCityKey(cityKey)
                .getReference("mapFeature").child(ErgoApplication.getErgoID()).removeValue()
                .addOnCompleteListener(new TaskLoggingHandler("Removed self from map"))
                .addOnSuccessListener(result -> removeOwnFirebaseMapData(ownMapID, new FirebaseRemoveMapDataCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        if (callback != null)
                            callback.onSuccess(result);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        if (callback != null)
                            callback.onFailure(e);
                    }
                }))
                .addOnFailureListener(new TaskLoggingHandler("Failed to remove self from map"))
                .addOnFailureListener(e -> {
                    if (callback != null) callback.onFailure(e);
                });
        Timber.d(  "Should have removed the value ! " );

    }

    /**
     * Writes are made for indices 0 to shadows-1. Each entry is written under "<ergoID>_<i>" in
     * the main entry's city, with distance offset by 10·i through indexedCopy. Every write reports
     * to its own shadowHandlers[i].
     */
    private void updateFirebaseMapDataMulti(FirebaseMapData firebaseMapData) {
        if (shadows == 0) {
            return;
        }
        for (int i = 0; i < shadows; i++) {
            FirebaseMapData md = FirebaseMapData.indexedCopy(firebaseMapData, i);

            // Checks the original entry's visibility, not the copy's; indexedCopy carries the flag
            // over, so the two agree.
            if (MapPreferences.isMapSharingEnabled() && firebaseMapData.isVisible && updateCityMapNow) {

                Map<String, Object> updateMap = FirebaseMapData.createUpdateMap(md);
                RealtimeDatabase.getMapDatabaseByCityKey(firebaseMapData.getMapID())
                        .getReference("mapFeature").child(ErgoApplication.getErgoID() + "_" + i)
                        .setValue(updateMap).addOnCompleteListener(shadowHandlers[i]);
            } else {
                Timber.e(  "firebase data not updated: %b, %b", MapPreferences.isNameSharingEnabled(), firebaseMapData.isVisible);
            }
        }

    }

    /**
     * setValue replaces the whole child node with the update map, so any field missing from
     * createUpdateMap would be dropped from the server entry.
     */
    private void updateFirebaseMapData(FirebaseMapData firebaseMapData) {
            if (MapPreferences.isMapSharingEnabled() && firebaseMapData.isVisible && updateCityMapNow){
                Map<String, Object> updateMap = FirebaseMapData.createUpdateMap(firebaseMapData);

                RealtimeDatabase.getMapDatabaseByCityKey(firebaseMapData.getMapID()).getReference("mapFeature")
                        .child(ErgoApplication.getErgoID()).setValue(updateMap).addOnCompleteListener(mMapDataUpdateCompleteHandler);
            } else {
                Timber.e(  "firebase data not updated: %b, %b", MapPreferences.isNameSharingEnabled(), firebaseMapData.isVisible);
            }
    }

    /**
     * Removes own map data from the current city map; the callback is told about success or failure
     */
    private void removeOwnFirebaseMapData(final FirebaseRemoveMapDataCallback<Void> callback) {
        if (ErgoApplication.getErgoID() == null) {
            return;
        }
        // Needs firebaseMapData to be non-null; otherwise getMapID throws.
        removeOwnFirebaseMapData(firebaseMapData.getMapID(), callback);
    }

    /**
     * Removes own map data from the given city map; the callback is told about success or failure
     */
    private void removeOwnFirebaseMapData(String mapID, final FirebaseRemoveMapDataCallback<Void> callback) {
        if (ErgoApplication.getErgoID() == null) {
            return;
        }
        // Failure listeners pass the exception to the callback, and success passes the result. The
        // two logging handlers only write to the log.
        RealtimeDatabase.getMapDatabaseByCityKey(mapID).getReference("mapFeature")
                .child(ErgoApplication.getErgoID()).removeValue()
                .addOnFailureListener(new TaskLoggingHandler("Failed to remove firebase map data"))
                .addOnFailureListener(e -> {
                    if (callback != null) callback.onFailure(e);
                })
                .addOnSuccessListener(x -> {
                    if (callback != null) callback.onSuccess(x);
                })
                .addOnCompleteListener(new TaskLoggingHandler("Removed my map data"));
    }


    /**
     * Deletes ErgoID/mapdata info from a city map in firebase
     */
    public void deleteAllMapData(String cityKey, final FirebaseRemoveMapDataCallback<Void> callback) {

        Timber.d("Deleting FirebaseMapManager data!");
        // A null city key throws here rather than returning quietly. A null or empty ergo ID only
        // logs a warning, and the callback is never called in that case.
        if (cityKey == null) {
            throw new IllegalStateException("Deleting from null map!");
        }

        String ergoID = ErgoApplication.getErgoID();
        if (ergoID == null){
            Timber.w("No ergo ID provided");
            return;
        }
        if (ergoID.isEmpty()){
            Timber.w("Ergo ID is invalid");
            return;
        }


        // The wrapper only forwards the result. removeSelfFromMap already checks for a null
        // callback, so the outer null checks repeat that guard.
        removeSelfFromMap(cityKey, new FirebaseRemoveMapDataCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                if (callback != null)
                    callback.onSuccess(result);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null)
                    callback.onFailure(e);
            }
        });



    }

    // ########################## EVENT HANDLERS

    // #### MY LOCATION

    /**
     * Changes mapdata's location
     *
     * @param newCity the new city key
     * @return the previous map id
     */
    public String updateMapDataLocation(String newCity) {
        // Zeroes the main handler's success counter, so counting starts fresh for the new city.
        mMapDataUpdateCompleteHandler.reset(); // reset spam limit
        String oldCity = firebaseMapData.getMapID();
        // Removal happens only on a real change. For a first assignment (old ID null) or the same
        // city, the entry is just relabelled.
        if (oldCity != null && !oldCity.equals(newCity)) {
            Timber.w("Deleting city map and firebase map data");
            // Both calls delete the same ergo ID node in the old city. removeSelfFromMap then
            // deletes it a second time once the first delete succeeds. None of these calls is
            // awaited before the map ID switches on the next line.
            removeSelfFromMap(oldCity, null);
            removeOwnFirebaseMapData(null);
        }
        firebaseMapData.setMapID(newCity);
        return oldCity;
    }

    // ############################ GETTERS/SETTERS

    public boolean isVisibleOnMap() {
        // Before initialization there is no entry, so the sharing preference stands in for the
        // visibility flag.
        if (firebaseMapData != null) {
            return firebaseMapData.getIsVisible();
        }
        return MapPreferences.isMapSharingEnabled();
    }

    // ######################### UPDATE MAP DATA

    /**
     * updates and writes firebase map data to the server
     *
     * @param lastDisplayedDistance    distance covered
     * @param lastShortSectionSpeedMPS speed of the last short section
     */
    public void updateMapData(double lastDisplayedDistance, double lastShortSectionSpeedMPS) {

        // Rejects a NaN distance or an infinite speed; the second check then also rejects a NaN
        // speed. Any rejected update leaves the entry unchanged and writes nothing.
        if (Double.isInfinite(lastShortSectionSpeedMPS) || Double.isNaN(lastDisplayedDistance)) {
            Timber.w(  "distance is nan");
            return;
        }
        if (Double.isInfinite(lastShortSectionSpeedMPS) || Double.isNaN(lastShortSectionSpeedMPS)) {
            Timber.w("speed is nan !");
            return;
        }
        // Returns before any field is touched, so a paused manager keeps its last stored values.
        if (firebaseMapData == null || !updateCityMapNow) {
            Timber.d(  "firebasemapdata is null");
            return;
        }

        firebaseMapData.setRelativeDistance((float) lastDisplayedDistance);
        firebaseMapData.setLastShortSectionSpeed((float) lastShortSectionSpeedMPS);
        // Assumes ErgoApplication.getWorkout() and its inactivity detector are non-null while the
        // map is active.
        firebaseMapData.setWorkoutTimePassed(ErgoApplication.getWorkout().getCurrentMillis());
        firebaseMapData.setIsActive(!ErgoApplication.getWorkout().getInactivityDetector().isWorkoutInactive());

        if (MapPreferences.shareNameAllowed()) {
            // A display name is used only when the user manager exists and the name is non-null
            // and non-empty; otherwise the name is cleared. For example, a display name of ""
            // stores null.
            String name = ErgoApplication.getUserManager() != null && ErgoApplication.getUserManager().getDisplayName() != null && !ErgoApplication.getUserManager().getDisplayName().equals("") ? ErgoApplication.getUserManager().getDisplayName() : null;
            firebaseMapData.setName(name);
        } else {
            firebaseMapData.setName(null);
        }

        // Both conditions are repeated inside updateFirebaseMapData, which also requires map
        // sharing to be enabled before writing.
        if (firebaseMapData.getIsVisible() && updateCityMapNow) { // spam ctrl
            updateFirebaseMapData(firebaseMapData);
            if (hacksEnabled) {
                updateFirebaseMapDataMulti(firebaseMapData);
            }
        } else {
            Timber.e( "visible = false");
        }
    }

    /**
     * Creates the map data for the current ergo ID and moves it to the given map
     */
    public void initializeFirebaseMapData(String mapID) {
        // Without an ergo ID, firebaseMapData stays null, which makes later updateMapData calls
        // return early.
        if (ErgoApplication.getErgoID() != null) {
            // create firebase data
            firebaseMapData = new FirebaseMapData();
            firebaseMapData.setId(ErgoApplication.getErgoID());
            firebaseMapData.setMapID(mapID);
            firebaseMapData.setRelativeDistance(0f);
            firebaseMapData.setLastShortSectionSpeed(0f);
            firebaseMapData.setWorkoutTimePassed(0L);
            firebaseMapData.setIsActive(true);
            firebaseMapData.setIsVisible(true);
            // Unlike updateMapData, this path calls getUserManager() without a null check, and it
            // uses isNameSharingEnabled rather than shareNameAllowed.
            if (ErgoApplication.getUserManager().isUser() && MapPreferences.isNameSharingEnabled()) {
                Timber.d(  "my oppy name %s", ErgoApplication.getUserManager().getDisplayName());
                firebaseMapData.setName(ErgoApplication.getUserManager().getDisplayName());
            } else {
                Timber.d(  "my oppy name is not shared");
            }
            // The map ID was set on the line above, so the old and new cities are equal and
            // nothing is removed. The call's effect here is to reset the spam counter.
            updateMapDataLocation(mapID);
        } else {
            Timber.d(  "not connected to device: cannot log map session");
        }
    }

    // ################## EVENT HANDLERS

    public void onDestroy() {
        // Stopping the main handler first makes any write completions that arrive later be
        // ignored.
        mMapDataUpdateCompleteHandler.destroy();
        // make sure firebase is clean
        if (firebaseMapData != null) {
            // Only the main entry is removed here; shadow entries stay in the database until
            // reset() clears them.
            removeSelfFromMap(firebaseMapData.getMapID(), null);
        }
        if (shadowHandlers != null){
            for (MapDataUpdateCompleteHandler h : shadowHandlers){
                try {
                    h.destroy();
                } catch (Exception e){
                    Timber.e(e);
                }
            }
        }
    }

    public void onPause() {
    }


    // #########################################

    public void onResume() {

    }

    // ########################## INNER CLASSES


    class MapDataUpdateCompleteHandler implements OnCompleteListener<Void> {

        /**
         * Counts successful writes and wraps the count back to zero once it reaches updateMax.
         * Once destroy() is called, later completions are ignored.
         */
        int reportEveryXSeconds = 15;
        boolean stopped = false;
        /**
         * Is -1 for the main entry, or the shadow number for a shadow handler.
         */
        int index = -1;


        int updatesSent = 0;

        long updatesPerSecond;

        long updateMax;

        public MapDataUpdateCompleteHandler(int index) {
            this();
            this.index = index;
        }

        public MapDataUpdateCompleteHandler() {
            try {
                // With an update period of 250 ms this gives 4 per second, and updateMax becomes
                // max(7, 4·15) = 60. A zero period throws ArithmeticException, and the catch then
                // falls back to 4 per second.
                this.updatesPerSecond = Math.max(1L,(1000L / MyMarker.FIREBASE_MAP_UPDATE_PERIOD));
            } catch (Exception e){
                updatesPerSecond = 4;
            }
            this.updateMax = Math.max(7L,updatesPerSecond * reportEveryXSeconds);
        }

        @Override
        public void onComplete(Task<Void> task) {
            if (stopped) {
                return;
            }
            if (task.isSuccessful()) {
                updatesSent++;
            }
            // Reaching the limit only restarts the count.
            if (updatesSent >= updateMax) {
                updatesSent = 0;
            }
        }

        /**
         * Zeroes the counter before setting stopped, and stopped is never cleared again, so the
         * handler cannot be reused.
         */
        public void destroy() {
            reset();
            stopped = true;
        }

        public void reset() {
            updatesSent = 0;
        }
    }

    /**
     * Declares distance-loaded and failure callbacks keyed by map ID.
     */
    public interface LocationCallback {
        public void onDistanceLoaded(String mapID, double distance);

        public void onFail(String mapID);
    }

    /**
     * Passing false pauses every later write until true is passed again; removals are not
     * affected.
     */
    public void insertCityMapData(boolean b) {
        updateCityMapNow = b;
    }
}
