/*
 * Mirrors the other rowers found under the current city's "mapFeature" node into an
 * OpponentContainer, and tracks a server clock offset for timestamps. onMapReady registers the
 * child listener, asks FirebaseMapManager to load the city's data and starts one worker thread.
 * After that, listener callbacks and preference changes only enqueue OpponentUpdateData, and the
 * worker applies adds, changes, removals, resets and clears to mapOpponents in queue order. New
 * ids are published in joinedIds and announced removals in removedIds, which callers drain with
 * pollJoinedId and pollRemovedId. Resume and pause attach and detach the ".info/serverTimeOffset"
 * listener, and onDestroy detaches the child listener from each city key and stops the worker.
 */
package de.zalnenia.frontend.activities.rowing.map.server;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.server.RealtimeDatabase;
import de.zalnenia.frontend.activities.rowing.map.core.ErgoMapFeature;
import de.zalnenia.frontend.activities.rowing.map.core.MapPreferences;
import de.zalnenia.frontend.activities.rowing.map.markers.MyMarker;
import de.zalnenia.frontend.activities.rowing.map.markers.NavMarker;
import de.zalnenia.frontend.activities.rowing.map.markers.OpponentMarker;
import de.zalnenia.frontend.activities.rowing.map.oppponents.MapOpponentV2;
import de.zalnenia.frontend.activities.rowing.map.oppponents.OpponentContainer;
import de.zalnenia.utils.EasterEggs;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;

import timber.log.Timber;

/**
 * Links the city's shared "mapFeature" node to the opponent container. Firebase callbacks only
 * queue updates, removals included, and a single worker thread applies them in order. Removals
 * are announced through removedIds once applied.
 */
public class MapServer implements LifecycleObserver, MapPreferences.OnMapPreferenceChangeListener, UpstreamMapConnection, NavMarker.MarkerInitialiationListener, FirebaseMapManager.LocationCallback {

    // Thread-safe queue for opponent map updates
    private final BlockingQueue<OpponentUpdateData> updateQueue = new LinkedBlockingQueue<>();

    /**
     * Created by startUpdateWorker, which only onMapReady calls, and interrupted in onDestroy.
     */
    private Thread updateWorker;
    /**
     * Volatile so the worker thread sees the false written by onDestroy; the loop checks it only
     * between take() calls, so the interrupt is what wakes a blocked worker.
     */
    private volatile boolean runWorker = true;



    /** for listening to time offset changes of Firebase Realtime Database **/
    private DatabaseReference timeOffsetRef;
    /**
     * Kept so detachTimeOffsetListener can remove exactly the listener that onResume attached.
     */
    private ValueEventListener timeOffsetListener;
    /**
     * Filled lazily from MapPreferences by getCurrentCity and replaced by onMapLocationChanged;
     * registerCentralMapListener subscribes to whatever it holds.
     */
    String currentCity = null;
    /**
     * Milliseconds added to the local clock to get server time; stays 0 until the first callback
     * and is reset to 0 when the value does not read as a Double.
     */
    double serverTimeOffset = 0;
    /**
     * Bound in milliseconds that only decides whether an offset is logged as too large or too low;
     * the constructor overwrites it with its timeout.
     */
    long max_server_offset = 5000;
    private final ConcurrentLinkedQueue<String> joinedIds = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<String> removedIds = new ConcurrentLinkedQueue<>();
    private volatile float lastMyDistance = 0;
    private static final long JOINED_ERGO_TIMEOUT = 3660_000;




    public static final int NO_OF_REQUIRED_THREADED_CHILD_EVENT_LISTENERS = 2;
    /**
     * A new opponent gets index size % 8, with size taken after the put: the first opponent (size
     * 1) gets index 1, green, and the ninth wraps back to index 1.
     */
    public static final int[] MARKER_COLOURS_DEFAULT = {
            R.drawable.arrow_orange,
            R.drawable.arrow_green,
            R.drawable.arrow_blue,
            R.drawable.arrow_yellow,
            R.drawable.arrow_red,
            R.drawable.arrow_pink,
            R.drawable.arrow_black,
            R.drawable.arrow_purple
    };
    /**
     * Same order of colours, used instead of the default set when
     * EasterEggs.useChristmasEasterEgg() is true.
     */
    public static final int[] MARKER_COLOURS_CHRISTMAS = {
            R.drawable.arrow_orange_christmas,
            R.drawable.arrow_green_christmas,
            R.drawable.arrow_blue_christmas,
            R.drawable.arrow_yellow_christmas,
            R.drawable.arrow_red_christmas,
            R.drawable.arrow_pink_christmas,
            R.drawable.arrow_black_christmas,
            R.drawable.arrow_purple_christmas
    };

