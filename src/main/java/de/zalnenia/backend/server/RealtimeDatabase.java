/*
 * Chooses which Firebase Realtime Database instance callers use and records workout activity. City
 * names, matched either as fixed keys or as localized strings, map to one of four map database
 * URLs, and any unmatched value falls to a default. The default instance serves device data, and a
 * separate quick-login database holds each user's lastWorkoutDate. Starting a workout writes that
 * node and ending one removes it.
 */
package de.zalnenia.backend.server;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.frontend.activities.rowing.map.core.MapPreferences;

import java.util.Map;

import timber.log.Timber;

/**
 * Global class to handle access to the firebase real time database.
 * When you want to access any handles to the database use this class.
 */

public class RealtimeDatabase {

    public final static String berlinDBRef = "https://tracks-berlin.example";
    public final static String parisDBRef = "https://tracks-paris.example/";
    public final static String londonDBRef = "https://tracks-london.example/";
    public final static String eventDBRef = "https://tracks-event.example/";
    public final static String quickLoginDB = "https://quicklogins.example/";

    /**
     * Holds only the four map databases; the quick-login database is left out.
     */
    private static String[] ALL_DB_URLS = new String[]{
            berlinDBRef,
            parisDBRef,
            londonDBRef,
            eventDBRef
    };

    /**
     * Same keys that getMapDatabaseByCityKey switches on.
     */
    private static final String[] CITY_KEYS = {"Berlin", "Event", "London", "Paris"};

    public static FirebaseDatabase getMasterDB() {
        return FirebaseDatabase.getInstance();
    }

    public static FirebaseDatabase getMapDatabase(String firebaseURL) {
        //without a URL the default database is used
        if (firebaseURL == null || firebaseURL.isEmpty()) return getMasterDB();
        return FirebaseDatabase.getInstance(firebaseURL);
    }

    public static FirebaseDatabase getQuickLoginDatabase() {
        return FirebaseDatabase.getInstance(quickLoginDB);
    }

    public static FirebaseDatabase getMapDatabaseByCityKey(String dbEvent) {
        // Switching on a null string throws a NullPointerException; an unknown key gives the
        // default instance.
        switch (dbEvent) {
            case "Berlin":
                return getMapDatabase(berlinDBRef);
            case "Event":
                return getMapDatabase(eventDBRef);
            case "Paris":
                return getMapDatabase(parisDBRef);
            case "London":
                return getMapDatabase(londonDBRef);
            default:
                return getMapDatabase(null);
        }
    }

    public static String getSelectedDataBaseURL() {
        String dbEvent = MapPreferences.getCity();
        String dbUrl;

        // Compared against localized string resources, so this depends on the app's current
        // language strings; any value that matches none of them maps to the event database.
        if (dbEvent.equals(ErgoApplication.sInstance.getString(R.string.city_berlin))) {
            dbUrl = berlinDBRef;
        } else if (dbEvent.equals(ErgoApplication.sInstance.getString(R.string.city_london))) {
            dbUrl = londonDBRef;
        } else if (dbEvent.equals(ErgoApplication.sInstance.getString(R.string.city_paris))) {
            dbUrl = parisDBRef;
        } else {
            dbUrl = eventDBRef;
        }

        Timber.v(" current database event reference %s ", dbUrl);

        return dbUrl;
    }

    public static String getPreviouslySelectedDataBaseURL(String dbEvent) {
        String dbUrl;

        if (dbEvent.equals(ErgoApplication.sInstance.getString(R.string.city_berlin))) {
            dbUrl = berlinDBRef;
        } else if (dbEvent.equals(ErgoApplication.sInstance.getString(R.string.city_london))) {
            dbUrl = londonDBRef;
        } else if (dbEvent.equals(ErgoApplication.sInstance.getString(R.string.city_paris))) {
            dbUrl = parisDBRef;
        } else {
            dbUrl = eventDBRef;
        }

        Timber.i(" previously selected database event reference %s", dbUrl);
        return dbUrl;
    }

    public static String[] getAllDbUrls() {
        // Returns the stored array itself, so changes made by a caller are seen by later callers.
        return ALL_DB_URLS;
    }

    public static String[] getCityKeys() {
        return CITY_KEYS;
    }

    public static void notifyWorkoutStart() {
        String ifisUser = null;
        if (ErgoApplication.getUserManager() != null) {
            ifisUser = ErgoApplication.getUserManager().getIfisUser();
        }
        if (ifisUser != null) {
            // A server-side timestamp placeholder that the database replaces with its own time
            // when it stores the value.
            Map<String, String> dateMap = ServerValue.TIMESTAMP;
            FirebaseDatabase reference = getQuickLoginDatabase();

            String node = "users/" + ifisUser + "/lastWorkoutDate";
            reference.getReference(node).setValue(dateMap);
        }
    }

    public static void notifyWorkoutEnd() {

        String ifisUser = null;
        if (ErgoApplication.getUserManager() != null) {
            ifisUser = ErgoApplication.getUserManager().getIfisUser();
        }
        if (ifisUser != null) {
            FirebaseDatabase reference = getQuickLoginDatabase();

            String node = "users/" + ifisUser + "/lastWorkoutDate";
            // Writing null deletes the node, which clears the timestamp that notifyWorkoutStart
            // set.
            reference.getReference(node).setValue(null);
        }
    }
}
