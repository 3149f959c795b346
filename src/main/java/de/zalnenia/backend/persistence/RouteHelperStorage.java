package de.zalnenia.backend.persistence;

import de.zalnenia.frontend.activities.rowing.map.routes.RouteHelper;

public class RouteHelperStorage extends PrefStorage {
    /**
     * Set Event Route length
     *
     * @param eventRouteLength Event Route length
     */
    public static void setEventRouteLength(float eventRouteLength) {
        putFloat(RouteHelper.eventLength, eventRouteLength);
    }

    /**
     * Get Event Route length
     *
     * @return Event Route Length
     */
    public static float getEventRouteLength() {
        // Returns -1.0 when no length has been stored, so callers can tell that case apart from a
        // stored 0.
        return getFloat(RouteHelper.eventLength, -1.0F);
    }
}
