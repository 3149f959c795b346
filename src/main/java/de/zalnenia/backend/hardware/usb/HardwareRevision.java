/*
 * Describes a connected board's hardware revision. It decodes that revision from the
 * seven-character base-62 code that a USB accessory reports after "mVersion=", and encodes a
 * revision back into such a code. decodeUSBAccessory pulls the code out of the accessory's string
 * form. decodeVersionString unpacks it into a debug flag, baud rate, USB IC, controller, motor
 * driver, motor, soft device and a byte that holds three 2-bit sensor codes. The accessory's model
 * string can then override the board type derived from the controller. The motor is classified,
 * reported to Crashlytics and Firebase, and saved in shared preferences, where supportSoftPID
 * later reads it; the board type drives flow control, frame size, device model and flasher choice.
 */
package de.zalnenia.backend.hardware.usb;

import android.hardware.usb.UsbAccessory;
import android.preference.PreferenceManager;

import com.google.firebase.database.FirebaseDatabase;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.config.device.DeviceModel;
import de.zalnenia.backend.hardware.usb.mega2560flasher.Boards;
import de.zalnenia.backend.logging.Crashlytics;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * All hardware fields are final; only currentBoardType can change after construction, through
 * decodeHardwareVersion.
 */
public class HardwareRevision {

    /**
     * Shared-preferences key under which storeMotorType saves the motor label and supportSoftPID
     * reads it back; preferences persist, so supportSoftPID reflects the last accessory decoded.
     */
    private static final String PREF_KEY_MY_MOTOR = "de.zalnenia.hw.motor.type";
    /**
     * Motor labels written to preferences, Crashlytics and Firebase: M1_JGY marks a 24 V, 30 rpm
     * motor and M2_XYT the M12V_40 motor, with "M0" used for everything else.
     */
    public static final String M1_JGY = "M1_JGY";
    public static final String M2_XYT = "M2_XYT";
    //! Encodes and decodes the firmware strings.
    public final static String MANUFACTURER_NAME = "Example Devices Ltd";
    /**
     * Substrings looked for in the accessory's string form by decodeHardwareVersion; a match
     * forces the board type to V5, V6 or V7c respectively.
     */
    public static final String ModelString1 = "mModel=V5";
    public static final String ModelString2 = "mModel=V6";
    public static final String ModelString3 = "mModel=V7";
    public static final String ManufacturerString = "mManufacturer=Example Devices Ltd";
    private final boolean debug;
    private final BaudRate baudrate;
    private final ControllerType controller;
    private final MotorDriver motordriver;
    private final MotorVersion motor;
    private final SoftDeviceEnabled softDeviceEnabled;
    private final USBVersion usbVersion;
    /**
     * Holds the three sensor codes as bits 5-4 (ms), 3-2 (hs) and 1-0 (fs); encode writes it as
     * the most significant field of the version code.
     */
    private final byte reserved;
    private final int reservedSize = 256;
    private final Sensor ms;
    private final Sensor hs;
    private final Sensor fs;
    /**
     * Starts from the controller mapping and may be overridden by model strings; isV5, isV6, isV7c
     * and every decision built on them read this value.
     */
    private int currentBoardType = BoardType.UNKNOWN;

    public HardwareRevision(boolean debug, BaudRate br, USBVersion usbVers, ControllerType controllerVers, MotorDriver motorDriver, MotorVersion motor, SoftDeviceEnabled softDeviceEnabled, Sensor ms,
                            Sensor hs, Sensor fs, byte rsrv) {
        this.baudrate = br;
        this.controller = controllerVers;
        this.motordriver = motorDriver;
        this.motor = motor;
        this.usbVersion = usbVers;
        this.softDeviceEnabled = softDeviceEnabled;
        this.ms= ms;
        this.hs= hs;
        this.fs= fs;
        this.debug = debug;
        // Rebuilt from the sensors on every construction. With all three sensors TMAG5273 (code 1)
        // this gives (1<<4)|(1<<2)|1 = 21; with all AS5047D it is 0.
        reserved = (byte) ((encodeSensorInput(ms)<<4) | (encodeSensorInput(hs) << 2) | encodeSensorInput(fs));
        // The board type comes from the controller here; decodeUSBAccessory may later override it
        // from the model string.
        setBoardType(mapControllerToBoardType(controllerVers));
    }