    /**
     * this exists to gain absolute control over all opponent data
     */
    final OpponentContainer mapOpponents;

    /**
     * Held weakly, so this server does not keep the map feature reachable; it is dereferenced with
     * get() when map sharing is re-enabled.
     */
    final WeakReference<ErgoMapFeature> mFeature;
    FirebaseMapManager mapManager;

    /**
     * The container is capped at MAX_NAVIGATION_MARKERS and gets this server as its listener; no
     * worker runs until onMapReady.
     */
    public MapServer(long timeout, ErgoMapFeature ref) {
        this.max_server_offset = timeout;

        mapManager = new FirebaseMapManager();
        mFeature = new WeakReference<>(ref);

        mapOpponents = new OpponentContainer(ErgoMapFeature.MAX_NAVIGATION_MARKERS);
        mapOpponents.setListener(this);

        keyBuffer = new HashMap<>((int) ErgoMapFeature.MAX_NAVIGATION_MARKERS);

        Timber.d("Using FIREBASE_MAP_UPDATE_PERIOD = %d / EXTRAPOLATION = %f", MyMarker.FIREBASE_MAP_UPDATE_PERIOD, OpponentMarker.EXTRAPOLATION_MAX_POSITIVE_ERROR);
    }

    private void startUpdateWorker() {
        updateWorker = new Thread(() -> {
            while (runWorker) {
                try {
                    // take() blocks until an entry arrives, and entries are applied one at a time
                    // in FIFO order, so a "reset" or "clear" takes effect only after every update
                    // queued before it.
                    OpponentUpdateData data = updateQueue.take(); // blocks if empty
                    processOpponentUpdate(data);
                } catch (InterruptedException e) {
                    Timber.w("Update worker interrupted");
                    // Re-asserts the interrupt status; once onDestroy has cleared runWorker the
                    // loop ends at its next check.
                    Thread.currentThread().interrupt();
                }
            }
        }, "OpponentUpdateWorker");
        updateWorker.start();
    }

    /**
     * Returns null when no join is pending; each queued id is handed out once.
     */
    public String pollJoinedId() {
        return joinedIds.poll();
    }

    public String pollRemovedId() {
        return removedIds.poll();
    }


    /**
     * The preference is read only while currentCity is null, so a later preference change has no
     * effect here until onMapLocationChanged assigns a new city.
     */
    String getCurrentCity() {
        if (currentCity == null) {
            currentCity =  MapPreferences.getCity();
        }
        return currentCity;
    }

