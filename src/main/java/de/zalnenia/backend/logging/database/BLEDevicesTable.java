package de.zalnenia.backend.logging.database;

import android.provider.BaseColumns;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;

/**
 * Table definition for all BLE devices ever connected.
 *
 */
public class BLEDevicesTable {

    /**
     * unique id
     */
    public static final String COLUMN_ID = BaseColumns._ID;

    /**
     * ble address of the device
     */
    public static final String COLUMN_MAC = "ble_mDeviceMac";

    /**
     * marketing name of the device. It is user readable
     */
    public static final String COLUMN_NAME = "ble_bleDeviceName";

    /**
     * device type
     */
    public static final String COLUMN_TYPE = "ble_type";

    /**
     * time of last contact
     */
    public static final String COLUMN_TIME = "ble_timestamp";

    /**
     * userspecific tag for a device
     */
    public static final String COLUMN_USER = "ble_user";

    /**
     * if the device was connected before.
     */
    public static final String COLUMN_CONNECTED = "ble_connected";

    /**
     * name of the table entry
     */
    public static final String TBL_BLE = "tbl_ble_devices";

    /**
     * entry has never been updated by the system
     */
    public static final int VALUE_NEVER_CONNECTED = 0;

    /**
     * entry has been updated by the system
     */
    public static final int VALUE_WAS_CONNECTED = 1;

    /**
     * Database creation sql statement
     */
    protected static final String DATABASE_CREATE = "create table if not exists " + TBL_BLE + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_MAC + " text not null, "
            + COLUMN_NAME + " text not null,"
            + COLUMN_TYPE + " integer, "
            + COLUMN_TIME + " integer not null, "
            + COLUMN_USER + " text, "
            + COLUMN_CONNECTED + " integer default " + VALUE_NEVER_CONNECTED
            + ");";

    /**
     * Database deletion sql statement
     */
    protected static final String DATABASE_DELETE = "DROP TABLE IF EXISTS " + TBL_BLE;

    /**
     * Matches any stored value above 0, so any set bit counts, not only the connected bit. A value
     * of 2 (auto connect alone) is selected too.
     */
    public static final String SELECTION_EVER_CONNECTED = COLUMN_CONNECTED+ " > "+VALUE_NEVER_CONNECTED+" ";


    /**
     * All columns for this table
     */
    public static final String[] ALL_COLUMNS =
            new String[]{
                    COLUMN_ID, COLUMN_MAC, COLUMN_NAME, COLUMN_TYPE, COLUMN_TIME, COLUMN_USER, COLUMN_CONNECTED
            };


    /**
     * Builds a new settings object from the integer stored in the connected column on every call.
     * Changes reach the database only when value() is written back.
     */
    public static BLEUserSettings parseConnectionType(final int connectionValue){
        return new BLEUserSettings(connectionValue);
    }


    /**
     * The user settings per device are allowed to be modified using bit manipulation.
     * If a new property is added it must be initialised in the constructor and added during parse to integer.
     * Only then the database and processing logic will be consistent
     */
    public static class BLEUserSettings{

        /**
         * Each flag is a distinct single bit, so they combine with OR. FLAG_CONNECTED equals
         * VALUE_WAS_CONNECTED, so a row holding 1 parses as connected with no permissions.
         */
        private static final int FLAG_CONNECTED = 1;
        private static final int FLAG_AUTO_CONNECT = 2;
        private static final int FLAG_NOTFICIATION = 4;
        private static final int FLAG_AUTO_CONNECT_GLOBAL = 8;

        private boolean wasConnectedBefore;
        private boolean allowAutoconnect;
        private boolean allowNotification;
        private boolean allowAutoConnectOnAnyDevice;

        /**
         * Bits above 8 are ignored. For example, 5 (1|4) parses as connected with notification
         * allowed.
         */
        public BLEUserSettings(final int connectionValue) {
            wasConnectedBefore = (connectionValue & FLAG_CONNECTED) == FLAG_CONNECTED; // & wise comparison
            allowAutoconnect = (connectionValue & FLAG_AUTO_CONNECT) == FLAG_AUTO_CONNECT; // & wise comparison
            allowNotification = (connectionValue & FLAG_NOTFICIATION) == FLAG_NOTFICIATION; // & wise comparison
            allowAutoConnectOnAnyDevice =  (connectionValue & FLAG_AUTO_CONNECT_GLOBAL) == FLAG_AUTO_CONNECT_GLOBAL; // & wise comparison
        }


        @Override
        public String toString() {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.setPrettyPrinting();
            //do not include static bitflag constants into the json
            gsonBuilder.excludeFieldsWithModifiers(Modifier.STATIC);

            Gson gson = gsonBuilder.create();
            // Static flags are excluded, so the JSON holds only the four boolean fields.
            return gson.toJson(this, BLEUserSettings.class);
        }

        public boolean isAllowedAutoconnect() {
            return allowAutoconnect;
        }

        public boolean isAllowedNotification(){return allowNotification;}

        /**
         * @param allow if true this BLEDevice may be connected using the auto connectivity server.
         */
        public void setAllowAutoconnect(boolean allow){
           // Turning auto connect on clears the other two modes. Turning it off leaves them
           // unchanged, so all three can end up false.
           allowAutoconnect = allow;
           if(allow == true) {
               allowAutoConnectOnAnyDevice = false;
               allowNotification = false;
           }
        }

        /**
         * @param allow if true this BLEDevice may be connected using the notification server.
         */
        public void setAllowNotification(boolean allow) {
            // Enabling notification clears both auto connect modes. Through the setters at most
            // one mode is on, but the constructor can still parse a value such as 6 with both set.
            allowNotification = allow;
            if(allow == true) {
                allowAutoconnect = false;
                allowAutoConnectOnAnyDevice = false;
            }
        }


        /**
         * false is a no-op. true clears all three modes but keeps wasConnectedBefore.
         */
        public void setManual(boolean manual){
            if(manual == false){
               return ;
           }
           allowAutoconnect = false;
           allowNotification = false;
           allowAutoConnectOnAnyDevice = false;

        }

        public void setWasConnectedBefore(boolean wasConnectedBefore){
            this.wasConnectedBefore = wasConnectedBefore;
        }

        /**
         * This is the inverse of the constructor, so any value 0..15 round-trips. For example,
         * connected plus auto connect gives 1|2 = 3.
         */
        public int value(){
            int value = wasConnectedBefore ?  FLAG_CONNECTED: 0 ;
            if(allowAutoConnectOnAnyDevice){
                value |= FLAG_AUTO_CONNECT_GLOBAL;
            }
            if(allowNotification){
                value |= FLAG_NOTFICIATION;
            }
            if(allowAutoconnect) {
                value |= FLAG_AUTO_CONNECT;
            }
            return value;
        }
    }
}