    /**
     * Only AS5047D and TMAG5273 have their own 2-bit codes; every other sensor, such as AS5600,
     * becomes 2 and so decodes back as AS5047P.
     */
    public static byte encodeSensorInput(Sensor sens){
        switch (sens){
            case AS5047D: return 0;
            case TMAG5273: return 1;
            case AS5047P: default: return 2;
        }
    }
    /**
     * Inverse of encodeSensorInput. Code 3, and anything else, gives AS5047P.
     */
    public static Sensor decodeSensorInput(byte data){
        switch (data){
            case 0: return Sensor.AS5047D;
            case 1: return Sensor.TMAG5273;
            case 2: default: return Sensor.AS5047P;
        }
    }
    /**
     * Logs a round trip: decodes a stored code, re-encodes it, then builds an NRF52832 revision
     * with TMAG5273 sensors, encodes it and decodes that result again so the strings can be
     * compared in the log.
     */
    public static void generateVersionStringV6F(){
        HardwareRevision v6 = decodeVersionString("00JHW66");
        Timber.i("v6 --> %s", v6.toString());
        String reverseV6 = v6.encode();
        Timber.i("%s parsed back to %s", "00JHW66", reverseV6);
        HardwareRevision v6f = new HardwareRevision(false, BaudRate.B460800, USBVersion.LT8698S_12V_BOOST, ControllerType.NRF52832_512_64, MotorDriver.E37_DRV8801SWV, MotorVersion.M24_30, SoftDeviceEnabled.NONE, Sensor.TMAG5273, Sensor.TMAG5273,Sensor.TMAG5273, (byte )0);
        Timber.i("v6f --> %s", v6f.toString());
        String v6fEncoded = v6f.encode();
        HardwareRevision decodedV6f = decodeVersionString(v6fEncoded);
        Timber.d("Re-encoding string %s to --> %s \n %s is the result!",v6fEncoded, decodedV6f, decodedV6f.encode());
    }
    /**
     * Returns null for null or empty input. Any other input except "0.1" that is shorter than 7
     * characters also gives null.
     */
    private static HardwareRevision decodeVersionString(String data) {
        if (data == null || data.equals(""))
            return null;

        int resultNumber = 0;

        // The legacy "0.1" code is checked before the length test because it is shorter than seven
        // characters; it maps to the fixed revision from forV5.
        if (data.equals("0.1")) {
            return forV5();
        }
        if (data.length() < 7) {
            return null;
        }
        // Base-62 digits: 0-9, A-Z, a-z
        for (int i=0; i<7; i++) {
            // Each character is weighted by 62 to the power of its distance from the seventh
            // position, most significant first. 'a' (97) minus 61 gives 36 and 'A' (65) minus 55
            // gives 10, so "0000010" yields 62; characters after the seventh are ignored.
            if (data.charAt(i) >= 'a') {
                resultNumber += (data.charAt(i) - 61) * (int) Math.pow(62, 6 - (i));
            } else if (data.charAt(i) >= 'A' && data.charAt(i) <= 'Z') {
                resultNumber += (data.charAt(i) - 55) * (int) Math.pow(62, 6 - (i));
            } else if (data.charAt(i) >= '0' && data.charAt(i) <= '9') {
                resultNumber += (data.charAt(i) - '0') * (int) Math.pow(62, 6 - (i));
            } else {
                // A character outside the three ranges stops the scan, so it and every later
                // position add nothing to the number.
                break;
            }
        }

        // Radixes in the order the fields are peeled off the low end: debug bit, baud rate, USB
        // IC, controller, motor driver, motor, soft device, reserved byte. They come from
        // values().length while encode uses size(), so each enum's valueCount must equal its
        // constant count.
        int[] base = new int[]{2, BaudRate.values().length, USBVersion.values().length, ControllerType.values().length, MotorDriver.values().length, MotorVersion.values().length, SoftDeviceEnabled.values().length, 256};
        int[] result = new int[8];
        int temp = resultNumber;

        // Unpack the mixed-radix number into its fields
        if ((temp - (temp / 2) * 2) == 0) {
            result[0] = 0;
        } else {
            result[0] = 1;
        }
        // The low bit becomes the debug flag; it is subtracted, and the remainder feeds the field
        // loop without being halved.
        temp = temp - result[0];
        // Each pass takes temp modulo the field's radix as that field's index, then divides temp
        // by it. Tracing 62: debug 0, baud 62 mod 10 = 2 (B38400), temp 6; USB 6 mod 5 = 1
        // (NO_IC), temp 1; controller 1 (MEGA2560U8); every later field 0.
        for (int i=1; i<8; i++) {
            result[i] = temp - (temp / base[i]) * base[i];
            temp = temp / base[i];
        }

        boolean debug = result[0] == 1;

        BaudRate baudrate = BaudRate.values()[result[1]];
        USBVersion usbVersion = USBVersion.values()[result[2]];
        ControllerType controller = ControllerType.values()[result[3]];
        MotorDriver motordriver = MotorDriver.values()[result[4]];
        MotorVersion motor = MotorVersion.values()[result[5]];
        SoftDeviceEnabled softDeviceEnabled = SoftDeviceEnabled.values()[result[6]];
        // result[7] is below 256, so the byte cast keeps its low bits; the masks after each shift
        // isolate bits 5-4, 3-2 and 1-0 even when the byte is negative.
        byte reserved = (byte) result[7];
        Sensor ms = decodeSensorInput( (byte) ((reserved >> 4)&0x03));
        Sensor hs = decodeSensorInput( (byte) (0x03&(reserved >> 2)));
        Sensor fs = decodeSensorInput((byte) (0x03&reserved));

        // The constructor recomputes reserved from the decoded sensors, so only bits 5-0 of the
        // decoded byte survive in the result.
        HardwareRevision returnVal = new HardwareRevision(debug, baudrate, usbVersion, controller, motordriver, motor, softDeviceEnabled,ms,hs, fs, reserved);
        returnVal.setBoardType(mapControllerToBoardType(controller));
        Timber.d( "Accessory parsed to %s" , returnVal.toString());
        return returnVal;
    }

