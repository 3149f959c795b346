/*
 * Bridges this app and the embedded Kinomap app through Android broadcasts. The constructor
 * registers one receiver for every reply, stream and error action named in EmbeddedKinomap. The
 * receiver hands each incoming broadcast to a single worker thread, which dispatches on the action
 * and passes the extracted extra to a handler; the handlers mostly just log the value. The public
 * request methods each build an intent with a request action, plus an extra where one is needed,
 * and broadcast it; any answer comes back through the receiver. The two start methods launch the
 * Kinomap package, enable the hardware's embedded handle, install a fresh standard workout and
 * start the application service three seconds later.
 */
package de.zalnenia.kinomap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.workout.Workout;
import de.zalnenia.backend.workout.WorkoutIntervalConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

/**
 * Augletics platform intents must be used within this class.
 * The constants defined in the EmbeddedKinomap interface are used to send requests and to act upon
 * the received broadcasts.
 * We also prepare the receiver for receiving callback responses for actions we have triggered.
 * Each response is specific and needs to be evaluated specifically.
 */
public class AugleticsRequests {
    /**
     * Context used to send every request broadcast. It is the same context the constructor
     * registers the receiver on.
     */
    private final Context mContext;

    /**
     * Single worker thread shared by all received broadcasts.
     */
    private final ExecutorService mReceiverExecutor = Executors.newSingleThreadExecutor();

    public AugleticsRequests(Context context) {

        mContext = context;
        //This permits all EmbeddedKinomap.* reply and stream broadcasts
        final IntentFilter[] intentFilters = {
                new IntentFilter(EmbeddedKinomap.ACTION_REPLY_SERIAL_VERSION),
                new IntentFilter(EmbeddedKinomap.ACTION_REPLY_INTERFACE_VERSION),
                new IntentFilter(EmbeddedKinomap.ACTION_REPLY_TRAINING_STATUS),
                new IntentFilter(EmbeddedKinomap.ACTION_REPLY_CURRENT_RESISTANCE),
                new IntentFilter(EmbeddedKinomap.ACTION_REPLY_HIGHER_RESISTANCE),
                new IntentFilter(EmbeddedKinomap.ACTION_REPLY_LOWER_RESISTANCE),
                new IntentFilter(EmbeddedKinomap.ACTION_REPLY_STREAM_TRAINING_STATUS_ENABLED),
                new IntentFilter(EmbeddedKinomap.ACTION_REPLY_STREAM_ROWER_DATA),
                new IntentFilter(EmbeddedKinomap.ACTION_REPLY_WORKOUT_DONE),
                new IntentFilter(EmbeddedKinomap.ACTION_REPLY_INCREASE_RESISTANCE),
                new IntentFilter(EmbeddedKinomap.ACTION_REPLY_DECREASE_RESISTANCE),

                new IntentFilter(EmbeddedKinomap.ACTION_STREAM_ROWER_DATA),
                new IntentFilter(EmbeddedKinomap.ACTION_STREAM_TRAINING_STATUS),

                new IntentFilter(EmbeddedKinomap.ACTION_ERROR_MESSAGE)
        };
        // Every filter is registered with the same receiver, so a broadcast with any listed action
        // reaches one onReceive. Registration happens in the constructor, so only replies sent
        // after construction are seen.
        for (IntentFilter filter : intentFilters) {
            // mAugleticsReceiver is set by a field initializer, which runs before the constructor
            // body, so it is already non-null here even though it is declared further down.
            context.registerReceiver(mAugleticsReceiver, filter);
        }
    }

