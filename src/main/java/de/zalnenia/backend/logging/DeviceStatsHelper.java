/*
 * Reads and adds to the device's lifetime distance and usage time, kept in DeviceStatsStorage with
 * LocalDeviceStatsStorage's json data as a fallback. A getter returns the stored value unless it
 * reads as ERROR (-2); then it loads the json stats, writes the converted value back and returns
 * it. NO_DATA (-3) means neither source has data, and -1 means there is no application instance.
 * addValues adds new amounts to those getter results and seeds the json data from the old totals
 * when none exists.
 */
package de.zalnenia.backend.logging;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.logging.persistence.LocalDeviceStatsStorage;
import de.zalnenia.backend.persistence.DeviceStatsStorage;

import timber.log.Timber;

public class DeviceStatsHelper {

    public static final String PREF_KEY_TIME = "total_duration";
    public static final String PREF_KEY_DISTANCE = "total_distance";
    public static final int ERROR = -2;
    public static final float FLOAT_ERROR = -2;

    private static final int NO_DATA = -3;
    private static final float NO_F_DATA = -3;


    public static int getDistance(){
        if(ErgoApplication.getInstance() == null)
            return -1;
        int val = DeviceStatsStorage.getStatsDistance();
        if( val == ERROR){
            Timber.w("Distance storage has errors. Retreiving from .json");
            LocalDeviceStatsStorage.StatsJsonDTO stats = LocalDeviceStatsStorage.getDeviceStats();
            if(stats == null){
                Timber.w("No device stats present. Returning %d",NO_DATA);
                return NO_DATA;
            }
            // The json distance is in meters and is truncated to int before being written back,
            // e.g. 1234.9 becomes 1234.
            val = (int)stats.getDistanceInMeters();
            DeviceStatsStorage.setStatsDistance(val);
        }
        return val;
    }


    public static float getDuration(){
        if(ErgoApplication.getInstance() == null)
            return -1;
        float f = DeviceStatsStorage.getStatsTime();
        if(f == FLOAT_ERROR){
            Timber.w("Time storage has errors. Retreiving from .json");
            LocalDeviceStatsStorage.StatsJsonDTO stats = LocalDeviceStatsStorage.getDeviceStats();
            if(stats == null){
                Timber.w("No factory duration present. Returning %f",NO_F_DATA);
                return NO_F_DATA;
            }
            float time = stats.getDeviceTime();
            // The json time is taken as milliseconds, e.g. 3600000 becomes 60 minutes.
            float device_minutes = time / 60000f;
            Timber.w("Duration from json %f translates to %f",time,device_minutes);
            DeviceStatsStorage.setStatsTime(device_minutes);
            f = device_minutes;
        }
        return f;
    }


    private static void setValues(float timeToSum, int distanceToSum){
        if(ErgoApplication.getInstance() == null)
            return;
        DeviceStatsStorage.setStatsDistance(distanceToSum);
        DeviceStatsStorage.setStatsTime(timeToSum);
    }

    /**
     * Adds the incoming values to the stored stats. If no factory data exists in the json
     * storage, it is created from the stored values.
     * @param timeToAdd time in minutes
     * @param distanceToAdd distance in meters
     */
    public static void addValues(float timeToAdd, int distanceToAdd){
        float time = DeviceStatsHelper.getDuration();
        int distance = DeviceStatsHelper.getDistance();
        // Both values must be missing to restart at zero; if only one is missing, its -3 stays in
        // that sum.
        if(distance == NO_DATA && time == NO_F_DATA){
            Timber.w("There is no factory data available !");
            time = 0;
            distance = 0;
        }
        setValues(time + timeToAdd,distance+distanceToAdd);

        LocalDeviceStatsStorage.StatsJsonDTO existingStats =  LocalDeviceStatsStorage.getDeviceStats();
        if(existingStats == null){

            Timber.i("Creating factory data using pref data dist %d km and %f minues",distance,time);
            // The json seed uses the totals from before this call's amounts were added, with
            // minutes turned back into milliseconds, e.g. 10.5 minutes becomes 630000.
            long eTime = (long) (time * 60 * 1000);
            float eDistance = distance;
            // A failure writing the json is logged and ignored; the storage update above has
            // already been made.
            try {
                LocalDeviceStatsStorage.addData(eDistance, eTime);
            }catch(Exception ex){
                Timber.w(ex,"Error ");
            }



        }

    }




}
