/*
 * Tests for the broadcast interface through which the Kinomap app sets and reads the resistance
 * and switches rower-data streaming. request() resets the app, registers an exported receiver for
 * the expected reply action, sends the request tagged with external id 7, and polls the main
 * looper until a reply arrives. The tests check three things: a set of 5 is read back as 5, a set
 * of 20 is answered with an error and the clamped value 15, and streaming can be enabled with an
 * int interval and then disabled.
 */
package de.zalnenia.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import de.zalnenia.FreshStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

/** E5: the Kinomap app sets and reads the resistance through broadcasts that the app answers. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class KinomapActionReceiverTest {

    /**
     * Cleared at the start of each request, so get(0) is the first reply to the current request
     * only.
     */
    private final List<Intent> replies = new ArrayList<>();

    /** Sends a request as the Kinomap app does and waits for the reply the receiver's executor broadcasts. */
    private Intent request(Intent intent, String replyAction) throws Exception {
        Context context = FreshStart.app();
        replies.clear();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent reply) {
                replies.add(reply);
            }
        }, new IntentFilter(replyAction), Context.RECEIVER_EXPORTED);
        // The external id is expected to be echoed back in the reply, as the first test checks.
        context.sendBroadcast(intent.putExtra("de.zalnenia.extra_external_id", 7L));
        // Waits up to 300 rounds of about 10 ms. Idling the main looper delivers the reply
        // broadcast to the registered receiver.
        for (int i = 0; i < 300 && replies.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no reply " + replyAction, !replies.isEmpty());
        return replies.get(0);
    }

    @Test
    public void setResistanceIsReadBackAndOutOfRangeIsClampedWithAnError() throws Exception {
        Intent set = request(new Intent("de.zalnenia.action_set_resistance").putExtra("de.zalnenia.extra_set_resistance", 5),
                "de.zalnenia.action_get_current_resistance_reply");
        assertEquals(5, set.getIntExtra("de.zalnenia.extra_current_resistance", -1));
        assertEquals(7L, set.getLongExtra("de.zalnenia.extra_external_id", -1));

        Intent get = request(new Intent("de.zalnenia.action_get_current_resistance"),
                "de.zalnenia.action_get_current_resistance_reply");
        assertEquals(5, get.getIntExtra("de.zalnenia.extra_current_resistance", -1));

        Intent tooHigh = request(new Intent("de.zalnenia.action_set_resistance").putExtra("de.zalnenia.extra_set_resistance", 20),
                "de.zalnenia.action_error_message");
        assertNotNull(tooHigh.getStringExtra("de.zalnenia.extra_error_message"));
        // The reply carries the clamped resistance, so an out-of-range 20 comes back as 15
        // together with a non-null error message.
        assertEquals(15, tooHigh.getIntExtra("de.zalnenia.extra_current_resistance", -1));
    }

    @Test
    public void rowerDataStreamStartsForAnIntInterval() throws Exception {
        // The interval is put as an int (100).
        Intent enabled = request(new Intent("de.zalnenia.action_enable_stream_rower_data").putExtra("de.zalnenia.extra_streaming_interval", 100),
                "de.zalnenia.action_enable_stream_rower_data_reply");
        assertTrue(enabled.getBooleanExtra("de.zalnenia.extra_stream_rower_data_enabled", false));
        // Disabling is answered on the same reply action as enabling. request fails if no reply
        // comes.
        request(new Intent("de.zalnenia.action_disable_stream_rower_data"), "de.zalnenia.action_enable_stream_rower_data_reply");
    }
}
