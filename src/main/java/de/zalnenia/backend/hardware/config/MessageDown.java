/*
 * Builds the downstream command frames that the app sends to its hardware board. Each nested
 * subclass binds one MessageDownType and overrides onWritePayload to write its fields. compile
 * then lays out a frame: the type's ordinal as the first byte, a counter byte only when the type
 * requires confirmation, then the subclass payload, in a buffer sized from the type's payloadSize.
 * Each message also carries a State that starts Unsent and is changed only through setState. Ping
 * and ConfigureCommand read global application and storage settings while compiling, so their
 * bytes reflect the settings at compile time rather than at construction.
 */
package de.zalnenia.backend.hardware.config;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.usb.FTDI311XInterface;
import de.zalnenia.backend.persistence.ExperimentalFeatureStorage;
import de.zalnenia.backend.persistence.HardwareStorage;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

import timber.log.Timber;

public abstract class MessageDown {
    /**
     * Decides the id byte, the buffer size and whether a counter byte is written; it is final, so
     * one instance always compiles as the same type.
     */
    private final MessageDownType mType;

    /**
     * Holds the counter passed to the most recent compile call, and 0 before the first compile.
     */
    private byte mCounter;
    /**
     * Set to Unsent by the constructor and afterwards changed only through setState.
     */
    private State mState;

    public byte getCounter() {
        return mCounter;
    }

    /**
     * Maps a filler size of 1 to 7 onto one of the EMPTY message types. Any other value, including
     * 0 or a negative count, returns null, so callers must check the result before compiling it.
     */
    public static MessageDown getEmptyMessage(int numberOfEmptyBytesNeeded) {
        switch (numberOfEmptyBytesNeeded) {
            case 1:
                return new EmptyMessage(MessageDownType.EMPTY);
            case 2:
                return new EmptyMessage(MessageDownType.EMPTY_4);
            case 3:
                return new EmptyMessage(MessageDownType.EMPTY_3);
            case 4:
                return new EmptyMessage(MessageDownType.EMPTY_2);
            case 5:
                return new EmptyMessage(MessageDownType.EMPTY_1);
            case 6:
                return new EmptyMessage(MessageDownType.EMPTY_6);
            case 7:
                return new EmptyMessage(MessageDownType.EMPTY_7);
            default:
                return null;
        }
    }

    /**
     * Subclasses pass their fixed type here, so a new message always starts in the Unsent state.
     */
    public MessageDown(MessageDownType messageDownType) {
        mType       = messageDownType;
        mState      = State.Unsent;
    }

    public State getState() {
        return mState;
    }

    public MessageDownType getType() {
        return mType;
    }

    @Override
    public String toString() {
        return "(Message of type: "+mType+")";
    }

    /**
     * Method to compile a downstream message with a CORRECT length into a byte buffer
     */
    public ByteBuffer compile(byte counter) {
        // Stores the counter so getCounter reports the counter of the last frame built from this
        // message.
        this.mCounter = counter;
        // The size comes only from the type, never from what the subclass writes. For example, a
        // type with payloadSize 4 that requires confirmation gets 6 bytes: id, counter and 4
        // payload bytes.
        int payloadSize = mType.payloadSize;
        ByteBuffer bb   = ByteBuffer.allocate(
                mType.requiresConfirmation          ?
                payloadSize+2    :
                payloadSize+1                       );
        // The id byte is the enum ordinal, so reordering or inserting MessageDownType constants
        // changes the id of every later type on the wire.
        bb.put((byte)mType.ordinal());
        // Types without confirmation have no counter slot, so their payload starts at the second
        // byte.
        if (mType.requiresConfirmation) {
            bb.put(counter);
        }
        // A payload longer than payloadSize throws BufferOverflowException, and a shorter one
        // leaves the trailing bytes at the zero that ByteBuffer.allocate fills in. After the
        // payload, the buffer is rewound to position 0 so the reader gets the whole frame. The
        // cast binds the call to Buffer.rewind, which every Java and Android runtime has, instead
        // of the covariant ByteBuffer override added in Java 9.
        onWritePayload(bb);
        ((Buffer) bb).rewind();
        Timber.v("Compiled msg %s",toString());
        return bb;
    }

    /**
     * The default writes nothing, so subclasses without an override send an all-zero payload of
     * the type's size.
     */
    void onWritePayload(ByteBuffer bb) {}

    public void setState(State state) {
        mState  = state;
    }

    /**
     * Writes the value big-endian, high byte first: 0x1234 becomes 0x12 then 0x34, the same bytes
     * as ByteBuffer.putShort in its default order.
     */
    private static void putShort(ByteBuffer bb, short dataIN){
        bb.put((byte)(dataIN >> 8));
        bb.put((byte)dataIN);
    }

    /**
     * Values of this enum are stored and read only through setState and getState.
     */
    public enum State {
        Unsent,
        AwaitingConfirmation
    }

    /**
     * Filler message whose payload consists of 0x0F bytes, one for each byte of its type's
     * payloadSize.
     */
    public static class EmptyMessage extends MessageDown {
        public EmptyMessage(MessageDownType type) {
            super(type);
        }
        @Override
        void onWritePayload(ByteBuffer bb) {
            for (int ii = 0; ii< super.getType().payloadSize; ii++) bb.put((byte) 0xF);
        }
    }

    /**
     * Payload is five big-endian floats (20 bytes) followed by two PWM bytes, 22 bytes in all.
     */
    public static class SpeedPIDAdjustmentMessage extends MessageDown {

