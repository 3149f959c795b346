/*
 * Answers resistance and training queries that arrive as broadcasts, and runs two periodic
 * broadcast streams: training status and rower data. onReceive hands each intent to a background
 * scheduled executor and finishes the pending broadcast when done. The handler fills a reply
 * intent, and the caller's external ID is added to it before it is sent. The stream tasks are
 * scheduled on that same executor. registerActionFilter must run first, because it creates the
 * executor, and onReceive drops every intent until it exists. end() stops the streams and
 * remembers which ones were running, and resume() restarts those with their last intervals.
 */
package de.zalnenia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.network.DefaultExecutorSupplier;
import de.zalnenia.kinomap.AugleticsRowerData;
import de.zalnenia.services.OverlayServiceNetflixExtensionKt;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * One instance holds all stream state, so the instance registered with the filter is the one whose
 * end(), resume() and onDestroy() have any effect.
 */
public class KinomapActionReceiver extends BroadcastReceiver {


    private static final String TAG = "KinomapReceiver";


    /**
     * Bounds used to clamp set-resistance requests and to answer the has-higher and has-lower
     * queries; for example, a current step of 15 reports no higher resistance.
     */
    private static final int MIN_RESISTANCE = 1;
    private static final int MAX_RESISTANCE = 15;
    private static final long DEFAULT_INTERVAL = 10;

    /**
     * Stays null until registerActionFilter(); the one-shot action handling and both periodic
     * streams share it.
     */
    private ScheduledExecutorService threadExecutorKinoMapActionReceiver;
    /**
     * Each future is non-null only while its stream is scheduled; the enable handlers test it to
     * avoid scheduling a second task, and the shutdown methods reset it to null.
     */
    private ScheduledFuture<?> scheduledStreamRowerData;
    private ScheduledFuture<?> scheduledStreamTraining;

    /**
     * Sentinel meaning no interval was given or remembered; the enable handlers also use -1 as the
     * missing-extra default.
     */
    private static final long EXTRA_STREAMING_INTERVAL_DEFAULT_INTERVAL = -1;

    public static final String THREAD_POOL_NAME_KINOMAP = "KinoMapPool";

    /**
     * True from a successful start until the matching shutdown; the enable and disable replies
     * report these flags.
     */
    private boolean isStreamRowerStarted = false;
    private boolean isStreamTrainingStarted = false;
    /**
     * Last interval a stream was started with, in milliseconds; resume() reuses it.
     */
    long streamRowerDataInterval=EXTRA_STREAMING_INTERVAL_DEFAULT_INTERVAL;
    long trainingStatusStreamInterval=EXTRA_STREAMING_INTERVAL_DEFAULT_INTERVAL;
    /**
     * Set by end() for a stream that was running when it stopped, and cleared by resume() once
     * that stream has been restarted.
     */
    boolean previouslyStreamingRowerStartedState=false;
    boolean previouslyStreamingTrainingStatusStartedState=false;
    /**
     * True after resume() until the next end(); read through isResumed().
     */
    private boolean resumedState = false;


