/*
 * Carries one heart rate measurement, with its optional contact flag, energy value, RR intervals
 * and source device, as a Parcelable so it can travel as an Intent extra. writeToParcel writes the
 * fields in a fixed order, and the Parcel constructor reads them back in that same order. CREATOR
 * lets Android rebuild instances through that constructor.
 */
package de.zalnenia.backend.hardware.heartrate.ble;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable heart rate record.
 */

public class HRRecordReceiveEvent implements Parcelable {
    public BluetoothDevice device;
    public int heartRate;
    public Boolean contactDetected;
    public Integer energyExpanded;
    public List<Integer> rrIntervals;

    /**
     * Sets only heartRate; device, the boxed fields and rrIntervals stay null.
     */
    public HRRecordReceiveEvent(int heartRate) {
        this.heartRate = heartRate;
    }

    public HRRecordReceiveEvent(BluetoothDevice device,
                                int heartRate,
                                Boolean contactDetected,
                                Integer energyExpanded,
                                List<Integer> rrIntervals) {
        this.device = device;
        this.heartRate = heartRate;
        this.contactDetected = contactDetected;
        this.energyExpanded = energyExpanded;
        this.rrIntervals = rrIntervals;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor, so a new field
        // has to go at the same position in both.
        dest.writeParcelable(this.device, flags);
        dest.writeInt(this.heartRate);
        // writeValue is used for the boxed fields so that a null value survives the round trip.
        dest.writeValue(this.contactDetected);
        dest.writeValue(this.energyExpanded);
        dest.writeList(this.rrIntervals);
    }

    protected HRRecordReceiveEvent(Parcel in) {
        this.device = in.readParcelable(BluetoothDevice.class.getClassLoader());
        this.heartRate = in.readInt();
        this.contactDetected = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.energyExpanded = (Integer) in.readValue(Integer.class.getClassLoader());
        // readList fills an existing list instead of returning one, so an empty list is created
        // first.
        this.rrIntervals = new ArrayList();
        in.readList(this.rrIntervals, Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<HRRecordReceiveEvent> CREATOR = new Parcelable.Creator<HRRecordReceiveEvent>() {
        @Override
        public HRRecordReceiveEvent createFromParcel(Parcel source) {
            return new HRRecordReceiveEvent(source);
        }

        @Override
        public HRRecordReceiveEvent[] newArray(int size) {
            return new HRRecordReceiveEvent[size];
        }
    };
}