        private final float pGain;
        private final float iGain;
        private final float dGain;
        private final float accelerationLimit;
        private final float speedLimit;
        private final int posPWM;
        private final int negPWM;

        public SpeedPIDAdjustmentMessage(float pGain, float iGain, float dGain, float accelerationLimit, float speed, int posPWM, int negPWM) {
            super(MessageDownType.SPEED_PID_ADJUSTMENT);
            this.pGain = pGain;
            this.iGain = iGain;
            this.dGain = dGain;
            this.accelerationLimit = accelerationLimit;
            this.speedLimit = speed;
            this.posPWM = posPWM;
            this.negPWM = negPWM;
        }

        @Override
        void onWritePayload(ByteBuffer bb) {
            bb.putFloat(pGain);
            bb.putFloat(iGain);
            bb.putFloat(dGain);
            bb.putFloat(accelerationLimit);
            bb.putFloat(speedLimit);
            // Only the low 8 bits of each PWM int are sent, so 300 goes out as 44 (300 minus 256)
            // and -1 goes out as 0xFF.
            bb.put((byte)posPWM);
            bb.put((byte)negPWM);
        }
    }

    /**
     * Payload is start byte, end byte and test type byte followed by a float speed, 7 bytes. Each
     * int is cut to its low 8 bits.
     */
    public static class SpeedTestControlMessage extends MessageDown {

        private final int startPoint;
        private final int endPoint;
        private final int testType;
        private final float targetSpeed;

        public SpeedTestControlMessage(int startPoint, int endPoint, int testType, float targetSpeed) {
            super(MessageDownType.SPEED_TEST_CONTROL);
            this.startPoint = startPoint;
            this.endPoint = endPoint;
            this.testType = testType;
            this.targetSpeed = targetSpeed;
        }

        public static final int TEST_JUMP_START_TO_END = 1;
        public static final int TEST_JUMP_END_TO_START = 2;
        public static final int TEST_JUMP_START_END_START = 3;
        public static final int TEST_LOOP = 4;

        @Override
        void onWritePayload(ByteBuffer bb) {
            bb.put((byte)startPoint);
            bb.put((byte)endPoint);
            bb.put((byte)testType);
            bb.putFloat(targetSpeed);

        }

        /**
         * All-zero fields; a test type of 0 matches none of the TEST_ constants.
         */
        public static SpeedTestControlMessage stopMode() {
            return new SpeedTestControlMessage(0,0, 0, 0.0f);
        }

        public static SpeedTestControlMessage startStepUp(int bottom, int top, float targetSpeed) {
            return new SpeedTestControlMessage(bottom, top, TEST_JUMP_START_TO_END, targetSpeed);
        }

        public static SpeedTestControlMessage startStepDown(int bottom, int top, float targetSpeed) {
            return new SpeedTestControlMessage(bottom, top, TEST_JUMP_END_TO_START, targetSpeed);
        }

        public static SpeedTestControlMessage startStepUpDown(int bottom, int top, float targetSpeed) {
            return new SpeedTestControlMessage(bottom, top, TEST_JUMP_START_END_START, targetSpeed);
        }

        public static SpeedTestControlMessage startLoop(int bottom, int top, float targetSpeed) {
            return new SpeedTestControlMessage(bottom, top, TEST_LOOP, targetSpeed);
        }
    }

    public static class CalibrationModeMessage extends MessageDown {

        private final int mode;
        private final int testMode;
        private final boolean tuningMode;
        private final int strokerate;
        private final int strokeLength;
        private final int strokeRatio;
        private final int pwmValue;
        private final int dampingFactor;

        public CalibrationModeMessage(int mode, boolean tuningMode, int testMode, int pwmValue, int strokerate, int strokeLength, int strokeRatio, int dampingFactor) {
            super(MessageDownType.CALIBRATION_MODE);

            // An unknown mode is only logged; the value is still stored and sent.
            if (mode!=MODE_FLYWHEEL&&mode!=MODE_HANDLE&&mode!=MODE_ENCODER) {
                Timber.w("Invalid sensor mode: " + mode);
            }

            this.mode               = mode;
            this.tuningMode         = tuningMode;
            this.testMode           = testMode;
            this.pwmValue           = pwmValue;
            this.strokerate         = strokerate;
            this.strokeLength       = strokeLength;
            this.strokeRatio        = strokeRatio;
            this.dampingFactor      = dampingFactor;
        }

        public static final int MODE_FLYWHEEL = 1;
        public static final int MODE_HANDLE = 2;
        public static final int MODE_ENCODER = 4;

        public static final int TEST_MODE_UP = 1;
        public static final int TEST_MODE_DOWN = 2;
        public static final int TEST_MODE_SINGLE = 3;

        public static final int TUNING_MODE_STOP = 0;
        public static final int TUNING_MODE_START = 128;


        @Override
        void onWritePayload(ByteBuffer bb) {
            // The sensor mode is sent in the low bits and the tuning flag in bit 7. For example,
            // MODE_ENCODER (4) with tuning on becomes 0x84, the same bit as TUNING_MODE_START.
            byte mode           = (byte)this.mode;
            if (tuningMode) mode |= 128;

            byte tMode         = (byte)this.testMode;
            byte pwm           = (byte)this.pwmValue;

            // Narrowing keeps the low 16 bits, so a strokerate of 70000 is sent as 4464.
            short SRate         = (short) this.strokerate;
            short SLength       = (short)this.strokeLength;
            byte SRatio         = (byte)this.strokeRatio;
            short Damping       = (short)this.dampingFactor;

            Timber.i("Sending Calibration Mode Message");
            Timber.i("Mode: 0x%X", mode);
            Timber.i("Test Mode: 0x%X", tMode);
            Timber.i("PWM Value: %d", pwm);
            Timber.i("Strokerate: %d", SRate);
            Timber.i("Stroke Length: %d", SLength);
            Timber.i("Stroke Ratio: %d", SRatio);
            Timber.i("Damping Factor: %d", Damping);

            // Wire order is mode, test mode, PWM, strokerate short, stroke length short, ratio
            // byte, damping short: 10 bytes, big-endian.
            bb.put(mode);
            bb.put(tMode);
            bb.put(pwm);
            bb.putShort(SRate);
            bb.putShort(SLength);
            bb.put(SRatio);
            bb.putShort(Damping);
        }

