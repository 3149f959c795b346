package de.zalnenia.frontend.activities.rowing.map.routes;

/**
 * Describes a map or course transformer
 */
public interface DistanceTransformer<LAT_LNG> extends StartDataProvider<LAT_LNG> {

    /**
     * Both this and getLatLngFromDistance take the linear length, not the kilometre value.
     */
    float getBearingFromDistance(double linearDistance);

    LAT_LNG getLatLngFromDistance(double linearDistance);

    /**
     * Tells whether a boat with a certain distance is moving towards the approaching
     * end or the starting point
     *
     * @param linearDistance The linear distance travelled
     * @return False for one direction, true for the other
     */
    boolean isMovingUp(double linearDistance);

    /**
     * Transforms the kilometre based distance to a linear distance depending on the map data
     *
     * @param kilometreDistance The distance in second decimals of km (in other words
     *                          decimalNumber.Meters).Used for processing distance on the river
     * @return The linear distance in meters
     */
    double toLinearLength(double kilometreDistance);


}
