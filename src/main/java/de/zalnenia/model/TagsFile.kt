/*
 * Wraps one nullable tags string as a Parcelable, with @Parcelize generating its parcel code.
 */
package de.zalnenia.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class TagsFile(
    var tags: String? = null
) : Parcelable