        public static CalibrationModeMessage stopMeasurement() {
            return new CalibrationModeMessage(0, false, 0, 0, 0, 0, 0, 0);
        }

        public static CalibrationModeMessage startPIDTester() {
            return new CalibrationModeMessage(16, true, 0, 0, 0, 0, 0, 0);
        }

        public static CalibrationModeMessage startUpTest() {
            return new CalibrationModeMessage(16, false, TEST_MODE_UP, 0, 0, 0, 0, 0);
        }

        public static CalibrationModeMessage startDownTest() {
            return new CalibrationModeMessage(16, false, TEST_MODE_DOWN, 0, 0, 0, 0, 0);
        }

        public static CalibrationModeMessage startSingleTest(int pwmValue) {
            return new CalibrationModeMessage(16, false, TEST_MODE_SINGLE, pwmValue, 0, 0, 0, 0);
        }

        public static CalibrationModeMessage startMeasurement(int mode) {
            return new CalibrationModeMessage(mode, true, 0, 0, 0, 0, 0, 0);
        }
    }

    /**
     * Timer control packet whose payload is a mode byte and a big-endian 16-bit time value, 3
     * bytes in all.
     */
    public static class FTMS_TimePacket extends MessageDown
    {

        byte mode; short theTime;

        /**
         * The three modes use separate bits (1, 2, 4), but each constructor sets exactly one of
         * them.
         */
        public static final byte MODE_RESUME_TIMER = 2;
        public static final byte MODE_UPDATE_TIME = 1;
        public static final byte MODE_STOP_TIMER = 4;

        /**
         * Every public constructor chains here so that the type is bound in one place.
         */
        private FTMS_TimePacket() {
            super(MessageDownType.FTMS_Time);
        }

        /**
         * Sends a time update; the mode is MODE_UPDATE_TIME.
         */
        public FTMS_TimePacket(short theTime) {
            this();
            this.theTime = theTime;
            this.mode = MODE_UPDATE_TIME;
        }

        /**
         * Resumes or stops the timer; the time field keeps its default of 0.
         */
        public FTMS_TimePacket(boolean enableTimer) {
            this();

            if (enableTimer) {
                this.mode = MODE_RESUME_TIMER;
            }
            else {
                this.mode = MODE_STOP_TIMER;
            }

        }

        /**
         * Sets the resume or stop mode first through the boolean constructor, then overwrites the
         * time, so both parts of the payload are filled.
         */
        public FTMS_TimePacket(short theTime, boolean enableTimer) {
            this(enableTimer);

            this.theTime = theTime;
            Timber.i("FTMS_TIME %s", enableTimer);
        }

        @Override
        void onWritePayload(ByteBuffer bb) {
            bb.put(mode);
            putShort(bb, theTime);
        }
    }

    /**
     * Payload is the distance as a 4-byte big-endian int.
     */
    public static class FTMS_Distance extends MessageDown{

        final int distance;

        public FTMS_Distance(int distance) {
            super(MessageDownType.FTMS_Distance);
            this.distance = distance;
        }

        @Override
        void onWritePayload(ByteBuffer bb) {
            bb.putInt(distance);
        }
    }

    /**
     * Payload is only the 16-bit status, high byte first.
     */
    public static class FTMSPacket_Status extends MessageDown
    {

        short status;


        private FTMSPacket_Status() {
            super(MessageDownType.FTMS_Status);
        }

        public FTMSPacket_Status(short status) {
            this();
            this.status = status;
        }

        @Override
        void onWritePayload(ByteBuffer bb) {
            putShort(bb, status);
        }

        @Override
        public String toString() {
            return "FTMSPacket_Status{" +
                    "status=" + status +
                    '}';
        }
    }

    /**
     * Payload is rate byte, big-endian 16-bit count and average rate byte, 4 bytes.
     */
    public static class FTMSPacket_Stroke extends MessageDown
    {

        byte stroke_rate;
        short stroke_count;
        byte avg_stroke_rate;


        private FTMSPacket_Stroke() {
            super(MessageDownType.FTMS_Stroke);
        }

        public FTMSPacket_Stroke(byte stroke_rate, short stroke_count, byte avg_stroke_rate) {
            this();
            this.stroke_rate = stroke_rate;
            this.stroke_count = stroke_count;
            this.avg_stroke_rate = avg_stroke_rate;
        }

        @Override
        void onWritePayload(ByteBuffer bb) {
            bb.put(stroke_rate);
            putShort(bb, stroke_count);
            bb.put(avg_stroke_rate);
        }

        @Override
        public String toString() {
            return "FTMSPacket_Stroke{" +
                    "stroke_rate=" + stroke_rate +
                    ", stroke_count=" + stroke_count +
                    ", avg_stroke_rate=" + avg_stroke_rate +
                    '}';
        }
    }


    /**
     * Payload is instantaneous then average power, each as a big-endian 16-bit value, 4 bytes.
     */
    public static class FTMSPacket_Power extends MessageDown {