    /**
     * The MEGA2560 variants other than the plain one, ND0412 and any unlisted controller fall back
     * to UNKNOWN, which counts as none of V5, V6 or V7c.
     */
    private static int mapControllerToBoardType(ControllerType cont) {
        switch (cont) {
            case MEGA2560: return BoardType.V5;
            case NRF52832_512_64:
            case NRF52832_256_32:
            case NRF52833:
            case NRF5340:
                return BoardType.V6;
            case NRF52840:
                return BoardType.V7c;
            case MEGA2560U16:
            case MEGA2560U8:
            case ND0412:
            default:
                return BoardType.UNKNOWN;
        }
    }

    /**
     * Fixed revision for the legacy "0.1" code: a 115200-baud MEGA2560 board with AS5047D sensors,
     * which gives board type V5.
     */
    private static HardwareRevision forV5() {
        return new HardwareRevision(false, BaudRate.B115200,
                USBVersion.MAX20037_I2C,
                ControllerType.MEGA2560,
                MotorDriver.DRV8825, MotorVersion.M24_30,
                SoftDeviceEnabled.NONE,
                Sensor.AS5047D, Sensor.AS5047D, Sensor.AS5047D, (byte) 0);
    }

    /**
     * Returns null for a null accessory or an undecodable code; in those cases motor logging and
     * preference storage are skipped.
     */
    public static HardwareRevision decodeUSBAccessory (UsbAccessory usbDevice) {
        if (usbDevice == null) {
            return null;
        }

        String acc_str = usbDevice.toString();
        // Takes the text between "mVersion=" and the next comma; if "mVersion=" is absent,
        // substringAfter yields an empty string and decoding returns null.
        String version_code_str = StringUtils.substringAfter (acc_str, "mVersion=");
        String str_version = StringUtils.substringBefore (version_code_str, ",");

        HardwareRevision rev= decodeVersionString(str_version);
        if(rev==null){
            return null;
        }
        // Passes the whole accessory string, not just the code, so the model strings can override
        // the board type before the motor check below reads isV6 and isV7c.
        rev.decodeHardwareVersion(acc_str);
        Timber.i( "Device data is %s" , rev.toString());
        String motor = "M0";
        // Motor classification applies only to V6 and V7c boards; on any other board the label
        // stays "M0" even for a 24 V, 30 rpm motor.
        if (rev.isV6() || rev.isV7c()){
            Timber.w("Connected with motor %s" , rev.motor.toString());
            if (rev.motor != null && rev.motor.voltage == 24 && rev.motor.rpm==30){
                Timber.w("Default motor detected (M1_JGY)- elevating PID");
                // For the default motor, the shared hardware object, if it already exists, is
                // switched into old-motor mode.
                if (ErgoApplication.getHardware()!=null) {
                    ErgoApplication.getHardware().setOldMotorMode(true);
                }
                motor = M1_JGY;
            } else if (rev.motor == MotorVersion.M12V_40){
                Timber.w("New motor detected! ");
                 motor = M2_XYT;
            }
        }
        logMotorType(motor);
        storeMotorType(motor);
        return rev;
    }

