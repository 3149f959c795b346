/*
 * Stores resistance chart data as strings in preferences: two fixed keys for left and right bar
 * values, caller-named keys for lists of XyAxisModel serialized as JSON with Gson, and
 * caller-named keys for raw sensor strings.
 */
package de.zalnenia.backend.persistence;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.zalnenia.model.XyAxisModel;

import java.lang.reflect.Type;
import java.util.List;

public class ResistanceStorage extends PrefStorage {

    public static String getBarValLeft() {
        return getString("bar_values_list_left", "");
    }

    public static void setBarValLeft(String curProduct) {
        putString("bar_values_list_left", curProduct);
    }

    public static String getBarValRight() {
        return getString("bar_values_list_right", "");
    }

    public static void setBarValRight(String curProduct) {
        putString("bar_values_list_right", curProduct);
    }

    public static List<XyAxisModel> getValuesList(String name) {
        String leftListJson = getString(name, "");
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // XyAxisModel objects instead of generic maps; when nothing is stored, the empty default
        // gives null rather than an empty list.
        Type type = new TypeToken<List<XyAxisModel>>(){}.getType();
        return gson.fromJson(leftListJson, type);
    }

    /**
     * Only a getValuesList call with the same name key reads this list back.
     */
    public static void setValuesList(List<XyAxisModel> product, String name) {
        Gson gson = new Gson();
        String json = gson.toJson(product);
        putString(name, json);
    }

    public static String getfirebaseListLeft(String leftPortSensor) {
        return getString(leftPortSensor, "");
    }

    public static void setfirebaseListLeft(String leftPortSensor, String prefSensorValue) {
        putString(leftPortSensor, prefSensorValue);
    }

    public static String getfirebaseListRight(String rightPortSensor) {
        return getString(rightPortSensor, "");
    }

    public static void setfirebaseListRight(String rightPortSensor, String prefSensorValue) {
        putString(rightPortSensor, prefSensorValue);
    }

}