        short instantaneous_power;
        short average_power;


        private FTMSPacket_Power() {
            super(MessageDownType.FTMS_InstantDataPower);
        }

        public FTMSPacket_Power(short instantaneous_power, short average_power) {
            this();
            this.instantaneous_power = instantaneous_power;
            this.average_power = average_power;
        }

        @Override
        void onWritePayload(ByteBuffer bb) {
            putShort(bb, instantaneous_power);
            putShort(bb, average_power);
        }

        @Override
        public String toString() {
            return "FTMSPacket_Power{" +
                    "instantaneous_power=" + instantaneous_power +
                    ", average_power=" + average_power +
                    '}';
        }
    }


    /**
     * Payload is instantaneous then average pace, each as a big-endian 16-bit value, 4 bytes.
     */
    public static class FTMSPacket_Pace extends MessageDown {

        short instantaneous_pace;
        short average_pace;


        private FTMSPacket_Pace() {
            super(MessageDownType.FTMS_InstantDataPace);
        }

        public FTMSPacket_Pace(short instantaneous_pace, short average_pace) {
            this();
            this.instantaneous_pace = instantaneous_pace;
            this.average_pace = average_pace;
        }

        @Override
        void onWritePayload(ByteBuffer bb) {

            putShort(bb, instantaneous_pace);
            putShort(bb, average_pace);
        }

        @Override
        public String toString() {
            return "FTMSPacket_Pace{" +
                    "instantaneous_pace=" + instantaneous_pace +
                    ", average_pace=" + average_pace +
                    '}';
        }
    }

    /**
     * Combined data packet holding every field of the separate stroke, pace, power, time and
     * status packets in a single frame.
     */
    public static class FTMSPacket extends MessageDown{

        byte stroke_rate;
        short stroke_count;
        byte avg_stroke_rate;
        short instantaneous_pace;
        short average_pace;
        short instantaneous_power;
        short average_power;
        short elapsed_time;
        short status;

        private FTMSPacket() {
            super(MessageDownType.FTMS);
        }

        public FTMSPacket(byte stroke_rate, short stroke_count, byte avg_stroke_rate, short instantaneous_pace, short average_pace, short instantaneous_power, short average_power, short elapsed_time, short status) {
            this();
            this.stroke_rate = stroke_rate;
            this.stroke_count = stroke_count;
            this.avg_stroke_rate = avg_stroke_rate;
            this.instantaneous_pace = instantaneous_pace;
            this.average_pace = average_pace;
            this.instantaneous_power = instantaneous_power;
            this.average_power = average_power;
            this.elapsed_time = elapsed_time;
            this.status = status;
        }

        @Override
        void onWritePayload(ByteBuffer bb) {
            // The fields take 16 bytes in the order declared, with shorts high byte first.
            bb.put(stroke_rate);
            putShort(bb, stroke_count);
            bb.put(avg_stroke_rate);
            putShort(bb, instantaneous_pace);
            putShort(bb, average_pace);
            putShort(bb, instantaneous_power);
            putShort(bb, average_power);
            putShort(bb, elapsed_time);
            putShort(bb, status);

            // Three more copies of stroke_rate follow, so the payload is 19 bytes.
            bb.put(stroke_rate);
            bb.put(stroke_rate);
            bb.put(stroke_rate);
        }

    }

    /**
     * Payload is the three gains as big-endian floats, 12 bytes, in p, i, d order.
     */
    public static class PID_MotorUpdateCommand extends MessageDown
    {
        float p;
        float i;
        float d;

        public PID_MotorUpdateCommand(float p, float i, float d) {
            this();
            this.p = p;
            this.i = i;
            this.d = d;
        }

        private PID_MotorUpdateCommand() {
            super(MessageDownType.PID_MOTOR_UPDATE);
        }

        @Override
        void onWritePayload(ByteBuffer bb) {
            bb.putFloat(p);
            bb.putFloat(i);
            bb.putFloat(d);
        }
    }


    /**
     * Payload is two floats and then the enable flag as 1 or 0, 9 bytes.
     */
    public static class PID_AccelFilterUpdateCommand extends MessageDown
    {

        boolean enableFeature;
        float accelRate;
        float deccelRate;

        public PID_AccelFilterUpdateCommand(boolean enableFeature, float accelRate, float deccelRate) {
            this();
            this.enableFeature = enableFeature;
            this.accelRate = accelRate;
            this.deccelRate = deccelRate;
        }

        private PID_AccelFilterUpdateCommand() {
            super(MessageDownType.PID_ACCEL_FILT);
        }

        @Override
        void onWritePayload(ByteBuffer bb) {
            // The flag is written last even though the constructor takes it first; the order here
            // is what goes on the wire.
            bb.putFloat(accelRate);
            bb.putFloat(deccelRate);
            if (enableFeature) {
                bb.put((byte)0x01);
            }
            else {
                bb.put((byte)0x00);
            }
        }
    }

    /**
     * Payload is a fixed 3-byte pattern and never depends on any state.
     */
    public static class SyncCommand extends MessageDown
    {
        public SyncCommand()
        {
            super(MessageDownType.SyncMode);
        }

        @Override
        void onWritePayload(ByteBuffer bb) {
            bb.put((byte)0xFA);
            bb.put((byte)0xAF);
            bb.put((byte)0xFA);
        }

    }

    /**
     * Payload is the single level byte.
     */
    public static class ResInRangeCMD extends MessageDown
    {
        byte cmdLevel;

        public ResInRangeCMD(byte level) {
            super(MessageDownType.ResInRange);
            this.cmdLevel   = level;
        }

