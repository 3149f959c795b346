/*
 * Switches the device into a power-saving state when the system broadcasts low battery, and back
 * out when it broadcasts battery okay. Entering saves the current screen brightness in
 * DisplayStorage, caps the brightness, lengthens the heart-rate scan duration and sets the
 * application's low-battery flag. Leaving restores the saved brightness, shortens the scan
 * duration and clears the flag.
 */
package de.zalnenia.backend.hardware;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.hardware.heartrate.HeartRateMonitor;
import de.zalnenia.backend.persistence.DisplayStorage;
import de.zalnenia.frontend.custumviews.SettingsNotification;
import de.zalnenia.utils.LocaleHelper;

import timber.log.Timber;

/**
 * Handles the BATTERY_LOW and BATTERY_OKAY intents
 */
public class BatteryLevelReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try {
            //Store previous display brightness level
            int previousBrightness = 153;
            // 153 is kept as the fallback when the brightness setting cannot be found.
            try {
                previousBrightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            } catch (Settings.SettingNotFoundException ignored) {}

            if (intent.getAction() != null &&
                    intent.getAction().equals(Intent.ACTION_BATTERY_LOW)){
                // Saved before the brightness is lowered, so that BATTERY_OKAY restores the user's
                // level and not the reduced one.
                DisplayStorage.setDisplayBrightness(previousBrightness);
                HeartRateMonitor.setScanDuration(300_000L); //5 min

                // Reduce Display Brightness
                int newBrightness = Math.min(previousBrightness, 127);
                // Taking the minimum never raises a dim screen: 200 becomes 127, while 100 stays
                // 100.
                Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, newBrightness);

                if (ErgoApplication.getInstance() != null){
                    SettingsNotification.makeText(context,
                            LocaleHelper.getString(R.string.battery_low),
                            LocaleHelper.getString(R.string.battery_low_power_saving),
                            R.drawable.icon_power_plug,
                            6500L,
                            false);
                }

                ErgoApplication.setIsBatteryLow(true);
            } else if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BATTERY_OKAY)){
                // Reads the level stored by the last BATTERY_LOW broadcast.
                int newBrightness = DisplayStorage.getDisplayBrightness();
                HeartRateMonitor.setScanDuration(5_000L); //5s
                Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, newBrightness);

                //Reset Environment
                ErgoApplication.setIsBatteryLow(false);
            }
        } catch (Exception e)
        {
            // Any failure is logged here, so onReceive still returns normally.
            Timber.e(e, "Error processing BatteryLevel Receiver Data");
        }
    }
}
