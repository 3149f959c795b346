package de.zalnenia.kinomap;

/*
Will allow kinomap to obtain data from the active ergo application via broadcasts.
 */
public interface EmbeddedKinomap {

    // Request broadcasts -------------------------------------------------------------------------------------------

    /**
     * Sets resistance.
     *
     */
    String ACTION_SET_RESISTANCE = "de.zalnenia.action_set_resistance";

    /**
     * Extra with int values for ACTION_SET_RESISTANCE
     */
    String EXTRA_SET_RESISTANCE = "de.zalnenia.extra_set_resistance";

    /**
     * Requests the current training status. Callback is sent to Reply action of this broadcast.
     *
     */
    String ACTION_GET_TRAINING_STATUS = "de.zalnenia.action_get_training_status";

    /**
     * Requests the current resistance. Callback is sent to the Reply action
     * of this broadcast.
     */
    String ACTION_GET_CURRENT_RESISTANCE = "de.zalnenia.action_get_current_resistance";

    /**
     * Requests an increase of the resistance. Callback is sent to the Reply action
     * of this broadcast.
     */
    String ACTION_INCREASE_RESISTANCE = "de.zalnenia.action_increase_resistance";

    /**
     * Requests a decrease of the resistance. Callback is sent to the Reply action
     * of this broadcast.
     */
    String ACTION_DECREASE_RESISTANCE = "de.zalnenia.action_decrease_resistance";

    /**
     * Requests information if higher resistance is available. Callback is sent to Reply action of this broadcast.
     */
    String ACTION_HAS_HIGHER_RESISTANCE = "de.zalnenia.action_has_higher_resistance";

    /**
     * Requests information if lower resistance is available. Callback is sent to Reply action of
     * this broadcast.
     */
    String ACTION_HAS_LOWER_RESISTANCE = "de.zalnenia.action_has_lower_resistance";

    /**
     * Enables streaming status of the training status. The stream can/should be disabled again.
     * Responds with ACTION_REPLY_STREAM_TRAINING_STATUS_ENABLED and EXTRA_STREAM_TRAINING_STATUS
     */
    String ACTION_ENABLE_STREAM_TRAINING_STATUS = "de.zalnenia.action_enable_stream_training_status";
    /**
     * Filter for ErgoApp to accept action
     */
    String ACTION_STREAM_TRAINING_STATUS = "de.zalnenia.action_enable_stream_training_status_stream";

    /**
     * Disables streaming status of the training status.
     */
    String ACTION_DISABLE_STREAM_TRAINING_STATUS = "de.zalnenia.action_disable_stream_training_status";

    /**
     * Enables streaming of rower data.
     * Responds with ACTION_REPLY_STREAM_ROWER_DATA and EXTRA_STREAM_ROWER_DATA_ENABLED
     */
    String ACTION_ENABLE_STREAM_ROWER_DATA = "de.zalnenia.action_enable_stream_rower_data";

    /**
     * Augletics ID of the callback. Raw value.
     */
    String EXTRA_EXTERNAL_ID = "de.zalnenia.extra_external_id";

    /**
     * Filter for ErgoApp to accept action
     */
    String ACTION_STREAM_ROWER_DATA = "de.zalnenia.action_enable_stream_rower_data_stream";


    /**
     * Disables streaming of rower data.
     */
    String ACTION_DISABLE_STREAM_ROWER_DATA = "de.zalnenia.action_disable_stream_rower_data";

    /**
     * Requests the serial version of ergo electronic. Callback is sent to the reply action
     * ACTION_REPLY_SERIAL_VERSION.
     */
    String ACTION_GET_SERIAL_VERSION = "de.zalnenia.action_get_serial_version";

    /**
     * Requests the interface version of ergo. Callback is sent to the reply action
     * ACTION_REPLY_INTERFACE_VERSION.
     */
    String ACTION_GET_INTERFACE_VERSION = "de.zalnenia.action_get_interface_version";

    /**
     * Signals the ergo platform that the current workout is done.
     */
    String ACTION_WORKOUT_DONE = "de.zalnenia.action_workout_done";

    // Reply and stream broadcasts -------------------------------------------------------------------------------------------

    /**
     * An error occured. The external ID to see what message created the error.
     */
    String ACTION_ERROR_MESSAGE = "de.zalnenia.action_error_message";

    /**
     * Extra with a string value for action ACTION_ERROR_MESSAGE
     */
    String EXTRA_ERROR_MESSAGE = "de.zalnenia.extra_error_message";

