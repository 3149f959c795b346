/*
 * Answers one debug broadcast action by assembling a JSON object of build details and writing it
 * to the Timber log. When the broadcast is ordered, it also hands the same JSON back as result
 * data with result code 1. Every value is a fixed literal in buildInfoJson, so each call produces
 * the same output.
 */
package de.zalnenia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Receives a broadcast and logs the build info.
 * For ordered broadcasts the build info JSON is also returned as result data.
 *
 * Usage:
 *   adb shell am broadcast -a de.zalnenia.debug.BUILD_INFO
 */
public class BuildInfoReceiver extends BroadcastReceiver {

    public static final String ACTION_BUILD_INFO = "de.zalnenia.debug.BUILD_INFO";
    public static final String TAG = "BuildInfoReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Returns early for a null intent or any other action, so registering this receiver for
        // more actions changes nothing.
        if (intent == null || !ACTION_BUILD_INFO.equals(intent.getAction())) return;

        String info = buildInfoJson();
        Timber.i("[BuildInfo] %s", info);

        // Result code and data only reach the sender in an ordered broadcast, so a plain broadcast
        // gets nothing back and the log line is its only output.
        if (isOrderedBroadcast()) {
            setResultCode(1);
            setResultData(info);
        }
    }

    /**
     * Builds a fresh JSONObject on each call from literal keys and values.
     */
    private static String buildInfoJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("applicationId",    "de.zalnenia");
            obj.put("versionName",      "14.5.6");
            obj.put("versionCode",      110);
            obj.put("swVersion",        "14.5.6");
            obj.put("versionCont",      "26080512-55/02");
            obj.put("flavor",           "prod");
            obj.put("buildType",        "deployment");
            obj.put("debug",            false);
            obj.put("gitSha",           "bcd3aa701");
            obj.put("gitBranch",        "master");
            obj.put("gitUser",          "main");
            obj.put("author",           "build_author");
            obj.put("gitBuildTime",     "05.08 12:55:02");
            obj.put("useProdServer",    true);
            obj.put("productionMode",   false);
            obj.put("betaRelease",      false);
            obj.put("preRelease",       false);
            obj.put("showSimulationOptions", false);
        } catch (JSONException e) {
            Timber.w(e, "[BuildInfo] failed to assemble JSON");
        }
        // Produces compact single-line JSON, which is what both the log line and the result data
        // carry.
        return obj.toString();
    }
}
