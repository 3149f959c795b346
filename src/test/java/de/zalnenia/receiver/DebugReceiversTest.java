package de.zalnenia.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import de.zalnenia.FreshStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** E6: the debug receivers answer an ordered broadcast (as `adb shell am broadcast` sends it) with result data. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DebugReceiversTest {

    /** As `adb shell am broadcast` sends it: ordered, to the receivers the manifest declares. */
    private String[] sendOrdered(String action) throws Exception {
        Context context = FreshStart.app();
        String[] result = new String[2];
        context.sendOrderedBroadcast(new Intent(action), null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                result[0] = String.valueOf(getResultCode());
                result[1] = getResultData();
            }
        }, null, Activity.RESULT_CANCELED, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    @Test
    public void buildInfoAndNavigationAnswerTheirBroadcasts() throws Exception {
        String[] info = sendOrdered(BuildInfoReceiver.ACTION_BUILD_INFO);
        assertEquals("1", info[0]);
        JSONObject json = new JSONObject(info[1]);
        assertEquals("de.zalnenia", json.getString("applicationId"));
        assertTrue(json.has("versionName"));

        // No rowing screen is in front, so leaving rowing is refused with the reason.
        String[] leave = sendOrdered(NavigationDebugReceiver.ACTION_LEAVE_ROWING);
        assertEquals(String.valueOf(Activity.RESULT_FIRST_USER), leave[0]);
        assertTrue(leave[1], leave[1].startsWith("IGNORED: not in Rowing"));
    }
}