        @Override
        void onWritePayload(ByteBuffer bb) {
            bb.put(cmdLevel);
        }
    }

    /**
     * No override, so the payload is all zero bytes of the type's size.
     */
    public static class ForceStepperDown extends MessageDown
    {
        public ForceStepperDown(){
            super(MessageDownType.ForceStepperDownCommand);
        }
    }

    /**
     * No override, so the payload is all zero bytes of the type's size.
     */
    public static class ForceStepperUp extends MessageDown
    {
        public ForceStepperUp(){
            super(MessageDownType.ForceStepperUpCommand);
        }
    }

    /**
     * Payload is a configuration bit field followed by two zero bytes.
     */
    public static class ConfigureCommand extends MessageDown {
        public ConfigureCommand(){
            super(MessageDownType.ConfigureCommand);
        }

        @Override
        void onWritePayload(ByteBuffer bb) {
            byte config     = 0;
            // Bit 1 is always set, and bit 0 is added when seat restart is enabled. This gives
            // 0x03 when it is enabled and 0x02 when it is not.
            config |= 1<<1;
            // Read at compile time, so a command compiled later reflects the current watchdog
            // setting.
            if (ErgoApplication.getSeatSensorWatchdog().isSeatRestartEnabled()) {
                config      |= 1;
            }
            bb.put(config);
            bb.put((byte)0);
            bb.put((byte)0);
        }
    }

    /**
     * Writes no payload bytes itself, so the frame carries zeros; the override only logs.
     */
    public static class EraseCommand extends MessageDown {
        public EraseCommand(){
            super(MessageDownType.EraseCommand);
        }

        @Override
        public void onWritePayload(ByteBuffer bb) {
            Timber.w("ERASING CHIP");
        }
    }

    /**
     * Payload starts with a single zero byte.
     */
    public static class ResetImmediateCommand extends MessageDown
    {
        public ResetImmediateCommand() {
            super(MessageDownType.RESET_IMMEDIATE);
        }

        @Override
        public void onWritePayload(ByteBuffer bb) {
            bb.put((byte)0);
        }
    }

    /**
     * Payload starts with a single zero byte.
     */
    public static class ResetCommand extends MessageDown
    {
        public ResetCommand(){
            super(MessageDownType.ResetCommand);
        }

        @Override
        public void onWritePayload(ByteBuffer bb) {
            bb.put((byte)0);
        }
    }

    /**
     * Payload is the minimum position as a 4-byte big-endian int followed by 1 or 0 for the
     * calibrated flag.
     */
    public static class ICVTCalibration extends MessageDown
    {
        final int mStepperEncoderMinPosition;
        final boolean mCalibrated;

        public ICVTCalibration(int stepperEncoderMinPosition, boolean calibrated)
        {
            super(MessageDownType.ICVTCalibration);
            mStepperEncoderMinPosition  = stepperEncoderMinPosition;
            mCalibrated                 = calibrated;
        }

        @Override
        void onWritePayload(ByteBuffer bb) {
            bb.putInt(mStepperEncoderMinPosition);
            if (mCalibrated)    bb.put((byte)1);
            else                bb.put((byte)0);
        }

        @Override
        public String toString() {
            return "(ICVTCalibration: "+mStepperEncoderMinPosition+", "+mCalibrated+")";
        }
    }

    /**
     * Payload is the direction byte and the stepper rpm as a float, 5 bytes.
     */
    public static class StepperDirection extends MessageDown
    {
        final MotorDirection mDirection;
        private final float mStepperRpm;

        public StepperDirection(MotorDirection direction, float rpm)
        {
            super(MessageDownType.StepperDirection);
            mDirection  = direction;
            mStepperRpm = rpm;
        }

        @Override
        void onWritePayload(ByteBuffer bb) {
            // Sends the MotorDirection ordinal, so reordering that enum changes the byte the board
            // receives.
            bb.put((byte) mDirection.ordinal());
            bb.putFloat(mStepperRpm);
        }

        @Override
        public String toString() {
            return "(StepperDirection: "+mDirection+")";
        }
    }

    /**
     * Sends a new bluetooth name (at most 5 bytes) to the FTMS board
     */
    public static class BoardBluetooth_ReName_Command extends MessageDown
    {
        /**
         * Always 5 bytes, whatever the name length; unused slots stay zero.
         */
        final byte[] out = new byte[5];
        private final String outName;

        public final static String Test1 = "AUG_1";
        public final static String Test2 = "AUG_2";

        public BoardBluetooth_ReName_Command(String uc_name)
        {
            super(MessageDownType.FTMS_CONFIGURE_BLE_NAME);

            Arrays.fill(out, (byte) 0);

            // Uses the platform default charset, so a character that takes several bytes may be
            // cut in the middle at the 5-byte limit. A null name throws NullPointerException here.
            byte[] textBytes = uc_name.getBytes();

            // Copies at most 5 bytes: "AB" gives A, B, 0, 0, 0, and "ABCDEFG" gives only ABCDE.
            System.arraycopy(textBytes, 0x00, out, 0, Math.min(textBytes.length, 5));

            outName                 = uc_name;
        }

        @Override
        void onWritePayload(ByteBuffer bb) {
            bb.put(out);
            Timber.w("Sending device name %s to uC, which will cause a reset ",outName);
        }


    }
    /**
     * Payload is one byte, 1 to turn Bluetooth on and 0 to turn it off.
     */
    public static class BoardBluetooth_Command extends MessageDown
    {
        byte out;

        private int myMode;

