/*
 * Holds one rower's position entry for a city map and turns it into the key-value map that is
 * written to the Firebase Realtime Database. Plain fields are filled through setters, and
 * createUpdateMap reads them back through the getters. indexedCopy derives numbered variants from
 * one entry, each offset along the course. The last-updated time is not taken from the device
 * clock: the written map carries a server placeholder instead.
 */
package de.zalnenia.frontend.activities.rowing.map.server;

import com.google.firebase.database.ServerValue;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMapData {

    String id;
    /**
     * Selects which per-city database the entry is written to, because callers look up the
     * database by this key.
     */
    String mapID; // the city/town the user is currently in
    String name;


    boolean isActive;
    boolean isVisible;
    long workoutTimePassed;

    /**
     * Distance along the course; the update code stores the displayed distance here, narrowed from
     * double to float.
     */
    float relativeDistance;
    float lastShortSectionSpeed;
    long timestampLastUpdated;

    /**
     * Copies the flags, map, speed and workout time, and suffixes the name and shifts the distance
     * by the index. For example, count 2 with name "Anna" and distance 100 gives "Anna_2" at 120.
     * id and timestampLastUpdated stay at their defaults (null and 0), and a null source name
     * becomes "null_2".
     */
    public static FirebaseMapData indexedCopy(FirebaseMapData source, int count){
        FirebaseMapData result = new FirebaseMapData();
        result.isActive = source.isActive;
        result.isVisible = source.isVisible;
        result.mapID = source.mapID;
        result.lastShortSectionSpeed = source.lastShortSectionSpeed;
        result.name = source.name + "_" + count;
        // The cast applies to the int product, so count * 10 is computed in int before becoming
        // float.
        result.relativeDistance = source.relativeDistance + (float) (count * 10);
        result.workoutTimePassed = source.workoutTimePassed;
        return result;
    }

    /**
     * Builds a fresh map on each call, with one key per field. Each key string matches the
     * getter's property name, and the values are boxed by autoboxing.
     */
    public static Map<String,Object> createUpdateMap(FirebaseMapData firebaseMapData ){
        Map<String,Object> updateMap = new HashMap<>();
        updateMap.put("id",firebaseMapData.getId());
        updateMap.put("mapID",firebaseMapData.getMapID());
        updateMap.put("name",firebaseMapData.getName());
        updateMap.put("relativeDistance",firebaseMapData.getRelativeDistance());
        updateMap.put("lastShortSectionSpeed",firebaseMapData.getLastShortSectionSpeed());
        updateMap.put("workoutTimePassed",firebaseMapData.getWorkoutTimePassed());
        updateMap.put("isActive",firebaseMapData.getIsActive());
        updateMap.put("isVisible",firebaseMapData.getIsVisible());
        // ServerValue.TIMESTAMP is a placeholder that the Firebase server replaces with its own
        // time when the write lands, so the local timestampLastUpdated field is never sent.
        updateMap.put("timestampLastUpdated", ServerValue.TIMESTAMP);
        return updateMap;
    }

    // ################################ GETTERS


    public String getId() {
        return id;
    }

    public boolean getIsActive(){
        return isActive;
    }

    public boolean getIsVisible() {
        return isVisible;
    }

    public float getLastShortSectionSpeed() {
        return lastShortSectionSpeed;
    }

    public String getMapID() {
        return mapID;
    }

    public String getName() {
        return name;
    }

    public float getRelativeDistance(){
        return relativeDistance;
    }

    public long getTimestampLastUpdated() {
        return timestampLastUpdated;
    }

    public long getWorkoutTimePassed() {
        return workoutTimePassed;
    }


    // ######################################### SETTERS

    public void setId(String id) {
        this.id = id;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public void setIsVisible(boolean isVisible){
        this.isVisible = isVisible;
    }

    public void setLastShortSectionSpeed(float lastShortSectionSpeed) {
        this.lastShortSectionSpeed = lastShortSectionSpeed;
    }

    public void setMapID(String mapID) {
        this.mapID = mapID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRelativeDistance(float distance){
        this.relativeDistance = distance;
    }

    public void setTimestampLastUpdated(long timestamp) {
        this.timestampLastUpdated = timestamp;
    }

    public void setWorkoutTimePassed(long workoutTimePassed) {
        this.workoutTimePassed = workoutTimePassed;
    }
}