    /**
     * apply() queues the write asynchronously; any exception is swallowed, so a failed store
     * leaves the previously saved label in place.
     */
    private static void storeMotorType(String theMotor){
        try {
            PreferenceManager.getDefaultSharedPreferences(ErgoApplication.getInstance()).edit().putString(PREF_KEY_MY_MOTOR, theMotor).apply();
        } catch (Exception e){
            // Nothing to do here
        }
    }
    /**
     * True only when the stored label equals M1_JGY ignoring case; a missing preference reads as
     * "" and gives false, as do a null application and any exception.
     */
    public static boolean supportSoftPID (){
        if (ErgoApplication.getInstance()==null)
            return false;
        try {
            String  parsedPref = PreferenceManager.getDefaultSharedPreferences(ErgoApplication.getInstance()).getString(PREF_KEY_MY_MOTOR, "");
            return M1_JGY.equalsIgnoreCase(parsedPref);
        } catch (Exception e){
            // Nothing to do here
        }
        return false;

    }

    /**
     * Repeats the classification in decodeUSBAccessory without logging or side effects; both must
     * change together so the reported and stored labels agree.
     */
    public String getMotorType(){
        String motor = "M0";
        if (isV6() || isV7c()){
            if (this.motor != null && this.motor.voltage == 24 && this.motor.rpm==30){
                motor = M1_JGY;
            } else if (this.motor == MotorVersion.M12V_40){
                motor = M2_XYT;
            }
        }
        return motor;
    }

    /**
     * Sets the Crashlytics key Motor_Type and, when an ErgoID exists, writes the label to the
     * "motor" child of that ID's node in the Firebase Realtime Database; failures are ignored.
     */
    private static void logMotorType(String theMotor){
        try {
            Crashlytics.setString("Motor_Type", theMotor);
            if (ErgoApplication.getErgoID()!=null)
                FirebaseDatabase.getInstance().getReference(ErgoApplication.getErgoID()).child("motor").setValue(theMotor);
        } catch (Exception e){
            // Logging failures are ignored
        }
    }