        public final static int TurnOn_TEST     =       1;
        public final static int TurnOff_TEST    =       0;

        public BoardBluetooth_Command(boolean turnOn)
        {
            super(MessageDownType.FTMS_CONFIGURE_BLE_STATE_ONOFF);

            out                     = (byte)((turnOn ? 1 : 0));

        }

        @Override
        void onWritePayload(ByteBuffer bb) {
            bb.put(out);
        }
    }

    /**
     * Sends the motor test command with the value byte set from turnOn.
     */
    public static class StartMotorsTesting extends MessageDown.MotorTest_Command
    {
        public StartMotorsTesting(boolean turnOn){
            super(MotorTest_Command.START_TEST,turnOn);
        }
    }

    /**
     * Payload is a single byte, 1 when value is true and 0 otherwise.
     */
    public static class MotorTest_Command extends MessageDown{

        public final static int STOP_TEST = 0;
        public final static int START_TEST = 1;

        byte out; private int myMode;

        public MotorTest_Command(int mode, boolean value){
            super(MessageDownType.StartMotorsTest);
            out         = (byte)(((value ? 1 : 0) & 0xFF));
        }

        @Override
        void onWritePayload(ByteBuffer bb) {
            bb.put(out);
        }
    }

    /**
     * Moves outward by the given steps, packed with MOVE_OUT into the 16-bit command word.
     */
    public static class DC_StepOut extends DC_MoveCommand {
        public DC_StepOut(int numberOfSteps){
            super(MOVE_OUT, numberOfSteps);
        }
    }

    /**
     * Moves inward by the given steps, packed with MOVE_IN into the 16-bit command word.
     */
    public static class DC_StepIn extends DC_MoveCommand {
        public DC_StepIn(int numberOfSteps){
            super(MOVE_IN, numberOfSteps);
        }
    }

    /**
     * Mode 7 with 0 steps packs to 0xE000.
     */
    public static class DC_CalibrateMax extends DC_MoveCommand{
        public DC_CalibrateMax() {
            super(SET_MAX_MOVE_IN, 0);
        }
    }

    /**
     * Sends SET_MIN_MOVE_OUT_UPGRADE with 2 in the value bits when upgrade is true and 3
     * otherwise.
     */
    public static class DC_CalibratationUpgrade extends DC_MoveCommand{
        public DC_CalibratationUpgrade(boolean upgrade)
        {
            super(SET_MIN_MOVE_OUT_UPGRADE,upgrade ? 2 : 3);
        }
    }

    /**
     * Same packing as any move command with SET_MIN_MAX_VALUE as mode; the override adds only a
     * log line after writing.
     */
    public static class DC_MotoCalibrateByValue extends DC_MoveCommand
    {
        public DC_MotoCalibrateByValue(int value)
        {
            super(SET_MIN_MAX_VALUE,value);
        }

        @Override
        void onWritePayload(ByteBuffer bb) {
            super.onWritePayload(bb);
            Timber.w("Actually wrote CALIBRATION Command!");
        }
    }

    /**
     * Packs a 3-bit mode and a 13-bit value into one word and shares its frame type with
     * StepperMicroSteps, so the board tells them apart only by payload.
     */
    public static class DC_MoveCommand extends MessageDown {

        public static final int SET_MIN     = 0;
        public static final int SET_MAX     = 1;
        public static final int MOVE_IN     = 2;
        public static final int MOVE_OUT    = 3;
        public static final int GET_MIN     = 4;
        public static final int GET_MAX     = 5;
        public static final int SET_MIN_MOVE_OUT_UPGRADE    = 6;
        public static final int SET_MAX_MOVE_IN             = 7;
        public static final int SET_MIN_MAX_VALUE           = 5;


        int out;
        private final int myMode;

        public DC_MoveCommand(int mode, int numberOfSteps) {
            super(MessageDownType.StepperMicroSteps);

            myMode  = mode;

            // mode in the top 3 bits, value in the lower 13 bits
            out     = (mode << 13) & 0xE000;
            // For example, MOVE_OUT (3) with 100 steps gives 0x6000 | 0x0064 = 0x6064. Step counts
            // wrap at 8192, so 8192 sends 0, and modes above 7 lose their high bits.
            out     |= numberOfSteps & 0x1FFF;


        }

        @Override
        void onWritePayload(ByteBuffer bb) {
            // Sent as a 4-byte int, so the two leading bytes are always zero: 0x6064 goes out as
            // 00 00 60 64.
            bb.putInt(out);
        }

    }

    /**
     * Payload is the microstep count as a 4-byte int and the rpm as a float, 8 bytes.
     */
    public static class StepperMicroSteps extends MessageDown
    {
        private final int mMicroSteps;
        private final float mStepperRpm;

        public StepperMicroSteps(int microSteps, float rpm)
        {
            super(MessageDownType.StepperMicroSteps);
            mMicroSteps = microSteps;
            mStepperRpm = rpm;
        }

        @Override
        void onWritePayload(ByteBuffer bb) {
            bb.putInt(mMicroSteps);
            bb.putFloat(mStepperRpm);
        }

        @Override
        public String toString() {
            return "(MicroSteps: "+mMicroSteps+")";
        }
    }

    /**
     * Payload is the two floats in order, 8 bytes.
     */
    public static class ICVT extends MessageDown
    {
        private final float mICVT;
        private final float mStepperRpm;

        public ICVT(float ICVT, float stepperRPM)
        {
            super(MessageDownType.ICVT);
            mICVT               = ICVT;
            mStepperRpm         = stepperRPM;
        }

