/*
 * Value listener that copies the activity's pending firebaseList into taskMapFirebaseList under
 * the keys "0", "1" and so on. It then writes that map to the given reference with setValue and
 * empties both local collections. If firebaseList is null, the error is logged with Timber and
 * nothing is written. A cancelled read is logged as a warning.
 */
package de.zalnenia.frontend.activities.resistancedesign

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import de.zalnenia.model.HexArrayModel
import timber.log.Timber

class FirebaseSaveListener(
    private val activity: ResistanceNewDesignActivity,
    private val arrayResistanceDesign: DatabaseReference
) : ValueEventListener {

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        try {
            // Throwing here sends a null list straight to the catch, which skips both the write
            // and the clears.
            val size =
                activity.firebaseList?.size ?: throw NullPointerException()
            // Copy the pending data into the task map
            for (i in 0 until size) {
                // An entry already stored in the map under the same index key is overwritten.
                activity.taskMapFirebaseList[i.toString()] = HexArrayModel(
                    activity.firebaseList!![i].leftArray,
                    activity.firebaseList!![i].rightArray,
                    activity.firebaseList!![i].checkSum,
                    activity.firebaseList!![i].productFromShared
                )
            }

            // Store activity taskMapFirebaseList to firebase database
            arrayResistanceDesign.setValue(activity.taskMapFirebaseList)

            // Clear the local copies of the stored values
            activity.taskMapFirebaseList.clear()
            activity.firebaseList!!.clear()
        } catch (exception: NullPointerException) {
            Timber.e(exception)
        }
    }

    override fun onCancelled(databaseError: DatabaseError) {
        Timber.w(databaseError.toException(), " failed to update resistanceList")
    }
}
