/*
 * Describes the hardware connection state for the UI as a title, info lines and a spinner flag.
 * Each nested subclass passes its own Type to the base constructor and fixes those three answers.
 * Each holds only the MAC, versions, reason or state text it was built with. isOfDisconnectedType
 * lets callers treat several states as one group.
 */
package de.zalnenia.backend.hardware;

public abstract class HardwareDisplayState {
    /**
     * True for CONNECTING, CONNECTION_LOST and FAILED_TO_CONNECT. RUNNING, CONNECTION_ESTABLISHED
     * and both firmware types count as connected.
     */
    public boolean isOfDisconnectedType() {
        return getType() == Type.CONNECTING || getType() == Type.CONNECTION_LOST || getType() == Type.FAILED_TO_CONNECT;
    }

    public enum Type {
        CONNECTING,
        RUNNING,
        FAILED_TO_CONNECT,
        CONNECTION_ESTABLISHED,
        FLASHING_FIRMWARE,
        CONNECTION_LOST,
        FIRMWARE_FLASHING_STATE,
    }

    /**
     * Unlike ConnectionLost, this state keeps the spinner shown.
     */
    public static class FailedToConnect extends HardwareDisplayState {
        private final String mMAC;

        public FailedToConnect(String MAC) {
            super(Type.FAILED_TO_CONNECT);
            mMAC = MAC;
        }

        @Override
        public String[] getInfoLines() {
            // String concatenation renders a null MAC as "MAC: null" rather than failing.
            return new String[] { "MAC: " + mMAC };
        }

        @Override
        public boolean getShowSpinner() {
            return true;
        }

        @Override
        public String getTitle() {
            return "Failed to connect";
        }
    }

    public static class ConnectionEstablished extends HardwareDisplayState {
        private final String mMAC;

        public ConnectionEstablished(String MAC) {
            super(Type.CONNECTION_ESTABLISHED);
            mMAC = MAC;
        }

        @Override
        public String[] getInfoLines() {
            return new String[] { "MAC: " + mMAC };
        }

        @Override
        public boolean getShowSpinner() {
            return false;
        }

        @Override
        public String getTitle() {
            return "Connected";
        }
    }

    /**
     * The reason given at construction becomes the only info line, and the spinner is hidden.
     */
    public static class ConnectionLost extends HardwareDisplayState {
        final private String mReason;

        public ConnectionLost(String reason) {
            super(Type.CONNECTION_LOST);
            mReason = reason;
        }

        @Override
        public String[] getInfoLines() {
            return new String[] { "Reason: " + mReason };
        }

        @Override
        public boolean getShowSpinner() {
            return false;
        }

        @Override
        public String getTitle() {
            return "Connection lost";
        }
    }

    /**
     * Shows the spinner while flashing. The info line joins old and new version with "->", so 3
     * and 4 give "3->4".
     */
    public static class FlashingFirmware extends HardwareDisplayState {
        final private long mPrevVersion;
        final private long mNewVersion;

        public FlashingFirmware(long prevVersion, long newVersion) {
            super(Type.FLASHING_FIRMWARE);
            mPrevVersion = prevVersion;
            mNewVersion = newVersion;
        }

        @Override
        public String[] getInfoLines() {
            return new String[] { mPrevVersion + "->" + mNewVersion };
        }

        @Override
        public boolean getShowSpinner() {
            return true;
        }

        @Override
        public String getTitle() {
            return "Flashing firmware";
        }
    }

    public static class Connecting extends HardwareDisplayState {

        private final String mMAC;

        public Connecting(String MAC) {
            super(Type.CONNECTING);
            mMAC = MAC;
        }

        @Override
        public String[] getInfoLines() {
            return new String[] { "MAC: " + mMAC };
        }

        @Override
        public boolean getShowSpinner() {
            return true;
        }

        @Override
        public String getTitle() {
            return "Connecting";
        }
    }

    public static class Running extends HardwareDisplayState {
        private final String mMAC;
        private final long mVersionNumber;

        public Running(String MAC, long versionNumber) {
            super(Type.RUNNING);
            mMAC = MAC;
            mVersionNumber = versionNumber;
        }

        @Override
        public String[] getInfoLines() {
            // Two lines in fixed order: the MAC first, then the firmware version.
            return new String[] { "MAC: " + mMAC, "FW: " + mVersionNumber };
        }

        @Override
        public boolean getShowSpinner() {
            return false;
        }

        @Override
        public String getTitle() {
            return "Running";
        }
    };

    /**
     * The title is whatever state text the caller passed, so the heading varies while the type
     * stays FIRMWARE_FLASHING_STATE. Unlike FlashingFirmware, no spinner is shown.
     */
    public static class FirmwareFlashingState extends HardwareDisplayState {

        private final String mState;
        private final long mFW;

        public FirmwareFlashingState(String state, long fw) {
            super(Type.FIRMWARE_FLASHING_STATE);
            mState = state;
            mFW = fw;
        }

        @Override
        public String[] getInfoLines() {
            return new String[] { "FW: " + String.valueOf(mFW) };
        }

        @Override
        public boolean getShowSpinner() {
            return false;
        }

        @Override
        public String getTitle() {
            return mState;
        }
    }

    /**
     * Detail lines shown under the title. Every subclass builds a new array on each call.
     */
    public abstract String[] getInfoLines();
    /** The UI should show a spinner while this is true. */
    public abstract boolean getShowSpinner();
    public abstract String getTitle();
    /**
     * Set once by the constructor. getType and isOfDisconnectedType rely on each subclass passing
     * the Type that matches it.
     */
    private final Type mType;

    public Type getType() {
        return mType;
    }

    public HardwareDisplayState(Type type) {
        mType = type;
    }
}
