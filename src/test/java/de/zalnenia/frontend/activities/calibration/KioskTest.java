/*
 * Robolectric tests of CalibrationActivity's first-start screen on a landscape 1280x800
 * configuration. Before each test the app starts fresh, with Bluetooth enabled, MyAdmin registered
 * as device owner and the ergo id set to "simu". The first test picks the home-role request out of
 * the activity's started-for-result intents and checks that lock task mode is not on yet. It then
 * grants the role, returns the result and expects both the app's lock status and the system state
 * to be locked. The second test opens the no-power view through reflection and counts the bubbles
 * in its first row.
 */
package de.zalnenia.frontend.activities.calibration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.app.role.RoleManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import de.zalnenia.AppConsole;
import de.zalnenia.FreshStart;
import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.frontend.activities.startmenu.MyAdmin;

/** S4: the first-start screen asks for the home role and then pins the app as device owner. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppConsole.ShadowPlayServices.class, AppConsole.ShadowMapView.class}, qualifiers = "w1280dp-h800dp-land-mdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class KioskTest {

    private Context app;

    @Before
    public void deviceOwnerWithBoard() throws Exception {
        FreshStart.app();
        app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
        // The shadow DevicePolicyManager now reports MyAdmin as device owner, which the activity
        // sees when it decides whether to pin itself.
        shadowOf(dpm).setDeviceOwner(new ComponentName(app, MyAdmin.class));
        ErgoApplication.setErgoID(app, "simu");
    }

    @Test
    public void homeRoleGrantedThenLockTask() {
        CalibrationActivity activity = Robolectric.buildActivity(CalibrationActivity.class).setup().get();
        // Runs the tasks posted during creation, so the requests started by the activity are
        // recorded before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        ActivityManager am = app.getSystemService(ActivityManager.class);
        // not yet the home app: the role is requested first, nothing is locked
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Other started-for-result intents are skipped until one carries ROLE_HOME as its role
        // name; if none does, request ends up null and the result delivery below fails.
        while (request != null && !RoleManager.ROLE_HOME.equals(
                request.intent.getStringExtra("android.intent.extra.ROLE_NAME"))) {
            request = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertNotEquals(ActivityManager.LOCK_TASK_MODE_LOCKED, am.getLockTaskModeState());

        // The role is marked as held before the result arrives, so the activity finds it granted
        // when it handles the result.
        shadowOf(app.getSystemService(RoleManager.class)).addHeldRole(RoleManager.ROLE_HOME);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());

        assertEquals(ErgoApplication.LOCKSTATUS_LOCKED, ErgoApplication.getLockStatus());
        assertEquals(ActivityManager.LOCK_TASK_MODE_LOCKED, am.getLockTaskModeState());
    }

    /** The no-power screen shows its shutdown bubble, so the user can shut down by hand. */
    @Test
    public void noPowerScreenShowsTheShutdownBubble() {
        CalibrationActivity activity = Robolectric.buildActivity(CalibrationActivity.class).setup().get();
        // showNoPowerView is not public, so it is called by reflection; the fragment transaction
        // it starts runs on the idle that follows.
        ReflectionHelpers.callInstanceMethod(activity, "showNoPowerView");
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getSupportFragmentManager().findFragmentByTag("power").requireView();
        // The bubble holder's first child is a row of bubbles, and that row must hold exactly one,
        // the shutdown bubble.
        ViewGroup firstRow = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.bubbleHolder)).getChildAt(0);
        assertEquals(1, firstRow.getChildCount());
    }
}