    @Override
    public void onReceive(Context context, Intent intent) {

        final String actionReceived = intent.getAction();

        // Returning before goAsync() means no pending result is opened for an intent without an
        // action.
        if (actionReceived == null) {
            return;
        }
        // Until registerActionFilter() has created the executor, or once it has been shut down,
        // intents are dropped without any reply.
        if (threadExecutorKinoMapActionReceiver == null || threadExecutorKinoMapActionReceiver.isShutdown()) {
            Timber.w("Receiver's executor is not available. Ignoring intent.");
            return;
        }
        // goAsync() keeps the broadcast alive after onReceive returns, so the background task must
        // call finish() on every path, which the finally block ensures.
        final PendingResult result = goAsync();

        threadExecutorKinoMapActionReceiver.execute(() -> {
            // Move long-running task to a background thread
            String action = intent.getAction();
            // Defaults to -1 when absent; it is echoed in the reply so the sender can match the
            // reply to its request.
            long externalId = intent.getLongExtra("de.zalnenia.extra_external_id", -1);
            // Starts without an action; each handler sets the reply action it needs.
            Intent responseIntent = new Intent();
            Timber.i("Received action: %s [ID: %d]", action, externalId);

            try {
                switch (action) {
                    case "de.zalnenia.action_get_serial_version":
                        handleSerialVersionRequest(responseIntent);
                        break;
                    case "de.zalnenia.action_get_interface_version":
                        handleInterfaceVersionRequest(responseIntent);
                        break;
                    case "de.zalnenia.action_set_resistance":
                        handleSetResistance(intent, responseIntent);
                        break;
                    case "de.zalnenia.action_get_training_status":
                        handleTrainingStatusRequest(responseIntent);
                        break;
                    case "de.zalnenia.action_get_current_resistance":
                        handleCurrentResistanceRequest(responseIntent);
                        break;
                    case "de.zalnenia.action_has_higher_resistance":
                        handleHigherResistanceRequest(responseIntent);
                        break;
                    case "de.zalnenia.action_has_lower_resistance":
                        handleLowerResistanceRequest(responseIntent);
                        break;
                    case "de.zalnenia.action_enable_stream_training_status":
                        handleStreamTrainingEnable(intent, responseIntent, context);
                        break;
                    case "de.zalnenia.action_disable_stream_training_status":
                        handleStreamTrainingDisable(responseIntent);
                        break;
                    case "de.zalnenia.action_enable_stream_rower_data":
                        handleStreamRowerDataEnable(intent, responseIntent, context);
                        break;
                    case "de.zalnenia.action_disable_stream_rower_data":
                        handleStreamRowerDataDisable(responseIntent);
                        break;


                    //CUSTOM ACTIONS
                    case "de.zalnenia.action_increase_resistance":
                        handleIncreaseResistance(responseIntent);
                        break;
                    case "de.zalnenia.action_decrease_resistance":
                        handleDecreaseResistance(responseIntent);
                        break;




                    // Unknown actions produce an error broadcast; execution then still reaches the
                    // send below with a reply that has no action, only the ID.
                    default:
                        sendErrorBroadcast(context, "Unknown action received: " + action);
                        break;
                }
                // Added after the handler runs, so every reply carries the ID, including a
                // set-resistance reply that was switched to the error action.
                responseIntent.putExtra("de.zalnenia.extra_external_id", externalId);
                // Handlers that return early after an error broadcast, such as stream enables with
                // interval -1, still reach this send, so their reply has its action and ID but no
                // status extra.
                context.sendBroadcast(responseIntent);
            } catch (Exception e) {
                // On an exception the reply is not sent; only the error broadcast below goes out.
                Timber.e(e, "Exception during action processing");
                // Send an error broadcast if something goes wrong
                sendErrorBroadcast(context, "Exception occurred invalid value: " + e.getMessage());

            } finally {
                // Release the pending broadcast obtained via goAsync()
                result.finish();
            }
        });
    }

    /**
     * Delegates the step change to the overlay extension, then reads the resulting step back from
     * the discrete controller, so the reply shows what the hardware ended up at.
     */
    private void handleDecreaseResistance(Intent responseIntent) {
        Timber.d("Handling action: DECREASE_RESISTANCE");
        responseIntent.setAction("de.zalnenia.action_decrease_resistance_reply");
        OverlayServiceNetflixExtensionKt.reduceResistance();
        responseIntent.putExtra("de.zalnenia.extra_current_resistance", ErgoApplication.getHardware().getResistanceAuthority().getDiscreteController().getCurrentStep());

    }

    /**
     * Mirror of handleDecreaseResistance: the overlay extension raises the step, and the reply
     * carries the step read back afterwards.
     */
    private void handleIncreaseResistance(Intent responseIntent) {
        Timber.d("Handling action: INCREASE_RESISTANCE");
        responseIntent.setAction("de.zalnenia.action_increase_resistance_reply");
        OverlayServiceNetflixExtensionKt.increaseResistance();
        responseIntent.putExtra("de.zalnenia.extra_current_resistance", ErgoApplication.getHardware().getResistanceAuthority().getDiscreteController().getCurrentStep());

    }


