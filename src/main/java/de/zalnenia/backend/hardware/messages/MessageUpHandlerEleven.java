/*
 * Parses incoming "Eleven" messages and finishes the two sample kinds before passing them on.
 * Message type IDs are turned into message descriptions by one shared MessageUpEleven parser.
 * Level-1 samples feed the handle and seat counters into the thread's trackers, take back their
 * speed and acceleration, notify the flywheel and are then forwarded. Level-2 samples push a slice
 * of their buffer to the dynamic resistance settings, get a clamped ICVT estimate and are
 * forwarded. Samples that are not of the Eleven subclasses are dropped without being sent.
 */
package de.zalnenia.backend.hardware.messages;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.HardwareSample;
import de.zalnenia.backend.hardware.HardwareThread;
import de.zalnenia.backend.hardware.MessageDownQueue;
import de.zalnenia.backend.hardware.config.MessageUp;
import de.zalnenia.backend.hardware.config.MessageUpEleven;
import de.zalnenia.backend.hardware.controllers.HardwareControllerRunning;

import timber.log.Timber;

/**
 * Message up handler for the "Eleven" message format.
 */
public class MessageUpHandlerEleven extends MessageUpHandler {
    public final static String TAG = "MessageUpHandler";

    /**
     * Counted once from all MessageUp enum constants and returned unchanged by
     * getMessageTypeCount.
     */
    private final int messageUpCount;
    private final MessageUpEleven msgParser = new MessageUpEleven();

    public MessageUpHandlerEleven(HardwareControllerRunning controller, MessageDownQueue messageDownQueue) {
        super(controller, messageDownQueue);
        messageUpCount = MessageUp.values().length;
        // Sets the Eleven unwrapper in place of the base one; this runs after the base constructor
        // has finished.
        mHardwareSampleUnwrapper = new HardwareSampleUnwrapperEleven();
    }

    @Override
    MessageUp inflateMessageByTypeID(byte msgType) {
        return msgParser.getMessage(msgType);
    }

    @Override
    public void finalizeHandleMessageUpSampleFreqLvl1(HardwareSample.FreqLvl1 input) {
        HardwareSample.FreqLvl1Eleven inputEleven = null;
        if (input instanceof HardwareSample.FreqLvl1Eleven) {
            inputEleven = (HardwareSample.FreqLvl1Eleven) input;
        }

        // Other subclasses, and null (instanceof is false for null), return here without sending
        // anything.
        if (inputEleven == null) {
            return;
        }

        HardwareThread thread = mController.getThread();

        // Speed and acceleration are read right after each update, so they reflect this sample's
        // counters and microsecond timestamps.
        thread.getHandle().update(inputEleven.handleCounter, inputEleven.handleCounterTimestampMicros, inputEleven.hardwareMicros);
        inputEleven.handleSpeed = thread.getHandle().getSpeed();
        inputEleven.handleAccel = thread.getHandle().getAccel();

        thread.getSeat().update(inputEleven.seatCounter, inputEleven.seatCounterTimestampMicros, inputEleven.hardwareMicros);
        inputEleven.seatSpeed = thread.getSeat().getSpeed();
        inputEleven.seatAccel = thread.getSeat().getAccel();

        // The flywheel receives the sample only after the handle and seat fields have been filled
        // in, so it can read them.
        thread.getFlywheel().onHardwareSample(inputEleven);

        // Force is copied from the raw forceData without scaling.
        inputEleven.force = inputEleven.forceData;

        sendSample(inputEleven);
    }

    @Override
    public void finalizeHandleMessageUpSampleFreqLvl2(HardwareSample.FreqLvl2 input) {
        if(input instanceof HardwareSample.FreqLvl2Eleven){
            HardwareSample.FreqLvl2Eleven inputEleven = (HardwareSample.FreqLvl2Eleven) input;
            try {
                // Passes the buffer section from startIndex to endIndex; any exception is logged,
                // and the ICVT estimate is still computed and the sample still sent.
                ErgoApplication.getHardware().syncDynamicResistanceSettings(inputEleven.startIndex, inputEleven.mDataBuffer, inputEleven.endIndex);
            } catch (Exception e){
                Timber.e(e, "failed to process array data");
            }
        } else {
            Timber.v("No instance of eleven found");
            return;
        }

        // This repeats the earlier cast; the else branch above has already returned for every
        // other type.
        HardwareSample.FreqLvl2Eleven inputEleven = ((HardwareSample.FreqLvl2Eleven) input);

        if(mStepperEncoderMinSet){
            // posInRange is read as a percentage and clamped to 0..1, for example 37 gives 0.37,
            // 150 gives 1.0 and -5 gives 0.0.
            inputEleven.estimatedICVT = inputEleven.posInRange / 100.0f;
            inputEleven.estimatedICVT = Math.min(Math.max(0.0f, inputEleven.estimatedICVT), 1.0f);
        } else {
            // Until the minimum stepper encoder position is set, the estimate stays at 0.
            inputEleven.estimatedICVT = 0.0f;
        }

        sendSample(inputEleven);
    }

    @Override
    int getMessageTypeCount() {
        return messageUpCount;
    }
}
