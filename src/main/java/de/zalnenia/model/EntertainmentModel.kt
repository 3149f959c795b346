/*
 * Plain mutable description of one entertainment app entry.
 */
package de.zalnenia.model

class EntertainmentModel(
        var heading: String,
        var description: String,
        var icon: Int,
        var packageName: String,
        var updatedApk: Boolean,
        var checkAppInstall: Boolean
)
