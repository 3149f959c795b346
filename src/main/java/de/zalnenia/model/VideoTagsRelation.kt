/*
 * Parcelable record linking a tag id to a video id, with optional id.
 */
package de.zalnenia.model

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class VideoTagsRelation(
    var tagId: Int? = 0,
    var videoId: Int? = 0,
    var id: Int? = null
) : Parcelable