        @Override
        void onWritePayload(ByteBuffer bb) {
            bb.putFloat(mICVT);
            bb.putFloat(mStepperRpm);
        }

        @Override
        public String toString() {
            return "(ICVT: "+mICVT+")";
        }
    }

    /**
     * Writes one chunk of up to 47 bytes into a device table, addressed by a packed 16-bit index
     * and sent in a fixed 50-byte payload.
     */
    public static class ArrayUpdate extends MessageDown
    {


        /**
         * A private copy of the chunk, exactly len bytes long, so later changes to the caller's
         * array do not alter the frame.
         */
        private final byte[] u8_data_array;
        private short sIndex        = 0;
        private byte length         = 0;
        /**
         * Which table to select for the operation
         */
        public enum TABLE_ID {
            UNUSED,
            TORQUE_LUT,
            DYNAMIC_PARAMS_A,
            DYNAMIC_PARAMS_B
        };

        /**
         * Upper bound for len, and also the fixed number of data slots in every payload.
         */
        public static final int MAX_DATA_PER_TRANSFER = 47;

        /**
         * Bit 15 marks a write, bits 12 to 14 hold the table id, bits 8 to 11 hold y, and bits 0
         * to 7 hold the start x.
         */
        public static final int RW_MASK = 0x8000;
        public static final int ID_MASK = 0x7000;
        public static final int Y_MASK = 0x0F00;
        public static final int X_MASK = 0x00FF;

        public ArrayUpdate(TABLE_ID tableID, byte y, byte startX, byte len, byte[] u8_data_array, int startIndex)
        {
            super(MessageDownType.ArrayUpdate);

            // Basic input safety
            if ( len < 0 ||
                    u8_data_array == null ||
                    (u8_data_array.length < len) ||
                    len > MAX_DATA_PER_TRANSFER
                    )
            {
                // Rejects a negative len, a null array, an array shorter than len, or a len above
                // 47. The check does not look at startIndex.
                throw new IllegalArgumentException("Invalid arguments provided ----------"+len+"-------------->"+(u8_data_array == null ? "null" : String.valueOf(u8_data_array.length)));
            }

            length          = len;

            sIndex          = 0;
            // For example, DYNAMIC_PARAMS_A (ordinal 2), y 3 and startX 0x10 give 0x2000 | 0x8000
            // | 0x0300 | 0x0010 = 0xA310. The masks keep only the low nibble of y and the low byte
            // of startX, so a negative byte such as (byte)0x90 still packs as 0x90.
            sIndex          |= ((byte)tableID.ordinal()) << 12 & ID_MASK;
            sIndex          |= RW_MASK;
            sIndex          |= (y << 8 & Y_MASK);
            sIndex          |= (startX & X_MASK);

            this.u8_data_array = new byte[len];

            // Throws IndexOutOfBoundsException when startIndex is negative or startIndex plus len
            // goes past the end of the source array.
            System.arraycopy(u8_data_array, startIndex,  this.u8_data_array, 0, length);

            final String toPrint = FTDI311XInterface.bytesToHex(this.u8_data_array);

            Timber.i("Created a transfer with len %d and content %s",len,toPrint);
        }

        @Override
        void onWritePayload(ByteBuffer bb) {

            // Index short and length byte take 3 bytes; with the 47 data slots, the payload is
            // always 50 bytes.
            bb.putShort(sIndex);
            bb.put(length);

            // The slots after the data are padded with 0xFF, so a 10-byte chunk is followed by 37
            // bytes of 0xFF.
            bb.put(u8_data_array);

            // pad the remaining transfer slots
            for (int ii=length;ii<MAX_DATA_PER_TRANSFER;ii++) bb.put((byte)0xFF);

        }

        @Override
        public String toString() {
            return "(ArrayMSG: "+FTDI311XInterface.bytesToHex(u8_data_array)+")";
        }
    }

    /**
     * Payload is the requested level as one byte.
     */
    public static class ResistanceLevelRequest extends MessageDown
    {
        byte level;
        public ResistanceLevelRequest(byte level) {
            super(MessageDownType.DiscreteResistanceControl);
            this.level = level;
        }

        @Override
        void onWritePayload(ByteBuffer bb) {
            bb.put(level);
        }
    }

    /**
     * Payload is the handle speed as a big-endian 16-bit value.
     */
    public static class HandleSpeed extends MessageDown
    {
        final short mHandleSpeed;

        public HandleSpeed(short handleSpeed)
        {
            super(MessageDownType.HandleSpeed);
            mHandleSpeed    = handleSpeed;
        }

        @Override
        void onWritePayload(ByteBuffer bb) {
            putShort(bb, mHandleSpeed);
        }
    }

    /**
     * Not a message: it only records the wall-clock time in milliseconds at which it was created.
     */
    public static class PingEvent {
        public final long timestamp;
        public PingEvent(){timestamp = System.currentTimeMillis();}
    }



    /**
     * Payload is the last index byte, a flags byte and, on 8.11 hardware only, a third mode byte
     * built from the hardware and storage settings at compile time.
     */
    public static class Ping extends MessageDown
    {
        public static final byte FLAG_RESISTANCE_SPEED_DEPENDENCY = (byte)0x80;
        public static final byte FLAG_HANDLE_INVERSION = 0x40;
        public static final byte FLAG_EXTENDED_MODE = 0x20;
        public static final byte FLAG_HIGHSPEED = 0x10;
        public static final byte USE_PID_3 = 0x08;
        public static final byte USE_SOFT_PID_MODE = 0x02;
        public static final byte USE_SOFT_MOTOR_MODE = 0x01;
        public static final byte DISALLOW_FLASH_CMD = 0x04;
        /**
         * Set in the flags byte when the hardware reports idle.
         */
        byte BIT_4_FREE = 0x10;
        /**
         * Echoed as the first payload byte.
         */
        private final byte mLastIndex;


