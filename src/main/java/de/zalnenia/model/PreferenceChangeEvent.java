package de.zalnenia.model;

/**
 * Event type for notifying about changes in user preferences
 */
public class PreferenceChangeEvent {
    private String key;

    /**
     * The key is stored as given, null included. It is not checked against known preferences.
     */
    public PreferenceChangeEvent(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
