/*
 * Saves the system screen-off timeout and raises it to 240 minutes, then writes the saved value
 * back when end is called. The expected order is applyDisplayTimeoutFix first, then end. The raise
 * and the restore both need a valid saved value. The context is held weakly, and any exception
 * from reading or writing system settings is caught, so failures only log or mark the saved data
 * invalid.
 */
package de.zalnenia.utils;

import android.content.Context;
import android.provider.Settings;

import java.lang.ref.WeakReference;

import timber.log.Timber;

public class ScreenTimeoutPersistanceHelper {
    /**
     * Weak so the helper does not keep an activity alive. After clear, or once the context is
     * collected, get returns null, and the settings calls then throw inside their catch blocks.
     */
    private final WeakReference<Context> app_context;
    private String currentDisplaySetting;
    /**
     * True only after a read that threw nothing; the raise and the restore both refuse to act
     * without it.
     */
    private boolean persistanceDataValid;

    public ScreenTimeoutPersistanceHelper(Context activityContext){
        persistanceDataValid = false;
        currentDisplaySetting = null;
        this.app_context = new WeakReference<>(activityContext);
    }

    public void persistCurrentDisplaySettings(){
        try{
            currentDisplaySetting = Settings.System.getString(app_context.get().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            persistanceDataValid = true;
        }catch (Exception e){
            persistanceDataValid = false;
        }
    }

    /**
     * The value is saved before the timeout is raised, so end can later put the original back.
     */
    public void applyDisplayTimeoutFix(){
        persistCurrentDisplaySettings();
        applyHighDisplayTimeout();

    }

    private void restoreCurrentDisplaySettings(){
        if(!persistanceDataValid || currentDisplaySetting == null){
            Timber.d("no data available for restoring timeout of display");
            return;
        }

        try{
            Settings.System.putString(app_context.get().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, currentDisplaySetting);
        }catch (Exception e){
            Timber.w(e, "failed to restore display setting!");
        }
    }

    /**
     * Skips the raise when nothing was saved, so the timeout is never changed without a value to
     * restore.
     */
    private void applyHighDisplayTimeout(){
        if(!persistanceDataValid || currentDisplaySetting == null){
            Timber.d("no data available for restoring timeout of display");
            return;
        }

        try{
            setScreenOffTimeout(app_context.get(), String.valueOf(14400000)); //240min
        }catch (Exception e){
            Timber.w(e, "failed to restore display setting!");
        }
    }

    /**
     * Restores before clearing, because the restore still needs the context that clear drops.
     */
    public void end(){
        restoreCurrentDisplaySettings();
        clear();
    }

    public void clear(){
        if(this.app_context != null){
            app_context.clear();
        }
    }

    public static void setScreenOffTimeout(Context context, String value) {
        Settings.System.putString(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, value);
    }

    public static String getScreenOffTimeout(Context context) {
        return Settings.System.getString(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
    }
}
