/*
 * Nordic DFU base service subclass that supplies the activity class opened from the DFU
 * notification and can register the notification channel those notifications use.
 */
package de.zalnenia.common;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import no.nordicsemi.android.dfu.DfuBaseService;

import timber.log.Timber;

/**
 * DFU service based on the nRF DFU library.
 */
public class DfuNrfService extends DfuBaseService {
    Boolean isRunning = false;

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        // Resolved by name at runtime; if the class cannot be loaded, the exception is logged and
        // null is returned.
        Class mDfuActivity = null;
        try {
            mDfuActivity = Class.forName("no.nordicsemi.dfu.MainActivity");
        }
        catch(Exception E){
            Timber.i(E,"DfuNrfService");
        }

        return  mDfuActivity;
    }

    /**
     * Creates a notification channel for DFU notifications
     *
     * @param context The application context
     */
    private void createDfuNotificationChannel(Context context) {
        // Channel id "dfu" at low importance, with no badge and full content shown on the lock
        // screen.
        NotificationChannel channel = new NotificationChannel("dfu",
                "DFU notifications channel",
                NotificationManager.IMPORTANCE_LOW);

        channel.setDescription("Shows DFU progress");
        channel.setShowBadge(false);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }
}