    /**
     * Decodes several sample codes, swaps the motor of the V6, V6f and V7c revisions for M12V_40,
     * re-encodes and re-decodes them, and logs the pairs for comparison.
     */
    @SuppressWarnings("unused")
    private static void evalConfiguration() {
        final HardwareRevision v5_0 = decodeVersionString("0.1");
        final HardwareRevision v6 = decodeVersionString("00JHW66");
        final HardwareRevision v6f = decodeVersionString("00JHW67");
        final HardwareRevision v7c = decodeVersionString("00KrDXO");
        final HardwareRevision v6_m2 = new HardwareRevision(v6.isDebug(),
                v6.baudrate,
                v6.usbVersion,
                v6.controller,
                v6.motordriver,
                MotorVersion.M12V_40,
                v6.softDeviceEnabled,
                v6.ms, v6.hs, v6.fs,
                v6.reserved);

        final HardwareRevision v6f_m2 = new HardwareRevision(v6f.isDebug(),
                v6f.baudrate,
                v6f.usbVersion,
                v6f.controller,
                v6f.motordriver,
                MotorVersion.M12V_40,
                v6f.softDeviceEnabled,
                v6f.ms, v6f.hs, v6f.fs,
                v6f.reserved);

        final HardwareRevision v7c_m2 = new HardwareRevision(v7c.isDebug(),
                v7c.baudrate,
                v7c.usbVersion,
                v7c.controller,
                v7c.motordriver,
                MotorVersion.M12V_40,
                v7c.softDeviceEnabled,
                v7c.ms, v7c.hs, v7c.fs,
                v7c.reserved);

        final String accV7c_m2 =  v7c_m2.encode();
        String accV6_m2 = v6_m2.encode();
        final String accV6f_m2 = v6f_m2.encode();
        final HardwareRevision decoded_v6_m2 = decodeVersionString(accV6_m2);
        final HardwareRevision decoded_v6f_m2 = decodeVersionString(accV6f_m2);
        final HardwareRevision decoded_v7c_m2 = decodeVersionString(accV7c_m2);
        Timber.w("Transforming from a) %s to %s and b) %s to %s", accV6_m2,decoded_v6_m2.toString(),accV6f_m2, decoded_v6f_m2.toString());
        Timber.w("Transforming C %s to %s", accV7c_m2,decoded_v7c_m2.toString());
    }

    /**
     * V5 and UNKNOWN both fall through to the Mega 2560 ADK board definition.
     */
    public Boards getFlasherInfo(){
        if (isV6()) {
            return Boards.AUG_ROW_M_v6;
        }
        else if (isV7c()) {
            return Boards.AUG_ROW_M_v7c;
        }
        else return Boards.ARDUINO_MEGA_2560_ADK;
    }

    /**
     * The checks do not exclude each other: if several model strings appear, the last match wins,
     * so V7 beats V6 and V6 beats V5; with none, the board type is left unchanged.
     */
    private void decodeHardwareVersion(String str_version) {
        if (str_version.contains(ModelString1)) {
            currentBoardType = BoardType.V5;
        }
        if (str_version.contains(ModelString2)){
            currentBoardType = BoardType.V6;
        }
        if (str_version.contains(ModelString3)){
            currentBoardType = BoardType.V7c;
        }
    }

    /**
     * Gives the same value as baudrate.numeric(); all ten constants have a case, so 0 is never
     * returned for a non-null rate.
     */
    public int getBaudrateAsInt() {
        int baudRate = 0;
        switch (this.baudrate) {
            case B9200:
                baudRate = 9200;
                break;
            case B19200:
                baudRate = 19200;
                break;
            case B38400:
                baudRate = 38400;
                break;
            case B57600:
                baudRate = 57600;
                break;
            case B115200:
                baudRate = 115200;
                break;
            case B230400:
                baudRate = 230400;
                break;
            case B460800:
                baudRate = 460800;
                break;
            case B576000:
                baudRate = 576000;
                break;
            case B926100:
                baudRate = 926100;
                break;
            case B1000000:
                baudRate = 1000000;
                break;
        }

        return baudRate;
    }

