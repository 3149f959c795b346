/*
 * Runs the subclass callback onDependencyFullfilled once the external storage holding the public
 * Downloads directory is mounted. If it is mounted at construction the callback is posted at once;
 * if it is in a state that may still become mounted, a media-mounted broadcast receiver is
 * registered instead. Every callback is posted to a private handler thread, so it never runs on
 * the constructing or broadcast thread. listenersAttached records whether the receiver is
 * registered, and destroy drops queued callbacks and unregisters it.
 */
package de.zalnenia.backend.hardware.androidsytem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;

import de.zalnenia.DeviceHelper;
import de.zalnenia.ErgoApplication;
import de.zalnenia.SimpleUncaughtExceptionHandler;
import de.zalnenia.backend.logging.Crashlytics;
import de.zalnenia.backend.network.DefaultExecutorSupplier;

import java.io.File;

import timber.log.Timber;

public abstract class SDMountDependencyWatchdog {

    /**
     * True only while mMountReceiver is registered, because Android throws
     * IllegalArgumentException when unregistering a receiver that is not registered.
     */
    private boolean listenersAttached = false;
    private final File target = DeviceHelper.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    private IntentFilter mountFilter;
    private final HandlerThread mTaskThread;
    private final Handler mTaskHandler;

    public SDMountDependencyWatchdog() {

        mTaskThread = new HandlerThread("SDMountDepWtchdog");
        DefaultExecutorSupplier.getInstance().registerHandlerThread(mTaskThread);

        mTaskThread.setUncaughtExceptionHandler(new SimpleUncaughtExceptionHandler());
        mTaskThread.start();
        // The handler needs the looper of a started thread, and it must exist before
        // initReceivers, which may post the callback straight away. Field initializers for target
        // and mMountReceiver have already run at this point.
        mTaskHandler = new Handler(mTaskThread.getLooper());
        initReceivers();
    }

    /**
     * Waits for the media to be mounted, or notifies right away if it already is.
     */
    private void initReceivers() {
        switch (Environment.getExternalStorageState(target)) {
            // These states may still turn into MEDIA_MOUNTED, so the code waits for a broadcast;
            // read-only storage also counts as not ready.
            case Environment.MEDIA_UNMOUNTED:
            case Environment.MEDIA_UNKNOWN:
            case Environment.MEDIA_NOFS:
            case Environment.MEDIA_REMOVED:
            case Environment.MEDIA_MOUNTED_READ_ONLY:
            case Environment.MEDIA_CHECKING:

                mountFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
                ErgoApplication context = ErgoApplication.getInstance();
                // Without an application instance nothing is registered, so the callback never
                // fires for this object.
                if (context == null)  return;
                context.getApplicationContext().registerReceiver(mMountReceiver, mountFilter);
                listenersAttached = true;
                break;
            case Environment.MEDIA_MOUNTED:
                notifyFullfilled();
                break;
            case Environment.MEDIA_UNMOUNTABLE:
                Crashlytics.logException(new IllegalMonitorStateException("External Storage is not mountable"));
                break;
            default:
                Timber.wtf("Media state not known");
        }
    }

    public void destroy() {

        // Callbacks that are queued but not yet started are discarded; one that is already running
        // finishes.
        if (mTaskHandler != null) mTaskHandler.removeCallbacksAndMessages(null);

        unregisterReceivers();
    }

    private void unregisterReceivers() {
        ErgoApplication context = ErgoApplication.getInstance();
        if (context == null) return;
        if (listenersAttached) {

            context.getApplicationContext().unregisterReceiver(mMountReceiver);
            listenersAttached = false;
        }
    }

    private final BroadcastReceiver mMountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_MOUNTED)) {
                    // The broadcast only says that some media was mounted, so the Downloads
                    // storage state is checked again. The receiver stays registered afterwards, so
                    // each later mount broadcast that finds it mounted posts the callback again.
                    if (Environment.getExternalStorageState(target).equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
                        notifyFullfilled();
                    }
                }
            }
        }
    };

    private void notifyFullfilled() {

        mTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                onDependencyFullfilled();
            }
        });
    }


    //<editor-fold desc="abstract methods">

    // make sure to handle this method thread safely, as it is called from mTaskThread
    public abstract void onDependencyFullfilled();

    //</editor-fold>

}
