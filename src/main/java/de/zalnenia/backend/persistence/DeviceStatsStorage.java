/*
 * Stores lifetime totals of distance as an int and duration as a float; when absent, the getters
 * return DeviceStatsHelper's error values, which callers can compare against to detect missing
 * data.
 */
package de.zalnenia.backend.persistence;

import de.zalnenia.backend.logging.DeviceStatsHelper;

public class DeviceStatsStorage extends PrefStorage {

        public static int getStatsDistance() {
            return getInt("total_distance", DeviceStatsHelper.ERROR);
        }

        public static void setStatsDistance(int distanceValue){
            putInt("total_distance", distanceValue);
        }
        public static float getStatsTime() {
            return getFloat("total_duration",DeviceStatsHelper.FLOAT_ERROR);
            }

        public static void setStatsTime(float TimeValue) {
            putFloat("total_duration", TimeValue);
        }

    }
