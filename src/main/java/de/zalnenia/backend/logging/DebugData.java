/*
 * Holds one snapshot of debug values that DebugOverlayLogging writes as a whole object to the
 * Firebase Realtime Database. Callers fill it through the setters and the info-line list, which is
 * created lazily. When the object is written, Firebase's object mapping reads the public getters
 * and the public timestamp field. The boxed Float, Long and Integer fields stay null until set,
 * while the primitive floats and booleans start at 0 and false.
 */
package de.zalnenia.backend.logging;

import com.google.firebase.database.ServerValue;

import de.zalnenia.backend.server.SoftwareHandler;

import java.util.ArrayList;
import java.util.Map;

public class DebugData {
    /**
     * Created on the first addInfoLine call, so it is null until then.
     */
    private ArrayList<String> infoLines;
    private String softwareID;
    private String timestampHumanReadable;

    private Float mArduinoFrequency;
    private String mArduinoState;
    private String mBranchInfo;
    private String mCFSLastUpdated;
    private String mCalibrating;
    private String mCustomerDragValue;
    private String mDecelerationWatchdogHealth;
    private String mDragValue;
    private String mErgoId;
    private String mErgoType;
    /**
     * A primitive, so it reads 0 until set, unlike the boxed fields around it, which read null.
     */
    private float mEstimatedICVT;
    private Long mFlywheel;
    private Integer mHandle;
    private String mICVT;
    private float mICVTControllerDesiredRatio;
    private String mIsrRate;
    private String mKingRootInstalled;
    private String mMessageDownQueue;
    private String mMessageRate;
    private String mNuVinciBlocks;
    private String mPowerConnected;
    private Integer mSeat;
    private String mSoftware;
    private Integer mStepperEncoder;
    private String mStepperRpm;
    private String mStrokePhase;
    private String mWorkoutInfo;

    private boolean mCalibrated;
    private boolean mCalibrationActive;

    /**
     * Public so the database mapping writes it; ServerValue.TIMESTAMP is a placeholder that the
     * Realtime Database server replaces with its own write time in milliseconds since the epoch.
     */
    public Map<String, String> timestamp;

    /**
     * The two drag values, mCFSLastUpdated and timestampHumanReadable start as empty strings;
     * apart from softwareID, the other String fields start as null.
     */
    public DebugData() {
        mDragValue = "";
        mCustomerDragValue = "";
        mCFSLastUpdated = "";

        // The version name is read once, at construction; after that it changes only through
        // setSoftwareID.
        softwareID = SoftwareHandler.getSoftwareVersionName();
        timestampHumanReadable = "";
        mCalibrated = false;
        mCalibrationActive = false;
        timestamp = ServerValue.TIMESTAMP;
    }

    /**
     * Takes a primitive float that is boxed into the Float field, so once this is called the
     * frequency can no longer be null.
     */
    public void setmArduinoFrequency(float mArduinoFrequency) {
        this.mArduinoFrequency = mArduinoFrequency;
    }

    /**
     * Appends in call order and keeps duplicates.
     */
    public void addInfoLine(String infoLine) {
        if (infoLines == null) {
            infoLines = new ArrayList<>();
        }
        infoLines.add(infoLine);
    }

    /**
     * Keeps the list object, so after a clear getInfoLines returns an empty list; if addInfoLine
     * was never called, it still returns null.
     */
    public void clearInfoLines() {
        if (infoLines != null) {
            infoLines.clear();
        }
    }

    /**
     * Returns the internal list itself, so changes the caller makes to it alter this snapshot.
     */
    public ArrayList<String> getInfoLines() {
        return infoLines;
    }

    public String getSoftwareID() {
        return softwareID;
    }

    /**
     * Empty until DebugOverlayLogging.pushToDB sets it just before writing.
     */
    public String getTimestampHumanReadable() {
        return timestampHumanReadable;
    }

    public Float getmArduinoFrequency() {
        return mArduinoFrequency;
    }

    public String getmArduinoState() {
        return mArduinoState;
    }

    public String getmBranchInfo() {
        return mBranchInfo;
    }

    public String getmCFSLastUpdated() {
        return mCFSLastUpdated;
    }

    public String getmCalibrating() {
        return mCalibrating;
    }

    public String getmCustomerDragValue() {
        return mCustomerDragValue;
    }

    public String getmDecelerationWatchdogHealth() {
        return mDecelerationWatchdogHealth;
    }

    public String getmDragValue() {
        return mDragValue;
    }

    public String getmErgoId() {
        return mErgoId;
    }

    public String getmErgoType() {
        return mErgoType;
    }

    public float getmEstimatedICVT() {
        return mEstimatedICVT;
    }

    public Long getmFlywheel() {
        return mFlywheel;
    }

    public Integer getmHandle() {
        return mHandle;
    }

    public String getmICVT() {
        return mICVT;
    }