    //Receiver for communication with the ergo platform
    final BroadcastReceiver mAugleticsReceiver = new BroadcastReceiver() {
        // onReceive returns at once. The intent is captured by the lambda, and the switch runs
        // later on the worker thread, so every handler below runs off the thread that delivered
        // the broadcast.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast is handled on one shared single-thread executor, so broadcasts are
            // handled one after another in the order they arrive.
            mReceiverExecutor.execute(()-> {
                // A broadcast without an action is dropped here. Switching on a null String would
                // throw a NullPointerException.
                if (intent.getAction() == null) return;

                //Quick access to the external ID of the message
                long externalId = intent.getLongExtra(EmbeddedKinomap.EXTRA_EXTERNAL_ID, -1);

                // externalId falls back to -1 when the extra is absent. Only the error branch uses
                // it, to tie an error to the request that caused it.
                switch (intent.getAction()) {
                    // The error text may be null if the sender left out EXTRA_ERROR_MESSAGE;
                    // onError logs it as given.
                    case EmbeddedKinomap.ACTION_ERROR_MESSAGE:
                        onError(intent.getStringExtra(EmbeddedKinomap.EXTRA_ERROR_MESSAGE), externalId);
                        return;
                    case EmbeddedKinomap.ACTION_REPLY_SERIAL_VERSION:
                        onReplySerialVersion(intent.getStringExtra(EmbeddedKinomap.EXTRA_SERIAL_VERSION));
                        return;
                    case EmbeddedKinomap.ACTION_REPLY_INTERFACE_VERSION:
                        onReplyInterfaceVersion(intent.getStringExtra(EmbeddedKinomap.EXTRA_INTERFACE_VERSION));
                        return;
                    case EmbeddedKinomap.ACTION_REPLY_TRAINING_STATUS:
                    // A direct reply and a stream update both carry the status in
                    // EXTRA_TRAINING_STATUS, so both share one handler. An absent extra arrives as
                    // -1.
                    case EmbeddedKinomap.ACTION_STREAM_TRAINING_STATUS:
                        onReplyTrainingStatus(intent.getIntExtra(EmbeddedKinomap.EXTRA_TRAINING_STATUS, -1));
                        return;
                    case EmbeddedKinomap.ACTION_REPLY_CURRENT_RESISTANCE:
                    case EmbeddedKinomap.ACTION_REPLY_DECREASE_RESISTANCE:
                    case EmbeddedKinomap.ACTION_REPLY_INCREASE_RESISTANCE:
                        // Current, increase and decrease replies all carry the new level in
                        // EXTRA_CURRENT_RESISTANCE, so all three end in onResistanceChanged.
                        int resistance = intent.getIntExtra(EmbeddedKinomap.EXTRA_CURRENT_RESISTANCE, -1);
                        // -1 marks a missing extra; it is logged and replaced by 0, so
                        // onResistanceChanged never receives -1. For example, a reply without the
                        // extra reaches the handler as 0, and a sent value of -1 would also become
                        // 0.
                        if (resistance == -1) {
                            Timber.e("EmbeddedKinomap.EXTRA_CURRENT_RESISTANCE NOT PROVIDED");
                            resistance = 0;
                        }
                        onResistanceChanged(resistance);
                        return;
                    case EmbeddedKinomap.ACTION_REPLY_HIGHER_RESISTANCE:
                        // A missing boolean extra reads as false, so an absent answer looks the
                        // same as "no higher resistance"; the same holds for the branches below.
                        onReplyHigherResistance(intent.getBooleanExtra(EmbeddedKinomap.EXTRA_HIGHER_RESISTANCE, false));
                        return;
                    case EmbeddedKinomap.ACTION_REPLY_LOWER_RESISTANCE:
                        onReplyLowerResistance(intent.getBooleanExtra(EmbeddedKinomap.EXTRA_LOWER_RESISTANCE, false));
                        return;
                    case EmbeddedKinomap.ACTION_REPLY_STREAM_TRAINING_STATUS_ENABLED:
                        onReplyStreamTrainingStatus(intent.getBooleanExtra(EmbeddedKinomap.EXTRA_STREAM_TRAINING_STATUS, false));
                        return;
                    case EmbeddedKinomap.ACTION_REPLY_STREAM_ROWER_DATA:
                        onReplyStreamRowerData(intent.getBooleanExtra(EmbeddedKinomap.EXTRA_STREAM_ROWER_DATA_ENABLED, false));
                        return;
                    case EmbeddedKinomap.ACTION_STREAM_ROWER_DATA:
                        // Rower data arrives as a string and is only logged here, not parsed into
                        // AugleticsRowerData.
                        String rowerData = intent.getStringExtra(EmbeddedKinomap.EXTRA_ROWER_DATA);
                        if (rowerData == null) {
                            Timber.e("EmbeddedKinomap.EXTRA_ROWER_DATA missing!");
                        }
                        // The null check does not return, so a missing payload logs both an error
                        // and then "null" at info level.
                        Timber.i("Broadcast rower data %s received [NOT FOR PRODUCTION] ", rowerData);
                        return;
                    case EmbeddedKinomap.ACTION_REPLY_WORKOUT_DONE:
                        // This is the last case, so no return is needed. An action not listed in
                        // the switch falls through and nothing happens.
                        onReplyWorkoutDone(intent.getBooleanExtra(EmbeddedKinomap.EXTRA_WORKOUT_DONE, false));
                }
            });
        }
    };

    //TODO REPLACE REST - START
    private void onError(final String errorMsg, final long externalId) {
        // Runs on the receiver's worker thread, like every handler below.
        Timber.e("Broadcast error %s for message %d", errorMsg, externalId);

    }

    private void onReplySerialVersion(final String version) {
           Timber.i("Broadcast serial version %s", version);

    }

    private void onReplyInterfaceVersion(final String version) {
        Timber.i("Broadcast interface version %s", version);

    }

    private void onReplyTrainingStatus(final int trainingStatus) {
        Timber.i("Broadcast training status %s", trainingStatus);

    }

    private void onReplyWorkoutDone(final boolean isWorkoutDone) {

    }

    private void onReplyHigherResistance(final boolean hasHigher) {
        Timber.i("Broadcast higher resistance %s", hasHigher);

    }

    private void onReplyLowerResistance(final boolean hasLower) {
        Timber.i("Broadcast lower resistance %s", hasLower);

    }

    private void onReplyStreamTrainingStatus(final boolean streamTrainingStatus) {
        Timber.i("Broadcast stream training status %s", streamTrainingStatus);

    }

    private void onReplyStreamRowerData(final boolean streamRowerData) {
        Timber.i("Broadcast stream rower data %s", streamRowerData);

    }

    private void onResistanceChanged(final int currentResistance) {
        Timber.i("Broadcast resistance changed %s", currentResistance);

    }
    //TODO REPLACE REST - STOP

    //Use these to initiate intents for the agent.
    //NOTE this does not have a callback!
    public void setResistance(final int resistance) {
        // The resistance value is sent without any range check, unlike the interval in
        // enableStreamingRowerData. No reply action for it is registered in the constructor.
        final Intent setResistance = new Intent(EmbeddedKinomap.ACTION_SET_RESISTANCE);
        setResistance.putExtra(EmbeddedKinomap.EXTRA_SET_RESISTANCE, resistance);
        mContext.sendBroadcast(setResistance);
    }

    public void getTrainingStatus() {
        // The answer comes back as ACTION_REPLY_TRAINING_STATUS and is routed to
        // onReplyTrainingStatus; this method itself returns nothing.
        final Intent getTrainingStatus = new Intent(EmbeddedKinomap.ACTION_GET_TRAINING_STATUS);
        mContext.sendBroadcast(getTrainingStatus);
    }

    public void getCurrentResistance() {
        // The reply ACTION_REPLY_CURRENT_RESISTANCE ends in onResistanceChanged, with 0 if the
        // level extra is missing.
        final Intent getCurrentResistance = new Intent(EmbeddedKinomap.ACTION_GET_CURRENT_RESISTANCE);
        mContext.sendBroadcast(getCurrentResistance);
    }

    public void hasHigherResistance() {
        // The reply ACTION_REPLY_HIGHER_RESISTANCE goes to onReplyHigherResistance as a boolean.
        final Intent hasHigherResistance = new Intent(EmbeddedKinomap.ACTION_HAS_HIGHER_RESISTANCE);
        Timber.i("Has higher resistance?");
        mContext.sendBroadcast(hasHigherResistance);
    }

    public void hasLowerResistance() {
        // The reply ACTION_REPLY_LOWER_RESISTANCE goes to onReplyLowerResistance as a boolean.
        final Intent hasLowerResistance = new Intent(EmbeddedKinomap.ACTION_HAS_LOWER_RESISTANCE);
        Timber.i("Has lower resistance?");
        mContext.sendBroadcast(hasLowerResistance);
    }

    /**
     * Enables streaming of the current training status.
     * We can trigger a reply manually or use streaming if needed.
     */
    public void enableStreamingTrainingStatus() {
        // The constructor registers both the confirmation
        // ACTION_REPLY_STREAM_TRAINING_STATUS_ENABLED and the later ACTION_STREAM_TRAINING_STATUS
        // updates, so both arrive after this call.
        final Intent enableStreamingTrainingStatus = new Intent(EmbeddedKinomap.ACTION_ENABLE_STREAM_TRAINING_STATUS);
        Timber.i("Training Status Stream ENABLE");
        mContext.sendBroadcast(enableStreamingTrainingStatus);
    }

    /**
     * Disables streaming of the training status.
     */
    public void disableStreamingTrainingStatus() {
        final Intent disableStreamingTrainingStatus = new Intent(EmbeddedKinomap.ACTION_DISABLE_STREAM_TRAINING_STATUS);
        Timber.i("Training Status Stream DISBALE");
        mContext.sendBroadcast(disableStreamingTrainingStatus);
    }

    /**
     * Enables the streaming of rower data.
     * Interval is in millis and must be between 10 and 1000.
     */
    public void enableStreamingRowerData(final long interval) {
        // Both bounds are inclusive: 10 and 1000 pass, while 9, 1001, 0 or any negative value is
        // logged and returns without sending anything.
        if (interval < 10 || interval > 1000) {
            Timber.e("Invalid interval value: %d to enable the streaming rower data. Must be between 10 and 1000 ms.", interval);
            return;
        }
        final Intent enableStreamRowerData = new Intent(EmbeddedKinomap.ACTION_ENABLE_STREAM_ROWER_DATA);
        // The interval is put as a long extra, so the receiving side must read it as a long.
        enableStreamRowerData.putExtra(EmbeddedKinomap.EXTRA_STREAMING_INTERVAL, interval);
        Timber.i("Rower Data Stream ENABLE");
        mContext.sendBroadcast(enableStreamRowerData);
    }

    private void onRowerData(final AugleticsRowerData data) {
        if (data == null) {
            Timber.e("Received invalid Rower data packet!");
            return;
        }
        Timber.i("Broadcast rower data %s", data);
    }

    /**
     * Disables streaming rower data.
     */
    public void disableStreamingRowerData() {
        final Intent disableStreamingRowerData = new Intent(EmbeddedKinomap.ACTION_DISABLE_STREAM_ROWER_DATA);
        Timber.i("Rower Date Stream DISABLE");
        mContext.sendBroadcast(disableStreamingRowerData);
    }

    /**
     * Use this at the end of the workout to signal that the workout is done.
     */
    public void workoutDone() {
        // The reply ACTION_REPLY_WORKOUT_DONE is registered and routed to onReplyWorkoutDone.
        final Intent doneIntent = new Intent(EmbeddedKinomap.ACTION_WORKOUT_DONE);
        mContext.sendBroadcast(doneIntent);
    }

    public void getSerialVersion() {
        // The reply ACTION_REPLY_SERIAL_VERSION is routed to onReplySerialVersion, which logs the
        // version string.
        final Intent getSerialVersion = new Intent(EmbeddedKinomap.ACTION_GET_SERIAL_VERSION);
        mContext.sendBroadcast(getSerialVersion);
    }

    public void getInterfaceVersion() {
        final Intent getInterfaceVersion = new Intent(EmbeddedKinomap.ACTION_GET_INTERFACE_VERSION);
        mContext.sendBroadcast(getInterfaceVersion);
    }

    public void increaseResistance() {
        // The reply ACTION_REPLY_INCREASE_RESISTANCE carries the new level and ends in
        // onResistanceChanged; decreaseResistance below works the same way.
        final Intent increaseResistance = new Intent(EmbeddedKinomap.ACTION_INCREASE_RESISTANCE);
        mContext.sendBroadcast(increaseResistance);
    }

    public void decreaseResistance() {
        final Intent decreaseResistance = new Intent(EmbeddedKinomap.ACTION_DECREASE_RESISTANCE);
        mContext.sendBroadcast(decreaseResistance);
    }

    public void startEmbeddedTrainingKinomap(Context context) {

        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launch activity; that case takes the else branch.
        Intent embeddedKinomap = context.getPackageManager().getLaunchIntentForPackage("com.kinomap.training.embedded");
        try {
            if (embeddedKinomap != null) {
                context.startActivity(embeddedKinomap);
                // The handle is enabled only when both the hardware and its embedded handle exist.
                // startEntertainmentService repeats the same guarded enable, so on this path
                // enable() runs twice.
                if (ErgoApplication.getHardware() != null && ErgoApplication.getHardware().getEmbeddedHandle() != null) {

                    ErgoApplication.getHardware().getEmbeddedHandle().enable();
                    Timber.d("embedded handler is enabled");
                }
                startEntertainmentService();

            } else {
                Timber.e("Embedded kinomap is not installed");
            }
        } catch (Exception e) {

            Timber.e(e, " App not installed");
        }
    }

    public void startEmbeddedDebugKinomap(Context context) {
        // The steps match startEmbeddedTrainingKinomap exactly. The passed context, not mContext,
        // is used to launch the activity.
        Intent embeddedKinomap = context.getPackageManager().getLaunchIntentForPackage("com.kinomap.training.embedded");
        try {
            if (embeddedKinomap != null) {
                context.startActivity(embeddedKinomap);
                if (ErgoApplication.getHardware() != null && ErgoApplication.getHardware().getEmbeddedHandle() != null) {

                    ErgoApplication.getHardware().getEmbeddedHandle().enable();
                    Timber.d("embedded handler is enabled");
                }
                startEntertainmentService();

            } else {
                Timber.e("Embedded kinomap is not installed");
            }
        } catch (Exception e) {

            Timber.e(e, " App not installed");
        }
    }

    private void startEntertainmentService() {
        // The same guarded enable as in the callers, so the handle is enabled even when this runs
        // alone.
        if (ErgoApplication.getHardware() != null && ErgoApplication.getHardware().getEmbeddedHandle() != null) {
            ErgoApplication.getHardware().getEmbeddedHandle().enable();
        }
        // The workout is set before the delayed start is posted, so it is already in place when
        // startService runs.
        ErgoApplication.setWorkout(new Workout(new WorkoutIntervalConfig.Standard(), ""));
        // new Handler() binds to the calling thread's Looper and throws if that thread has none;
        // in the callers that exception lands in their catch block. The service starts 3000 ms
        // later.
        new Handler().postDelayed(() -> {
            ErgoApplication.getInstance().startService();
        }, 3000);


    }


}