    /**
     * V6 and V7c always need flow control. Otherwise it depends on an NRF52832 controller, matched
     * by version string so both NRF52832 entries count, for example when a model string has forced
     * the board to V5.
     */
    public boolean requiresHardwareFlowControl(){
        if (currentBoardType == BoardType.V6 || currentBoardType == BoardType.V7c) {
            return true;
        }

        return Objects.equals(this.getController().version, "NRF52832");
    }
    /*
     * Encodes the firmware data to a 7 character base-62 string.
     * @return Returns the string representation of this revision
     */
    public final String encode() {
        // base[0] is 1, so the debug bit is simply added at the bottom; the other radixes come
        // from size(), which equals each enum's constant count.
        int[] base = new int[] {1, baudrate.size(), usbVersion.size() , controller.size(), motordriver.size(), motor.size(), softDeviceEnabled.size(), 256};
        // Field values are ordinals found by position in values(), so reordering or inserting enum
        // constants changes what every existing code means.
        int[] val = new int[] {debug ? 1:0, Arrays.asList(BaudRate.values()).indexOf(baudrate), Arrays.asList(USBVersion.values()).indexOf(usbVersion),
                Arrays.asList(ControllerType.values()).indexOf(controller), Arrays.asList(MotorDriver.values()).indexOf(motordriver),
                Arrays.asList(MotorVersion.values()).indexOf(motor), Arrays.asList(SoftDeviceEnabled.values()).indexOf(softDeviceEnabled), reserved};

        int combinedBase = base[0];
        for (int i=1; i<8; i++) {
            combinedBase = combinedBase * base[i];
        }

        // Horner packing from the top: the reserved byte plus 256 seeds the number, then each
        // lower field adds its value to its radix times the number so far. With every field at
        // index 0 this is 256 × 11 × 56 × 4 × 9 × 5 × 10 = 283852800.
        int number = val[7] + base[7];
        for (int i=6; i>=0; i--) {
            number = val[i] + base[i] * number;
        }

        int division = number;
        String resultNumber = "";
        // Emits seven base-62 digits, most significant first, subtracting each digit's share
        // before moving to the next position.
        for (int i=0; i<7; i++) {
            int div_pos = (int) Math.pow(62, 6-i);
            int res = division / div_pos;
            // Digit values 0-9, 10-35 and 36-61 map to '0'-'9', 'A'-'Z' and 'a'-'z', the alphabet
            // decodeVersionString reads; a quotient above 61 is written as "!", which
            // decodeVersionString treats as a stop character.
            if (res <= 9) {                             //0-9
                resultNumber += (char) (48 + res);
            } else if (res > 9 && res <= 35) {          //A-Z
                resultNumber += (char) ('A'-10 + res);
            } else if (res > 35 && res <= 61){          //a-z
                resultNumber += (char) ('a'-36 + res);
            } else {
                resultNumber += "!";
            }
            division = division - ((int) Math.pow(62, 6-i)) * res;
        }

        return resultNumber;
    }

    /**
     * Only V5 uses 64; every other board type, UNKNOWN included, gets 128.
     */
    public int getHDLCDFrameSize() {
        if(this.isV5()){
            return 64;
        } else {
            return 128;
        }
    }

    /**
     * Only V5 maps to EIGHT; V6, V7c and UNKNOWN all map to EIGHT_ELEVEN.
     */
    public DeviceModel getDeviceType(){
        if (this.isV5()){
            return DeviceModel.EIGHT;
        } else {
            return DeviceModel.EIGHT_ELEVEN;
        }
    }
    @Override
    public String toString() {
        return "HardwareRevision{" +
                "debug=" + debug +
                ", baudrate=" + baudrate +
                ", controller=" + controller +
                ", motordriver=" + motordriver +
                ", motor=" + motor +
                ", softDeviceEnabled=" + softDeviceEnabled +
                ", usbVersion=" + usbVersion +
                ", reserved="+ reserved +
                ", reservedSize="+ reservedSize +
                ", currentBoardType=" + BoardTypeToString(currentBoardType)+
                ", fs= " +fs.name()+
                ", hs= " +hs.name()+
                ", ms= " +ms.name()+
                ", isV5=" +this.isV5()+
                ", isV6=" +this.isV6()+
                ", isV7c=" +this.isV7c()+
                '}';
    }

    /**
     * UNKNOWN and any value outside the BoardType constants both give "Unknown".
     */
    public static String BoardTypeToString(int which) {
        String resString="";
        switch (which) {
            case BoardType.V3:
                resString= "V3";
                break;
            case BoardType.V5:
                resString= "V5";
                break;
            case BoardType.V4:
                resString= "V4";
                break;
            case BoardType.V6:
                resString= "V6";
                break;
            case BoardType.V7c:
                resString= "V7c";
                break;
            default:
                resString= "Unknown";
        }
        return resString;
    }

    private void setBoardType(int type) {
        this.currentBoardType = type;
    }

    public BaudRate getBaudrate() {
        return baudrate;
    }

    public int getBoardType() {
        return currentBoardType;
    }

    public ControllerType getController() {
        return controller;
    }

    public MotorVersion getMotor() {
        return motor;
    }

    public MotorDriver getMotordriver() {
        return motordriver;
    }

    public byte getReserved() {
        return reserved;
    }

    public SoftDeviceEnabled getSoftDeviceEnabled() {
        return softDeviceEnabled;
    }