    private void handleSerialVersionRequest(Intent responseIntent) {
        Timber.d("Handling action: GET_SERIAL_VERSION");
        responseIntent.setAction("de.zalnenia.action_get_serial_version_reply");
        responseIntent.putExtra("de.zalnenia.extra_serial_version", ErgoApplication.getErgoID());
    }

    private void handleInterfaceVersionRequest(Intent responseIntent) {
        Timber.d("Handling action: GET_INTERFACE_VERSION");
        responseIntent.setAction("de.zalnenia.action_get_interface_version_reply");
        // Fixed interface version string returned to every caller.
        responseIntent.putExtra("de.zalnenia.extra_interface_version", "version 1");
    }

    private void handleSetResistance(Intent intent, Intent responseIntent) {


        // A missing extra defaults to MIN_RESISTANCE, so a request without a value sets step 1.
        int receivedResistanceValue = intent.getIntExtra("de.zalnenia.extra_set_resistance", MIN_RESISTANCE);
        Timber.i("Handling action: SET_RESISTANCE to %d", receivedResistanceValue);

        // The reply action for a successful set is the current-resistance reply; it is replaced by
        // the error action below when the value had to be clamped.
        responseIntent.setAction("de.zalnenia.action_get_current_resistance_reply");
        // Ensure the resistance value is within the allowed range
        int targetResistance = Math.max(MIN_RESISTANCE, Math.min(MAX_RESISTANCE, receivedResistanceValue));

        // Clamping example: 20 becomes 15 and -3 becomes 1; the reply then uses the error action
        // with a message, but the clamped step is still applied and reported.
        if (targetResistance != receivedResistanceValue) {
            String errorMessage = "Invalid resistance value. Allowed range: "+MIN_RESISTANCE+" to "+MAX_RESISTANCE+" and received " + receivedResistanceValue;
            responseIntent.setAction("de.zalnenia.action_error_message");
            responseIntent.putExtra("de.zalnenia.extra_error_message", errorMessage);
            Timber.w(errorMessage);
        }
        // Without hardware nothing is applied, and the reply carries no current-resistance extra.
        if (ErgoApplication.getHardware() != null) {
            ErgoApplication.getHardware().getResistanceAuthority().setDiscreteStep(targetResistance);
            responseIntent.putExtra("de.zalnenia.extra_current_resistance", ErgoApplication.getHardware().getResistanceAuthority().getDiscreteController().getCurrentStep());
        }
    }

    private void handleTrainingStatusRequest(Intent responseIntent) {
        Timber.d("Handling action: GET_TRAINING_STATUS");
        responseIntent.setAction("de.zalnenia.action_get_training_status_reply");
        // getTrainingStatus() yields 0 when the hardware or its embedded handle is absent.
        responseIntent.putExtra("de.zalnenia.extra_training_status", getTrainingStatus());
    }

    private void handleCurrentResistanceRequest(Intent responseIntent) {
        Timber.d("Handling action: GET_CURRENT_RESISTANCE");
        responseIntent.setAction("de.zalnenia.action_get_current_resistance_reply");
        responseIntent.putExtra("de.zalnenia.extra_current_resistance", getCurrentResistance());
    }

    private void handleHigherResistanceRequest(Intent responseIntent) {
        Timber.d("Handling action: HAS_HIGHER_RESISTANCE");
        responseIntent.setAction("de.zalnenia.action_has_higher_resistance_reply");
        // True while the step is below 15, for example at 14, and false at 15.
        responseIntent.putExtra("de.zalnenia.extra_higher_resistance", getCurrentResistance() < MAX_RESISTANCE);
    }

    private void handleLowerResistanceRequest(Intent responseIntent) {
        Timber.d("Handling action: HAS_LOWER_RESISTANCE");
        responseIntent.setAction("de.zalnenia.action_has_lower_resistance_reply");
        // True while the step is above 1, for example at 2, and false at 1.
        responseIntent.putExtra("de.zalnenia.extra_lower_resistance", getCurrentResistance() > MIN_RESISTANCE);
    }

