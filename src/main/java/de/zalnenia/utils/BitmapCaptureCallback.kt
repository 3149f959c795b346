/*
 * Receives the result of a bitmap capture: the bitmap, or failure.
 */
package de.zalnenia.utils

import android.graphics.Bitmap

interface BitmapCaptureCallback {
    fun onBitmapCaptured(bitmap: Bitmap)
    fun onBitmapCaptureFailed()
}