    public USBVersion getUsbVersion() {
        return usbVersion;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isV5() {
        return currentBoardType == BoardType.V5;
    }

    public boolean isV6() {
        return currentBoardType == BoardType.V6;
    }
    public boolean isV7c() {
        return currentBoardType == BoardType.V7c;
    }

    /**
     * The ordinal is the value stored in the version code; numericBR is the plain baud rate that
     * numeric() returns.
     */
    enum BaudRate {
        B9200(9200),
        B19200(19200),
        B38400(38400),
        B57600(57600),
        B115200(115200),
        B230400(230400),
        B460800(460800),
        B576000(576000),
        B926100(926100),
        B1000000(1000000);

        private final int size;
        private final int numericBR;

        /**
         * An enum constructor may read valueCount only because it is a compile-time constant.
         */
        BaudRate(int bR) {
            this.size = valueCount;
            this.numericBR = bR;
        }

        @Override
        public String toString() {
            return "BaudRate{" +
                    "numericBR=" + numericBR +
                    '}';
        }

        public int numeric() {
            return numericBR;
        }

        /**
         * Must stay equal to the number of constants, because encode and decodeVersionString use
         * it and values().length respectively as the same radix.
         */
        private static final int valueCount = 10;

        public int size() {
            return valueCount;
        }
    }

    /**
     * requiresHardwareFlowControl compares version strings; NRF52832_512_64 and NRF52832_256_32
     * share one and differ only in their eeprom and ram figures.
     */
    enum ControllerType {
        MEGA2560("MEGA2560", 16, 0),
        MEGA2560U8("MEGA2560+u8", 16, 0),
        MEGA2560U16("MEGA2560U16", 16, 0),
        NRF52832_512_64("NRF52832", 512, 64),
        NRF52832_256_32("NRF52832", 256, 32),
        NRF52833("NRF52833" ,512, 128),
        NRF52840("NRF52840", 1000, 256),
        NRF5340("NRF5340", 1000, 512),
        ND0412("ND04-1.2", 512, 64);

        private final int eeprom;
        private final int ram;
        private final String version;
        private final int size;

        ControllerType(String version, int eeprom, int ram) {
            this.eeprom = eeprom;
            this.ram = ram;
            this.version=version;
            this.size = valueCount;
        }

        @Override
        public String toString() {
            return "ControllerType{" +
                    "name "     +this.name()+
                    " , version='" + version + '\'' +
                    ", eeprom=" + eeprom +
                    ", ram=" + ram +
                    '}';
        }

        public int eeprom() {
            return eeprom;
        }

        public int ram() {
            return ram;
        }

        public int size() {
            return valueCount;
        }
        public String version(){return version;}
        private static final int valueCount = 9;
    }

    /**
     * Five constants; the ordinal is the code's USB IC field, and forV5 uses MAX20037_I2C.
     */
    enum USBVersion {
        STCC25040,
        NO_IC,
        MAX20037_I2C,
        MAX20037_IRES,
        LT8698S_12V_BOOST;

        private final int size;

        USBVersion() {
            this.size = valueCount;
        }

        @Override
        public String toString() {
            return "USBVersion{" +
                    "name "     +this.name()+
                    " , size=" + size +
                    '}';
        }

        private static final int valueCount = 5;

        public int size() {
            return valueCount;
        }
    }

    /**
     * Eleven constants packed as one field; NONE, the last, is what forV5 and the sample revision
     * use.
     */
    enum SoftDeviceEnabled {
        S112SD,
        S112SDS,
        S113SD,
        S113SDS,
        S132SD,
        S132SDS,

        S212SD,
        S212SDS,

        S332SD,
        S332SDS,

        NONE;

        private final int size;

        SoftDeviceEnabled() {
            this.size = valueCount;
        }

        @Override
        public String toString() {
            return "SoftDeviceEnabled{" +
                    "name "     +this.name()+
                    " , size=" + size +
                    '}';
        }

        private static final int valueCount = 11;

        public int size() {
            return valueCount;
        }
    }

    /**
     * Both E37DRV8801 entries share the driver name "E37_DRV8801" and differ only in volt; the
     * other two carry volt 0.
     */
    enum MotorDriver {
        DRV8825("DRV8825", 0),
        E37DRV880112("E37_DRV8801", 12),
        E37DRV880124("E37_DRV8801", 24),
        E37_DRV8801SWV("E37_DRV8801-SWV", 0);


        private final int size;
        private final String driver;
        private final int volt;

        MotorDriver(String drv, int voltage) {
            this.size = valueCount;
            this.driver=drv;
            this.volt=voltage;
        }

        @Override
        public String toString() {
            return "MotorDriver{" +
                    "name "     +this.name()+
                    " , driver='" + driver + '\'' +
                    ", volt=" + volt +
                    '}';
        }
        public String driver(){return driver;}

        private static final int valueCount = 4;

        public int size() {
            return valueCount;
        }
    }

    /**
     * Fifty-six constants, seven voltages with eight rpm steps each; decodeUSBAccessory and
     * getMotorType read voltage and rpm to pick M1_JGY for 24 and 30.
     */
    enum MotorVersion {
        M5V_150(5, 150),
        M5V_90(5, 90),
        M5V_40(5, 40),
        M5V_30(5, 30),
        M5V_23(5, 23),
        M5V_18(5, 18),
        M5V_10(5, 10),
        M5V_6(5, 6),

        M8V_150(8, 150),
        M8V_90(8, 90),
        M8V_40(8, 40),
        M8V_30(8, 30),
        M8V_23(8, 23),
        M8V_18(8, 18),
        M8V_10(8, 10),
        M8V_6(8, 6),

        M12V_150(12, 150),
        M12V_90(12, 90),
        M12V_40(12, 40),
        M12V_30(12, 30),
        M12V_23(12, 23),
        M12V_18(12, 18),
        M12V_10(12, 10),
        M12V_6(12, 6),

        M18_150(18, 150),
        M18_90(18, 90),
        M18_40(18, 40),
        M18_30(18, 30),
        M18_23(18, 23),
        M18_18(18, 18),
        M18_10(18, 10),
        M18_6(18, 6),

        M24_150(24, 150),
        M24_90(24, 90),
        M24_40(24, 40),
        M24_30(24, 30),
        M24_23(24, 23),
        M24_18(24, 18),
        M24_10(24, 10),
        M24_6(24, 6),

        M30_150(30, 150),
        M30_90(30, 90),
        M30_40(30, 40),
        M30_30(30, 30),
        M30_23(30, 23),
        M30_18(30, 18),
        M30_10(30, 10),
        M30_6(30, 6),

        M42_150(42, 150),
        M42_90(42, 90),
        M42_40(42, 40),
        M42_30(42, 30),
        M42_23(42, 23),
        M42_18(42, 18),
        M42_10(42, 10),
        M42_6(42, 6);

        private final int size;
        private final int voltage;
        private final int rpm;

        MotorVersion(int volt, int rpm) {
            this.size = valueCount;
            this.voltage=volt;
            this.rpm=rpm;
        }

        @Override
        public String toString() {
            return "MotorVersion{" +
                    "name "     +this.name()+
                    " , voltage=" + voltage +
                    ", rpm=" + rpm +
                    '}';
        }

        private static final int valueCount = 56;

        public int size() {
            return valueCount;
        }
    }

    /**
     * Six constants, but reserved gives each sensor only two bits, so TMAG5173, AS5600 and AS5061
     * do not survive a round trip through the code.
     */
    enum Sensor{
        AS5047D,
        TMAG5273,
        TMAG5173,
        AS5047P,
        AS5600,
        AS5061;
        private final int size;
        Sensor(){
            this.size= valueCount;
        }
        @Override
        public String toString() {
            return "Sensor{" +
                    "name "     +this.name()+
                    " , size=" + size +
                    '}';
        }
        private static final int valueCount = 6;

        public int size() {
            return valueCount;
        }
    }

    /**
     * Int constants whose values do not follow board order, UNKNOWN being 2 between V4 and V5;
     * board types are only compared for equality.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BoardType {
        int V3 = 0;
        int V4 = 1;
        int UNKNOWN = 2;
        int V5 = 3;
        int V6 = 4;
        int V7c = 5;
    }
}