    private void handleStreamTrainingEnable(Intent intent, Intent responseIntent, Context context) {
        // A missing extra gives -1, which is rejected; any other value is raised to at least 10
        // ms, so 5 and -5 both become 10 while 500 stays 500.
        long interval = intent.getLongExtra("de.zalnenia.extra_streaming_interval", -1);
        Timber.d("Handling action: ENABLE_STREAM_TRAINING_STATUS with interval: %d", interval);
        responseIntent.setAction("de.zalnenia.action_enable_stream_training_status_reply");
        // Make sure the interval is valid

        if (interval == -1) {
            sendErrorBroadcast(context, "Invalid training interval value while handling the stream training" + interval);
            return;
        } else {
            // Enforce the minimum interval
            interval = Math.max(interval, 10);
        }

        // A stream that is already running is left as it is, so a repeated enable with a new
        // interval keeps the old interval.
        if (scheduledStreamTraining == null) {
            startStreamTraining(interval, context);
        }
        responseIntent.putExtra("de.zalnenia.extra_stream_training_status", isStreamTrainingStarted);
    }

    private void handleStreamTrainingDisable(Intent responseIntent) {
        Timber.d("Handling action: DISABLE_STREAM_TRAINING_STATUS");
        // The disable reply reuses the enable reply action; after shutdown the status extra is
        // false.
        responseIntent.setAction("de.zalnenia.action_enable_stream_training_status_reply");
        shutDownTrainingScheduler();
        responseIntent.putExtra("de.zalnenia.extra_stream_training_status", isStreamTrainingStarted);
    }

    private void handleStreamRowerDataEnable(Intent intent, Intent responseIntent, Context context) {
        long interval;

        try {

            // When the long lookup yields -1, the int lookup is tried, so a sender that stores the
            // interval as an int is still accepted.
            interval = intent.getLongExtra("de.zalnenia.extra_streaming_interval", -1);
            if (interval == -1) {
                interval = intent.getIntExtra("de.zalnenia.extra_streaming_interval", -1);
            }
        } catch (ClassCastException e) {
            interval = intent.getIntExtra("de.zalnenia.extra_streaming_interval", -1);
            sendErrorBroadcast(context, "Invalid rower interval value type int while handling the stream interval (long)" + interval);

        }
        Timber.i("Handling action: ENABLE_STREAM_ROWER_DATA with interval: %d", interval);


        responseIntent.setAction("de.zalnenia.action_enable_stream_rower_data_reply");

        // As in the training handler, -1 is rejected and any other value is raised to a minimum of
        // 10 ms.
        if (interval == -1) {
            sendErrorBroadcast(context, "Invalid rower interval value while handling the stream interval" + interval);
            return;
        } else {
            // Enforce the minimum interval
            interval = Math.max(interval, 10);
        }

        // Only starts when no rower stream is scheduled, so a second enable keeps the running
        // stream and its interval.
        if (scheduledStreamRowerData == null) {
            startStreamRowerData(interval, context);
        }
        responseIntent.putExtra("de.zalnenia.extra_stream_rower_data_enabled", isStreamRowerStarted);
    }

    private void handleStreamRowerDataDisable(Intent responseIntent) {
        Timber.d("Handling action: DISABLE_STREAM_ROWER_DATA");
        responseIntent.setAction("de.zalnenia.action_enable_stream_rower_data_reply");
        shutDownRowerScheduler();
        responseIntent.putExtra("de.zalnenia.extra_stream_rower_data_enabled", isStreamRowerStarted);
    }

    // Helper method to send an error broadcast
    private void sendErrorBroadcast(Context context, String errorMessage) {
        Timber.e("Broadcasting error: %s", errorMessage);
        Intent errorIntent = new Intent("de.zalnenia.action_error_message");
        errorIntent.putExtra("de.zalnenia.extra_error_message", errorMessage);
        context.sendBroadcast(errorIntent);
    }


    /**
     * Reads the step through the hardware chain; any exception raised here is caught in onReceive
     * and turned into an error broadcast.
     */
    private int getCurrentResistance() {
        return ErgoApplication.getHardware().getResistanceAuthority().getDiscreteController().getCurrentStep();
    }

