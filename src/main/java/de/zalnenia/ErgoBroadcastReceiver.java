/*
 * Turns battery-change broadcasts into a debounced charging flag. onReceive works out the flag,
 * and a Handler applies it after 2 s, replacing any update still pending. The delayed
 * PowerStateUpdateRunnable stores the flag in ErgoApplication and then posts a
 * PowerStateChangeEvent on the default EventBus.
 */
package de.zalnenia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;

import org.greenrobot.eventbus.EventBus;

public class ErgoBroadcastReceiver extends BroadcastReceiver
{

    public static final String TAG = "ErgoBroadcastReceiver";
    /**
     * Created on the first battery broadcast and bound to that thread's looper, then reused so
     * later broadcasts to the same receiver instance can cancel the pending update.
     */
    private Handler mHandler;

    public ErgoBroadcastReceiver()
    {

    }

    @Override
    public void onReceive(Context context, Intent intent)
    {

        String action = intent.getAction();

        if (action.equals(Intent.ACTION_BATTERY_CHANGED))
        {
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

            boolean isCharging;
            // From Android R on, only AC or USB plug types count as charging, so wireless charging
            // reads false; older versions use the charging or full status instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            {
                isCharging = plugged == BatteryManager.BATTERY_PLUGGED_AC ||
                        plugged == BatteryManager.BATTERY_PLUGGED_USB;
            } else {
                isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                        status == BatteryManager.BATTERY_STATUS_FULL;
            }

            final boolean abnormaleTablet12V = ErgoApplication.is12VTablet();
            // Tablets flagged as 12V always report charging, overriding both checks.
            if (abnormaleTablet12V) isCharging = true;

            // only the last state within 2 s gets applied
            if (mHandler == null) mHandler = new Handler();
            mHandler.removeCallbacksAndMessages (null );
            // Example: broadcasts at 0 ms (charging) and 1500 ms (not charging) leave only the
            // second runnable, which applies false at 3500 ms.
            mHandler.postDelayed(new PowerStateUpdateRunnable(isCharging), 2000);

        }
    }

    public static final class PowerStateUpdateRunnable implements Runnable
    {
        boolean state;
        public PowerStateUpdateRunnable(boolean s)
        {
            state = s;
        }
        @Override
        public void run()
        {
            // store the debounced state and notify system via event
            ErgoApplication.setPowerConnected(state);
            EventBus.getDefault().post(new PowerStateChangeEvent(state));
        }
    }

    public static final class PowerStateChangeEvent
    {
        private boolean state;

        public PowerStateChangeEvent(boolean state)
        {
            this.state = state;
        }

        public boolean isState()
        {
            return state;
        }

        public void setState(boolean state)
        {
            this.state = state;
        }
    }
}
