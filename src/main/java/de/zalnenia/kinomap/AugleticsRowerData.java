package de.zalnenia.kinomap;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * Object containing all supported data as specified by the ergo platform.
 */
public class AugleticsRowerData implements Parcelable {
    //Rate in SPM
    float strokeRate;
    //Total strokes for workout
    int strokeCount;
    //Total distance cover in meters for workout
    float totalDistance;
    //Current power in Watt
    float currentPower;
    //Current pace in seconds per 500m. Set to -1, if not available.
    float pace;
    //Average power in Watt for workout
    float averagePower;
    //Current resistance level presented from augletics platform
    int currentResistanceLevel;
    //Flag indicating whether a heartrate monitor is present, then read heart rate is valid.
    boolean hasHeartrateMonitor;
    //Heartbeat per minute in BPM. Only valid, if hasHeartrateMonitor flag is true. Otherwise -1.
    int heartRate;
    //Elapsed workout time in seconds
    long elapsedTime;
    //Flag indicating if a remaining time is present.
    boolean hasRemainingTime;
    //Total remaining time in seconds. Only valid if hasRemainingTime is true. Otherwise -1
    long remainingTime;
    //Time in millis
    long timestamp;

    public AugleticsRowerData() {
    }

    protected AugleticsRowerData(Parcel in) {
        // Read order must match writeToParcel field for field, or every later value is read from
        // the wrong bytes.
        strokeRate = in.readFloat();
        strokeCount = in.readInt();
        totalDistance = in.readFloat();
        currentPower = in.readFloat();
        // A leading byte of 0 means the value was omitted and is restored as -1. Example: a pace
        // of 95.5 is sent as byte 1 followed by the float, and a pace of -1 is sent as byte 0
        // alone.
        pace = in.readByte() == 0 ? -1 : in.readFloat();
        averagePower = in.readFloat();
        currentResistanceLevel = in.readInt();
        hasHeartrateMonitor = in.readByte() != 0;
        // heartRate's presence byte depends only on its sign, not on hasHeartrateMonitor, which is
        // stored separately.
        heartRate = in.readByte() == 0 ? -1 : in.readInt();
        elapsedTime = in.readLong();
        hasRemainingTime = in.readByte() != 0;
        remainingTime = in.readByte() == 0 ? -1 : in.readLong();
        timestamp = in.readLong();
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<AugleticsRowerData> CREATOR = new Creator<AugleticsRowerData>() {
        @Override
        public AugleticsRowerData createFromParcel(Parcel in) {
            return new AugleticsRowerData(in);
        }

        @Override
        public AugleticsRowerData[] newArray(int size) {
            return new AugleticsRowerData[size];
        }
    };

    @Override
    public String toString() {
        return "AugleticsRowerData{" +
                "timestamp=" + timestamp +
                ", strokeRate=" + strokeRate +
                ", strokeCount=" + strokeCount +
                ", totalDistance=" + totalDistance +
                ", currentPower=" + currentPower +
                ", pace=" + pace +
                ", averagePower=" + averagePower +
                ", currentResistanceLevel=" + currentResistanceLevel +
                ", hasHeartrateMonitor=" + hasHeartrateMonitor +
                ", heartRate=" + heartRate +
                ", elapsedTime=" + elapsedTime +
                ", hasRemainingTime=" + hasRemainingTime +
                ", remainingTime=" + remainingTime +
                '}';
    }

    //Helper method for all consumers to serialize this object as JSON.
    //This helps really fast creating of JSON objects that can be send in platform independent way.
    public String asJSON() {
        // Gson uses the field names as JSON keys, so renaming a field changes the JSON output.
        final Gson gson = new Gson();
        return gson.toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeFloat(strokeRate);
        parcel.writeInt(strokeCount);
        parcel.writeFloat(totalDistance);
        parcel.writeFloat(currentPower);
        // Any negative pace, not just -1, is written as absent and reads back as -1.
        if (pace < 0) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeFloat(pace);
        }
        parcel.writeFloat(averagePower);
        parcel.writeInt(currentResistanceLevel);
        parcel.writeByte((byte) (hasHeartrateMonitor ? 1 : 0));
        if (heartRate < 0) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(heartRate);
        }

        parcel.writeLong(elapsedTime);
        parcel.writeByte((byte) (hasRemainingTime ? 1 : 0));
        // Same presence-byte scheme: a negative remainingTime is omitted regardless of
        // hasRemainingTime.
        if (remainingTime < 0) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeLong(remainingTime);
        }
        parcel.writeLong(timestamp);
    }
}
