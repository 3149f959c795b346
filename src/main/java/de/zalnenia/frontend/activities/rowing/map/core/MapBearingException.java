package de.zalnenia.frontend.activities.rowing.map.core;

/**
 * Custom Exception regarding map bearing calculation
 */
public class MapBearingException extends Exception {

    /**
     * Default message when no detail is given.
     */
    public MapBearingException() {
        this("Failed to compute Bearing");
    }
    public MapBearingException(String msg) {
        super(msg);
    }
}
