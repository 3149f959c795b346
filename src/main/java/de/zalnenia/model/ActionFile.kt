/*
 * Parcelable holder of four nullable strings. writeToParcel and createFromParcel must use the same
 * field order: data, type, unit, value.
 */
package de.zalnenia.model

import android.os.Parcel
import android.os.Parcelable

data class ActionFile(
    var data: String? = null,
    var type: String? = null,
    var unit: String? = null,
    var value: String? = null
) :
    Parcelable {

    /**
     * Order here must match the constructor arguments in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.data)
        parcel.writeString(this.type)
        parcel.writeString(this.unit)
        parcel.writeString(this.value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ActionFile> {
        override fun createFromParcel(parcel: Parcel): ActionFile {
            // Kotlin evaluates arguments left to right, so the reads follow the write order.
            return ActionFile(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<ActionFile?> {
            return arrayOfNulls(size)
        }
    }

}