    /**
     * mapManager is resumed on every call, but the offset listener is attached only when
     * timeOffsetRef is null, that is on the first resume or after onPause or onDestroy detached
     * it.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {

        if (mapManager != null) {
            mapManager.onResume();
        }

        if (timeOffsetRef != null) {
            Timber.w("Already resumed");
            return;
        }

        timeOffsetRef = RealtimeDatabase.getMasterDB().getReference(".info/serverTimeOffset");
        if (timeOffsetRef == null) {
            return;
        }

        timeOffsetListener = timeOffsetRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snap) {
                try {
                    // A missing value unboxes null into a double and throws, which the catch turns
                    // into an offset of 0.
                    serverTimeOffset = snap.getValue(Double.class);
                } catch (Exception e) {
                    // if we get other values
                    serverTimeOffset = 0;
                }

                long orig = System.currentTimeMillis();
                Timber.d("Got Server time as %f, offset = %f, orig = %d", (orig+serverTimeOffset), serverTimeOffset, orig);
                // Only logs: with a bound of 5000, an offset of 6200 logs "too large" and -6200
                // logs "too low", but either value is still used by toServerTime.
                if (serverTimeOffset > 0.0 && serverTimeOffset > max_server_offset) {
                    Timber.d("Server time offset is too large !");
                } else if (serverTimeOffset < 0.0 && serverTimeOffset < (-1) * max_server_offset) {
                    Timber.d("Server time offset is too low ! ");
                }
            }

            @Override
            public void onCancelled(DatabaseError e) {
                Timber.w("Listener was cancelled");
            }
        });


    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        // Nulling the listener fields here lets the next onResume attach a fresh listener.
        detachTimeOffsetListener();

        if (mapManager != null) {
            mapManager.onPause();

        }

    }

    /**
     * Not bound to a lifecycle event, so the owner must call it directly.
     */
    public void onDestroy() {
        Timber.i("Destroying Map Server");
        detachTimeOffsetListener();

        if (mapManager != null) {
            // remove central map listener for all cities
            String[] cities = RealtimeDatabase.getCityKeys();
            for (String city : cities) {
                RealtimeDatabase.getMapDatabaseByCityKey(city)
                        .getReference("mapFeature")
                        .removeEventListener(centralMapFeatureListener);
            }
            mapManager.onDestroy();
            // Cleared before the interrupt so the woken worker leaves its loop instead of taking
            // again.
            runWorker = false;
            if (updateWorker != null) updateWorker.interrupt();
        } else  {
            Timber.e("No Map Manager ! which must be deleted");
        }


    }

    /**
     * Errors from the removal are swallowed, and both fields are nulled either way so the resume
     * check sees a detached state.
     */
    private void detachTimeOffsetListener() {
        if (timeOffsetRef != null && timeOffsetListener != null) {
            try {
                timeOffsetRef.removeEventListener(timeOffsetListener);
            } catch (Exception e) {
                // ignore
            }
        }

        timeOffsetRef = null;
        timeOffsetListener = null;
    }



    /**
     * Example: a local time of 1,000,000 with an offset of -250.6 gives 999,749.4, truncated to
     * 999,749.
     */
    public long timestamp() {
        return toServerTime(System.currentTimeMillis());
    }

    public long toServerTime(long value) {
        return (long)(value + serverTimeOffset);
    }

    /**
     * Subscribes to the city from getCurrentCity; onMapLocationChanged and the re-enable branch of
     * onMapSharingEnabledChange detach a previous registration before calling it.
     */
    public void registerCentralMapListener() {
        DatabaseReference mapFeatureRef = RealtimeDatabase
                .getMapDatabaseByCityKey(getCurrentCity())
                .getReference("mapFeature");

        mapFeatureRef.addChildEventListener(centralMapFeatureListener);
        Timber.i("Registered central mapFeature listener for city: %s", getCurrentCity());
    }

    final Map<String, Float> keyBuffer;