    /**
     * Synchronized with the start methods, so a start and a shutdown cannot interleave;
     * cancel(true) interrupts a tick in progress, and clearing the future lets the next enable
     * start again.
     */
    private synchronized void shutDownRowerScheduler() {
        Timber.i("Trying to shut down rower data streamer");

        if (scheduledStreamRowerData != null) {
            Timber.i("Shutting down rower data stream.");
            isStreamRowerStarted = false;
            scheduledStreamRowerData.cancel(true);
            scheduledStreamRowerData=null;
        }
    }

    private synchronized void shutDownTrainingScheduler() {
        Timber.i("Trying to shut down training status streamer");
        if (scheduledStreamTraining != null) {
            Timber.i("Shutting down training status stream.");
            isStreamTrainingStarted = false;
            scheduledStreamTraining.cancel(true);
            scheduledStreamTraining=null;
        }
    }

    public IntentFilter registerActionFilter() {
        Timber.i("Registering action filter and initializing executor.");

        // Obtains the named scheduled pool from the supplier; the executor must exist before any
        // intent is handled, so this must run before the receiver is registered.
        threadExecutorKinoMapActionReceiver = DefaultExecutorSupplier.getInstance().getScheduledExecutorService(THREAD_POOL_NAME_KINOMAP, 10, 2);
        // Lists the same actions the switch in onReceive handles, including the two custom
        // resistance actions.
        IntentFilter filter = new IntentFilter();
        filter.addAction("de.zalnenia.action_get_serial_version");
        filter.addAction("de.zalnenia.action_get_interface_version");
        filter.addAction("de.zalnenia.action_set_resistance");
        filter.addAction("de.zalnenia.action_get_training_status");
        filter.addAction("de.zalnenia.action_get_current_resistance");
        filter.addAction("de.zalnenia.action_has_higher_resistance");
        filter.addAction("de.zalnenia.action_has_lower_resistance");
        filter.addAction("de.zalnenia.action_enable_stream_training_status");
        filter.addAction("de.zalnenia.action_disable_stream_training_status");
        filter.addAction("de.zalnenia.action_enable_stream_rower_data");
        filter.addAction("de.zalnenia.action_disable_stream_rower_data");

        //CUSTOM ACTIONS
        filter.addAction("de.zalnenia.action_decrease_resistance");
        filter.addAction("de.zalnenia.action_increase_resistance");
        return filter;
    }

    private synchronized void startStreamTraining(long interval, Context mContext) {

        // Starts only when no task is scheduled, the flag is clear and a context is given; the
        // context is captured and used by every tick.
        if (scheduledStreamTraining == null && !isStreamTrainingStarted && mContext != null) {
            Timber.i("Starting training status stream with interval: %dms", interval);
            isStreamTrainingStarted = true;
            try {
                // Initial delay 0 sends the first status at once; after that, each tick starts
                // interval milliseconds after the previous one ends.
                scheduledStreamTraining = threadExecutorKinoMapActionReceiver.scheduleWithFixedDelay(() -> {
                    Intent responseIntent = new Intent();
                    int trainingStatus = getTrainingStatus();
                    responseIntent.setAction("de.zalnenia.action_enable_stream_training_status_stream");
                    responseIntent.putExtra("de.zalnenia.extra_training_status", trainingStatus);
                    mContext.sendBroadcast(responseIntent);
                }, 0, interval, TimeUnit.MILLISECONDS);
                // The interval is remembered only after scheduling succeeds, so resume() reuses
                // the last interval that actually ran.
                trainingStatusStreamInterval=interval;
            } catch (Exception ex) {
                // A scheduling failure is logged here rather than reported to the sender.
                Timber.e(ex, "Error initializing the thread executor for stream training");
            }
        }
    }


