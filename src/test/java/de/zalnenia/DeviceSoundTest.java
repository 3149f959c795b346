/*
 * Checks that the app keeps device volume as a factor, applies it to each stream as that share of
 * the stream's maximum, and clips values above 1 to 1.
 */
package de.zalnenia;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** C6: the device sound volume is set on the system, music and notification streams and kept as a factor. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DeviceSoundTest {

    @Test
    public void volumeIsAFactorOfEachStreamsMaximumClippedToOne() throws Exception {
        ErgoApplication app = FreshStart.app();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        app.setDeviceSoundVolume(0.4f);
        // The level is truncated, not rounded: a maximum of 15 gives (int) 6.0 = 6, and a maximum
        // of 7 gives (int) 2.8 = 2.
        assertEquals((int) (max * 0.4f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(0.4f, app.getDeviceSoundVolume(), 0f);

        // 1.7 is above 1, so the stored factor becomes 1 and the music and notification streams
        // each end at their own maximum.
        app.setDeviceSoundVolume(1.7f);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        assertEquals(1f, app.getDeviceSoundVolume(), 0f);
    }
}
