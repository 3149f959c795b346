/*
 * Parcelable coach-name entry. Each nullable Boolean or Int is written as a presence flag followed
 * by the value.
 */
package de.zalnenia.model

import android.os.Parcel
import android.os.Parcelable

data class CoachNameModel(
    var coach: String? = "",
    var selection: Boolean? = false,
    var id: Int? = null
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.coach)
        // Null writes a single 0. Otherwise 1 is written, then the value: selection true becomes
        // 1,1 and false becomes 1,0.
        if(this.selection==null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(if(selection == true)1 else 0)
        }
        if(this.id==null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(id!!)
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CoachNameModel> {
        override fun createFromParcel(parcel: Parcel): CoachNameModel {
            return CoachNameModel(
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                if (parcel.readInt() != 0) parcel.readInt() else null
            )
        }

        override fun newArray(size: Int): Array<CoachNameModel?> {
            return arrayOfNulls(size)
        }
    }

}