    /**
     * The callbacks only enqueue work, so mapOpponents, joinedIds and removedIds are changed only
     * on the worker thread.
     */
    private final ChildEventListener centralMapFeatureListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot snap, String previousChild) {
            handleMapFeatureChange(snap, "add");
        }

        @Override
        public void onChildChanged(DataSnapshot snap, String previousChild) {
            handleMapFeatureChange(snap, "change");
        }

        @Override
        public void onChildRemoved(DataSnapshot snap) {
            String id = snap.getKey();
            // Skipping the app's own ergo id keeps the local rower from ever becoming an opponent.
            if (id == null || id.equals(ErgoApplication.getErgoID())) return;

            Timber.d("Opponent removed: %s", id);
            // A removal carries no data; the worker marks the opponent and then announces the id.
            updateQueue.offer(new OpponentUpdateData(id, null, "remove"));
        }

        @Override
        public void onChildMoved(DataSnapshot snap, String previousChild) {
            // Not used
        }

        @Override
        public void onCancelled(DatabaseError error) {
            Timber.e("CentralMapListener error: %s", error.getMessage());
        }
    };

    /**
     * Shared by add and change; snapshots that read as null are dropped, and a parse exception is
     * logged instead of escaping into the Firebase callback.
     */
    void handleMapFeatureChange(DataSnapshot snap, String changeType) {
        String id = snap.getKey();
        if (id == null || id.equals(ErgoApplication.getErgoID())) return;
        try {
            FirebaseMapData data = snap.getValue(FirebaseMapData.class);
            if (data != null) {
                updateQueue.offer(new OpponentUpdateData(id, data, changeType));
            }
        } catch (Exception e) {
            Timber.e(e, "Failed to enqueue opponent data");
        }
    }
    /**
     * Runs only on the worker thread; the three control types return early, and anything else is
     * handled as an add or change carrying data.
     */
    private void processOpponentUpdate(OpponentUpdateData entry) {

        if ("remove".equals(entry.updateType)) {
            // The id is announced even when removeChildByID found no opponent for it.
            removeChildByID(entry.id);
            removedIds.offer(entry.id);
            return;
        }
        // Opponents are only marked and stay in the container, with nothing put into removedIds,
        // so a later update for the same id reuses the marked object instead of joining again.
        if ("reset".equals(entry.updateType)) {
            for (String ergo : mapOpponents.keySet()) {
                removeChildByID(ergo);
            }
            return;
        }
        // Unlike "reset", entries leave the container, so a later update for the same id creates a
        // fresh opponent and announces it in joinedIds again.
        if ("clear".equals(entry.updateType)) {
            for (MapOpponentV2 opp : mapOpponents.values()) {
                opp.markAsRemoved();
                removedIds.offer(opp.getID());
            }
            mapOpponents.clear();
            return;
        }

        String id = entry.id;
        FirebaseMapData data = entry.data;

        data.getRelativeDistance();
        MapOpponentV2 opponent = mapOpponents.get(id);

        if (opponent == null) {
            opponent = new MapOpponentV2(id, getCurrentCity());
            mapOpponents.put(id, opponent);
            joinedIds.offer(id);

            // A colour is set only for logged-in users with name sharing on; other opponents keep
            // whatever resource MapOpponentV2 starts with.
            if (ErgoApplication.getUserManager().isUser() && MapPreferences.isNameSharingEnabled()) {
                if (EasterEggs.useChristmasEasterEgg()) {
                    opponent.setRessources(MARKER_COLOURS_CHRISTMAS[mapOpponents.size() % MARKER_COLOURS_CHRISTMAS.length]);
                } else {
                    opponent.setRessources(MARKER_COLOURS_DEFAULT[mapOpponents.size() % MARKER_COLOURS_DEFAULT.length]);
                }
            }

            Timber.i("New opponent [%s] created", id);
        } else {
            Timber.v("Processed %s of %s", entry.updateType, id);
        }


        // Applied on every add or change, to new and existing opponents alike.
        opponent.setUsername(data.getName());
        opponent.updateDistance(data.getRelativeDistance());
        opponent.lastKnownSpeed = (data.getLastShortSectionSpeed());

    }

    /**
     * The listener is registered before the worker starts; events arriving in between wait in
     * updateQueue.
     */
    public void onMapReady() {
        Timber.i("Initializing opponent connections..... ");

        registerCentralMapListener();
        mapManager.initializeFirebaseMapData(getCurrentCity());
        startUpdateWorker();

        Timber.i("Initializing opponent connections..... completed");

    }


    /**
     * Only marks the opponent: it stays in mapOpponents and nothing is added to removedIds. Both
     * the worker and onRemoved call it.
     */
    void removeChildByID(String ergoID) {

        Timber.d("removeChildByID: %s", ergoID);

        MapOpponentV2 opp = mapOpponents.get(ergoID);

        if (opp == null) {
            Timber.d("Ergo %s is not on the map ", ergoID);
            return;
        }

        int lane = opp.getLane();
        if (lane != 4) {
            opp.isOppositeDirection();
        }

        opp.markAsRemoved();
    }


    /**
     * Order matters: marking old opponents is queued first, then the old listener is detached, then
     * currentCity is set, because registerCentralMapListener reads it.
     */
    @Override
    public void onMapLocationChanged(final String newCity) {
        Timber.i("Location changed. Removing all opponents! ");

        mapManager.insertCityMapData(true);

        // remove all opponents of the old city
        Timber.w("Queueing removal of children due to location change");
        // Queued before the new city's listener is registered, so the old city's opponents are
        // marked before any update from the new city is applied.
        updateQueue.offer(new OpponentUpdateData(null, null, "reset"));

        // then we unregister (making sure no more data can arrive)
        String cityKey = null;
        if (mapManager != null) {
            // The returned key names the node whose listener is detached; a null key skips the
            // detach.
            cityKey = mapManager.updateMapDataLocation(newCity);
        }
        if (cityKey != null) {
            RealtimeDatabase.getMapDatabaseByCityKey(cityKey)
                .getReference("mapFeature")
                .removeEventListener(centralMapFeatureListener);
        }


        // then update currentCity to subscribe to the new city
        currentCity = newCity;

        // and register a child listener on the city we want to join
        registerCentralMapListener();
    }

    @Override
    public void onMapTypeChanged(int newType) {
    }

    @Override
    public void onMapZoomLevelChanged(int zoom) {

    }

    /**
     * The decision uses shareNameAllowed, not newValue, which is only logged: names are cleared
     * when sharing is not allowed and reloaded otherwise.
     */
    @Override
    public void onNameSharingEnabledChange(boolean newValue) {
        Timber.d("Name sharing feature changed to enabled = %b ", newValue);
        boolean nameAllowed = MapPreferences.shareNameAllowed();
        Timber.d("But the user does not seem to be logged in = %b ", nameAllowed);

        if (!nameAllowed) {
                for (MapOpponentV2 opp: mapOpponents.values()) {
                    Timber.d("Nulling oppy name");
                    opp.setUsername(null);
                }
        } else {
                for (MapOpponentV2 opp : mapOpponents.values()) {
                    opp.reloadName();
                }
        }
    }

    /**
     * Detaches from the city stored in MapPreferences, not from the cached currentCity.
     */
    private void removeCentralListener() {
        RealtimeDatabase
            .getMapDatabaseByCityKey(MapPreferences.getCity())
            .getReference("mapFeature")
            .removeEventListener(centralMapFeatureListener);
    }

    /**
     * Disabling detaches the listener, queues a "clear" and deletes the current city's map data;
     * enabling detaches, registers again and resumes the app's own navigation marker.
     */
    @Override
    public void onMapSharingEnabledChange(boolean newValue) {
        if (mapManager == null) {
            return;
        }

        // The worker marks and announces each opponent before clear(), so pollers still learn about it
        // once the container is empty.
        if (!newValue) {
            Timber.d("Disabling map sharing feature....");
            // remove listener on mapFeature Node
            removeCentralListener();

            // remove all opponents from the map
                updateQueue.offer(new OpponentUpdateData(null, null, "clear"));


            // delete all map data of the current city
            if (getCurrentCity() != null) {
                mapManager.deleteAllMapData(getCurrentCity(), null);
            }
        } else {
            Timber.d("Enabling map sharing feature....");
            removeCentralListener();
            registerCentralMapListener();
            mFeature.get().getMyNavigationMarker().onResume();
        }


    }

    @Override
    public void onPaceBoatEnabledFeatureChange(boolean newValue) {
    }

    @Override
    public void onInitialized(String id) {
        Timber.d("Marker %s finally initialized ", id);
    }

    /**
     * Reached through the container's listener; like the worker's removal, it only marks the
     * opponent.
     */
    @Override
    public void onRemoved(String id) {
        Timber.d("removed opponent " + id + " from MapServer");
        removeChildByID(id);
    }

    /**
     * Ignored when the opponent is not in the container, for example after a "clear".
     */
    @Override
    public void onDistanceLoaded(String ergoID, double distance) {
        MapOpponentV2 opp = mapOpponents.get(ergoID);
        if (opp != null) {
            Timber.d("Distance %.2f loaded for %s", distance, ergoID);
            opp.setInitialDistance(distance);
        } else {
            Timber.d("Failed to reload location for %s", ergoID);
        }
    }

    @Override
    public void onFail(String ergoID) {
        Timber.w("failed to load distance data for %s", ergoID);
    }

    public void setMyDistance(float distance) {
        this.lastMyDistance = distance;
    }

    /**
     * Returns the live container that the worker thread modifies.
     */
    public OpponentContainer getMapOpponents() {
        return mapOpponents;
    }

    @Override
    public FirebaseMapManager getMapServerManager() {
        return mapManager;
    }

}