    private synchronized void startStreamRowerData(long interval, Context mContext) {
        Timber.i("Trying to start rower data stream with interval: %dms", interval);

        // Same guard as startStreamTraining; this method has no try block, so a scheduling
        // exception reaches the caller.
        if (scheduledStreamRowerData == null && !isStreamRowerStarted && mContext != null) {
            Timber.i("Starting rower data stream with interval: %dms", interval);
            isStreamRowerStarted = true;
            scheduledStreamRowerData = threadExecutorKinoMapActionReceiver.scheduleWithFixedDelay(() -> {
                Intent responseIntent = new Intent();
                responseIntent.setAction("de.zalnenia.action_enable_stream_rower_data_stream");
                // getRowerData() never returns null; without hardware an empty data object is
                // serialized as JSON.
                responseIntent.putExtra("de.zalnenia.extra_rower_data", getRowerData().asJSON());
                mContext.sendBroadcast(responseIntent);
            }, 0, interval, TimeUnit.MILLISECONDS);
            streamRowerDataInterval=interval;
        } else {
            // Reached when a rower stream is already scheduled or no context was given.
            Timber.i("IMPOSSIBLE to start rower data stream with interval: %dms", interval);
        }
    }


    /**
     * Cancels both stream futures and asks the supplier to shut down the named pool.
     */
    private void shutDownKinoMapScheduler() {
        Timber.i("Shutting down all Kinomap schedulers.");

        if (scheduledStreamRowerData != null) {
            scheduledStreamRowerData.cancel(true);
        }
        if (scheduledStreamTraining != null) {
            scheduledStreamTraining.cancel(true);
        }
        if (threadExecutorKinoMapActionReceiver != null) {
            DefaultExecutorSupplier.getInstance().shutdownScheduledExecutorService(THREAD_POOL_NAME_KINOMAP);
        }
    }

    /**
     * Clean up the executor when the receiver is destroyed
     */
    public void onDestroy() {
        // Called by the owner of this receiver, because onDestroy is not a BroadcastReceiver
        // lifecycle callback.
        Timber.i("KinomapActionReceiver is being destroyed.");
        shutDownKinoMapScheduler();
    }


    private int getTrainingStatus() {
        // Returns 0 when the hardware or its embedded handle is missing, so the streams and the
        // status query keep working without a device.
        if (ErgoApplication.getHardware() != null && ErgoApplication.getHardware().getEmbeddedHandle() != null) {
            return ErgoApplication.getHardware().getEmbeddedHandle().getTrainingStatus();
        }
        return 0;
    }

    private AugleticsRowerData getRowerData() {
        if (ErgoApplication.getHardware() != null && ErgoApplication.getHardware().getEmbeddedHandle() != null) {
            return ErgoApplication.getHardware().getEmbeddedHandle().asRowerData();
        }
        return new AugleticsRowerData();
    }


    /**
     * Records which streams were running before stopping them; the previously flags survive
     * shutdown because the shutdown methods clear only the started flags and the futures.
     */
    public void end() {
        Timber.i("Ending Kinomap Handling....");
        if(isStreamRowerStarted){
            Timber.w("Kinomap Rower Stream was enabled");
            previouslyStreamingRowerStartedState=true;
        }
        shutDownRowerScheduler();
        if(isStreamTrainingStarted){
            Timber.w("Kinomap Training Status Stream was enabled");
            previouslyStreamingTrainingStatusStartedState=true;
        }
        shutDownTrainingScheduler();
        resumedState=false;
        Timber.i("ENDED Kinomap Handling....");

    }


    /**
     * Restarts each stream that end() recorded, using its last interval and the application
     * instance as the context, since no receiver context is available here; clearing the flags
     * first keeps a second resume from starting it again.
     */
    public void resume(){
        Timber.i("Resuming Kinomap Handling....");
        //IT WAS STREAMING DATA BEFORE
        if(previouslyStreamingRowerStartedState){
            Timber.i("AUTO Restarting Streaming Rower Data");
            previouslyStreamingRowerStartedState=false;
            startStreamRowerData(streamRowerDataInterval,ErgoApplication.getInstance());
        }
        if(previouslyStreamingTrainingStatusStartedState){
            Timber.i("AUTO Restarting Streaming Training Status");
            previouslyStreamingTrainingStatusStartedState=false;
            startStreamTraining(trainingStatusStreamInterval,ErgoApplication.getInstance());
        }

            Timber.i("RESUMED Kinomap Handling....");
        resumedState=true;
    }

    public boolean isResumed(){
        return resumedState;
    }
}
