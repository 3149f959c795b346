package de.zalnenia.backend.persistence;

public class DeviceStatsStorage extends PrefStorage {

        /**
         * -2 marks distance and time that were never stored.
         */
        public static int getStatsDistance() {
            return getInt("total_distance", -2);
        }

        public static void setStatsDistance(int distanceValue){
            putInt("total_distance", distanceValue);
        }
        public static float getStatsTime() {
            return getFloat("total_duration",(float) -2.0);
            }

        public static void setStatsTime(float TimeValue) {
            putFloat("total_duration", TimeValue);
        }

    }
