package de.zalnenia.frontend.activities.rowing.map.server;

/**
 * Immutable payload passed from the Firebase callback thread to the update worker.
 */
public class OpponentUpdateData {
    public final String id;
    public final FirebaseMapData data;
    /**
     * Tells the worker what to apply: "add", "change", "remove", "reset" (city changed) or "clear".
     */
    public final String updateType;

    public OpponentUpdateData(String id, FirebaseMapData data, String updateType) {
        this.id = id;
        this.data = data;
        this.updateType = updateType;
    }
}