    /**
     * Reply action with the serial version.
     */
    String ACTION_REPLY_SERIAL_VERSION = "de.zalnenia.action_get_serial_version_reply";
    /**
     * Extra with a string value for the action ACTION_REPLY_SERIAL_VERSION
     */
    String EXTRA_SERIAL_VERSION = "de.zalnenia.extra_serial_version";

    /**
     * The filter that reacts to calls of the agent regarding the interface version.
     */
    String ACTION_REPLY_INTERFACE_VERSION = "de.zalnenia.action_get_interface_version_reply";
    /**
     * Extra with a string value for the action ACTION_REPLY_INTERFACE_VERSION
     */
    String EXTRA_INTERFACE_VERSION = "de.zalnenia.extra_interface_version";

    /**
     * Reply action with the training status of the machine.
     */

    String ACTION_REPLY_TRAINING_STATUS = "de.zalnenia.action_get_training_status_reply";
    /**
     * Extra integer for the action ACTION_REPLY_TRAINING_STATUS and the stream training status ACTION_STREAM_TRAINING_STATUS.
     */
    String EXTRA_TRAINING_STATUS = "de.zalnenia.extra_training_status";

    /**
     * Reply action with the current resistance.
     */
    String ACTION_REPLY_CURRENT_RESISTANCE = "de.zalnenia.action_get_current_resistance_reply";

    /**
     * Reply actions to ACTION_INCREASE_RESISTANCE and ACTION_DECREASE_RESISTANCE
     */
    String ACTION_REPLY_INCREASE_RESISTANCE = "de.zalnenia.action_increase_resistance_reply";
    String ACTION_REPLY_DECREASE_RESISTANCE = "de.zalnenia.action_decrease_resistance_reply";

    /**
     * Extra integer for the action ACTION_REPLY_CURRENT_RESISTANCE and the increase / decrease replies
     */
    String EXTRA_CURRENT_RESISTANCE = "de.zalnenia.extra_current_resistance";

    /**
     * Reply action whether a higher resistance is available
     */
    String ACTION_REPLY_HIGHER_RESISTANCE = "de.zalnenia.action_has_higher_resistance_reply";
    /**
     * Extra boolean for action ACTION_REPLY_HIGHER_RESISTANCE
     */
    String EXTRA_HIGHER_RESISTANCE = "de.zalnenia.extra_higher_resistance";

    /**
     * Reply action whether a lower resistance is available
     */
    String ACTION_REPLY_LOWER_RESISTANCE = "de.zalnenia.action_has_lower_resistance_reply";
    /**
     * Extra boolean for action ACTION_REPLY_LOWER_RESISTANCE
     */
    String EXTRA_LOWER_RESISTANCE = "de.zalnenia.extra_lower_resistance";

    /**
     * Reply whether streaming the training status was enabled
     */
    String ACTION_REPLY_STREAM_TRAINING_STATUS_ENABLED = "de.zalnenia.action_enable_stream_training_status_reply";
    /**
     * Extra boolean for ACTION_REPLY_STREAM_TRAINING_STATUS_ENABLED; the receiver reads it with a
     * default of false when it is missing. All action and extra strings in this interface form the
     * protocol between both sides, so changing a value stops the receiver's filters and lookups
     * from matching.
     */
    String EXTRA_STREAM_TRAINING_STATUS = "de.zalnenia.extra_stream_training_status";

    /**
     * Reply whether streaming rower data was enabled
     */
    String ACTION_REPLY_STREAM_ROWER_DATA = "de.zalnenia.action_enable_stream_rower_data_reply";

    /**
     * Extra boolean for the action ACTION_REPLY_STREAM_ROWER_DATA
     */
    String EXTRA_STREAM_ROWER_DATA_ENABLED = "de.zalnenia.extra_stream_rower_data_enabled";

    /**
     * Extra long for the ACTION_ENABLE_STREAM_ROWER_DATA action that defines the interval to take samples, in milliseconds
     * The value must be in the inclusive range of [10, 1000].
     */
    String EXTRA_STREAMING_INTERVAL = "de.zalnenia.extra_streaming_interval";

    /**
     * Reply whether the workout is done.
     */
    String ACTION_REPLY_WORKOUT_DONE = "de.zalnenia.action_workout_done_reply";

    /**
     * Extra boolean for the ACTION_REPLY_WORKOUT_DONE
     */
    String EXTRA_WORKOUT_DONE = "de.zalnenia.extra_workout_done";

    /**
     * Extra string with the rower data.
     */
    String EXTRA_ROWER_DATA = "de.zalnenia.extra_rower_data";

}