    public float getmICVTControllerDesiredRatio() {
        return mICVTControllerDesiredRatio;
    }

    public String getmIsrRate() {
        return mIsrRate;
    }

    public String getmKingRootInstalled() {
        return mKingRootInstalled;
    }

    public String getmMessageDownQueue() {
        return mMessageDownQueue;
    }

    public String getmMessageRate() {
        return mMessageRate;
    }

    public String getmNuVinciBlocks() {
        return mNuVinciBlocks;
    }

    public String getmPowerConnected() {
        return mPowerConnected;
    }

    public Integer getmSeat() {
        return mSeat;
    }

    public String getmSoftware() {
        return mSoftware;
    }

    public Integer getmStepperEncoder() {
        return mStepperEncoder;
    }

    public String getmStepperRpm() {
        return mStepperRpm;
    }

    public String getmStrokePhase() {
        return mStrokePhase;
    }

    public String getmWorkoutInfo() {
        return mWorkoutInfo;
    }

    /**
     * Boolean getters use the is prefix, which the Firebase mapping also reads as properties.
     */
    public boolean ismCalibrated() {
        return mCalibrated;
    }

    public boolean ismCalibrationActive() {
        return mCalibrationActive;
    }

    public void setSoftwareID(String softwareID) {
        this.softwareID = softwareID;
    }

    public void setTimestampHumanReadable(String timestampHumanReadable) {
        this.timestampHumanReadable = timestampHumanReadable;
    }

    public void setmArduinoState(String mArduinoState) {
        this.mArduinoState = mArduinoState;
    }

    public void setmBranchInfo(String mBranchInfo) {
        this.mBranchInfo = mBranchInfo;
    }

    /**
     * Despite the parameter name, this sets mCFSLastUpdated and leaves the public timestamp field
     * untouched.
     */
    public void setmCFSLastUpdated(String timestamp) {
        mCFSLastUpdated = timestamp;
    }

    public void setmCalibrated(boolean mCalibrated) {
        this.mCalibrated = mCalibrated;
    }

    public void setmCalibrating(String mCalibrating) {
        this.mCalibrating = mCalibrating;
    }

    public void setmCalibrationActive(boolean mCalibrationActive) {
        this.mCalibrationActive = mCalibrationActive;
    }

    public void setmCustomerDragValue(String drag) {
        mCustomerDragValue = drag;
    }

    public void setmDecelerationWatchdogHealth(String mDecelerationWatchdogHealth) {
        this.mDecelerationWatchdogHealth = mDecelerationWatchdogHealth;
    }

    public void setmDragValue(String drag) {
        mDragValue = drag;
    }

    public void setmErgoId(String mErgoId) {
        this.mErgoId = mErgoId;
    }

    public void setmErgoType(String mErgoType) {
        this.mErgoType = mErgoType;
    }

    public void setmEstimatedICVT(float mEstimatedICVT) {
        this.mEstimatedICVT = mEstimatedICVT;
    }

    /**
     * Passing null clears the value again, as with the other boxed setters.
     */
    public void setmFlywheel(Long mFlywheel) {
        this.mFlywheel = mFlywheel;
    }

    public void setmHandle(Integer mHandle) {
        this.mHandle = mHandle;
    }

    public void setmICVT(String mICVT) {
        this.mICVT = mICVT;
    }

    public void setmICVTControllerDesiredRatio(float mICVTControllerDesiredRatio) {
        this.mICVTControllerDesiredRatio = mICVTControllerDesiredRatio;
    }

    public void setmIsrRate(String mIsrRate) {
        this.mIsrRate = mIsrRate;
    }

    public void setmKingRootInstalled(String mKingRootInstalled) {
        this.mKingRootInstalled = mKingRootInstalled;
    }

    public void setmMessageDownQueue(String mMessageDownQueue) {
        this.mMessageDownQueue = mMessageDownQueue;
    }

    public void setmMessageRate(String mMessageRate) {
        this.mMessageRate = mMessageRate;
    }

    public void setmNuVinciBlocks(String mNuVinciBlocks) {
        this.mNuVinciBlocks = mNuVinciBlocks;
    }

    public void setmPowerConnected(String mPowerConnected) {
        this.mPowerConnected = mPowerConnected;
    }

    public void setmSeat(Integer mSeat) {
        this.mSeat = mSeat;
    }

    public void setmSoftware(String mSoftware) {
        this.mSoftware = mSoftware;
    }

    public void setmStepperEncoder(Integer mStepperEncoder) {
        this.mStepperEncoder = mStepperEncoder;
    }

    public void setmStepperRpm(String mStepperRpm) {
        this.mStepperRpm = mStepperRpm;
    }

    public void setmStrokePhase(String mStrokePhase) {
        this.mStrokePhase = mStrokePhase;
    }

    public void setmWorkoutInfo(String mWorkoutInfo) {
        this.mWorkoutInfo = mWorkoutInfo;
    }
}