        public Ping(byte lastIndex) {
            super(MessageDownType.Ping);
            mLastIndex      = lastIndex;
        }

        /**
         * Flag to enable the adaptive handle range
         */
        byte FLAG_HANDLE_ADAPTIVE_RANGE = (byte)0x40;

        @Override
        public void  onWritePayload(ByteBuffer bb) {
            bb.put(mLastIndex);

            // Bits are ORed in one after another. For example, with only the idle bit and adaptive
            // range on, the byte is 0x10 | 0x40 = 0x50.
            byte flags = 0;

            if (ErgoApplication.is12VTablet() &&
                    ExperimentalFeatureStorage.getHighPowerAllowed())
                flags |= (byte)0xAF;

            // Any exception from the hardware lookup, such as a null hardware object, is dropped,
            // and the idle bit then simply stays clear.
            try {
                if (ErgoApplication.getHardware().isIDLE()) {
                    flags   |= BIT_4_FREE;
                }
            } catch (Exception e) {}

            if (ExperimentalFeatureStorage.getHandleAdaptiveRangeEnabled()) {
                flags |= FLAG_HANDLE_ADAPTIVE_RANGE;
            }

            bb.put(flags);

            // Without this branch the payload ends after two bytes, and compile leaves any
            // remaining bytes of the type's size at zero.
            if (ErgoApplication.isEightEleven()) {
                // Starts at zero, so each clear branch below leaves its bit at 0 and only the set
                // branches change the byte.
                byte modeFlags = 0;

                /**
                 * Allow the 8.11 to disable flashing firmware
                 */
                if (!HardwareStorage.getAllowFlashModule()) {
                    Timber.d("Disabling flash on firmware!");
                    modeFlags |= DISALLOW_FLASH_CMD;
                }

                // Soft PID mode is only checked when old motor mode is on, so USE_SOFT_PID_MODE
                // never appears without USE_SOFT_MOTOR_MODE.
                if (ErgoApplication.getHardware() != null) {
                    if (ErgoApplication.getHardware().getOldMotorMode()) {
                        modeFlags |= USE_SOFT_MOTOR_MODE;

                        Timber.d("Sending old motor ping");

                        if (ErgoApplication.getHardware()!=null) {
                            if (ErgoApplication.getHardware().getUsePID2ForMotor_M1_JGY()) {
                                modeFlags |= USE_SOFT_PID_MODE;
                                Timber.d("Sending old motor ping with SOFT PID enabled!");
                            }
                        }

                    } // End of getOld motor mode check
                } // End of hardware null check


                // The PID3 setting comes from storage, but it is sent only when a hardware object
                // exists.
                if (ErgoApplication.getHardware() !=null) {
                    if (HardwareStorage.getPID3Enabled()) {
                        modeFlags |= USE_PID_3;
                    }
                }

                if (ErgoApplication.getHardware() != null) {
                    if (ErgoApplication.getHardware().getStreamMode()) {
                        modeFlags |= FLAG_HIGHSPEED;
                    }
                }

                // Inverted sense: FLAG_EXTENDED_MODE is set when the hardware is not in extended
                // data mode.
                if (ErgoApplication.getHardware() != null) {
                    if (ErgoApplication.getHardware().isInExtendedDataMode()) {
                        modeFlags &= ~(FLAG_EXTENDED_MODE);
                    } else modeFlags |= FLAG_EXTENDED_MODE;
                }

                // The inversion bit is set when the handle is inverted and left clear otherwise.
                if (ErgoApplication.getHardware()!=null) {
                    if (!ErgoApplication.getHardware().isHandleInverted()) {
                        modeFlags &= ~(FLAG_HANDLE_INVERSION);
                    } else modeFlags |= FLAG_HANDLE_INVERSION;
                }

                // Inverted sense: FLAG_RESISTANCE_SPEED_DEPENDENCY is set when speed dependency is
                // disabled. For example, with nothing else active and extended mode off, the byte
                // is 0x20 | 0x80 = 0xA0.
                if (ErgoApplication.getHardware() != null) {
                    if (ErgoApplication.getHardware().isSpeedDependencyEnabled()) {
                        modeFlags &= ~FLAG_RESISTANCE_SPEED_DEPENDENCY;
                    } else modeFlags |= FLAG_RESISTANCE_SPEED_DEPENDENCY;
                }

                // When the hardware object is null, only DISALLOW_FLASH_CMD can be set in this
                // byte.
                bb.put(modeFlags);

            } // End of isEightEleven Check
        }
    }

    /**
     * No override, so the payload is all zero bytes of the type's size.
     */
    public static class SOF_Ping extends MessageDown
    {
        public SOF_Ping() {
            super(MessageDownType.SOF_Ping);
        }

    }

    /**
     * Payload is the control byte exactly as passed in.
     */
    public static class USBChargeControlCommand extends MessageDown {

        private final byte controlByte;

        public USBChargeControlCommand(byte controlByte) {
            super(MessageDownType.USBChargeControlCommand);
            this.controlByte = controlByte;
        }

        @Override
        public void onWritePayload(ByteBuffer bb) {
            bb.put(controlByte);
        }
    }

    /**
     * No override, so the payload is all zero bytes of the type's size.
     */
    public static class VersionNumber extends MessageDown {

        public VersionNumber() {
            super(MessageDownType.VersionNumber);
        }


    }

}
