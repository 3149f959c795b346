package de.zalnenia.frontend.activities.settings.heartrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;


import de.zalnenia.FreshStart;
import de.zalnenia.R;
import de.zalnenia.backend.hardware.heartrate.HrPhase;
import de.zalnenia.backend.hardware.heartrate.events.HrStateEvent;
import de.zalnenia.backend.hardware.heartrate.events.HrValueEvent;

/**
 * T7: the heart-rate screen starts on the scan page and, once the strap is connected, shows its
 * pulse.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HeartRateMonitorHostActivityTest {

    @Before
    public void start() throws Exception {
        FreshStart.app();
    }

    @After
    public void clearStickyEvents() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    private static Fragment shownPage(HeartRateMonitorHostActivity host) {
        HeartRateMonitorSettings router = (HeartRateMonitorSettings) host.getSupportFragmentManager().getFragments().get(0);
        return router.getChildFragmentManager().findFragmentById(R.id.child_fragment_container);
    }

    @Test
    public void connectedStrapShowsItsPulse() {
        // the tablet has Bluetooth LE
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        HeartRateMonitorHostActivity host = Robolectric.buildActivity(HeartRateMonitorHostActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownPage(host) instanceof HeartRateMonitorScanFragment);

        EventBus.getDefault().postSticky(new HrStateEvent(HrPhase.CONNECTED, null, null));
        EventBus.getDefault().postSticky(new HrValueEvent(72, System.currentTimeMillis(), "ble"));
        shadowOf(Looper.getMainLooper()).idle();

        Fragment connected = shownPage(host);
        assertTrue(connected instanceof HeartRateMonitorConnectedFragment);
        TextView pulse = connected.getView().findViewById(R.id.heart_rate);
        assertNotNull(pulse);
        assertTrue(pulse.getText().toString().endsWith(" 72"));
    }

    /** With auto-connect on (the default), the connected page shows the strap's connection choices. */
    @Test
    public void connectedPageShowsTheConnectionChoicesWhileAutoConnectIsOn() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        HeartRateMonitorHostActivity host = Robolectric.buildActivity(HeartRateMonitorHostActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getDefault().postSticky(new HrStateEvent(HrPhase.CONNECTED, null, null));
        shadowOf(Looper.getMainLooper()).idle();

        Fragment connected = shownPage(host);
        assertTrue(connected instanceof HeartRateMonitorConnectedFragment);
        assertEquals(View.VISIBLE, connected.getView().findViewById(R.id.userSettingsRadioGroup).getVisibility());
        assertEquals(View.GONE, connected.getView().findViewById(R.id.tvFeatureDisabled).getVisibility());
    }
}
