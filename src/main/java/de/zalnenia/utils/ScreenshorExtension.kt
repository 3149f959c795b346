package de.zalnenia.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.view.Surface
import android.view.SurfaceView
import android.view.View

/**
 * Drawing the root view leaves the SurfaceView area empty, since a SurfaceView renders to its own
 * surface, so PixelCopy fetches those pixels and they are layered on top. The callback always runs
 * on the main thread.
 */
fun captureFullScreen(
    rootView: View,
    surfaceView: SurfaceView,
    callback: BitmapCaptureCallback
) {
    // Capture parent view using draw()
    val parentBitmap = captureParentView(rootView)
    // Create a Bitmap for SurfaceView
    val surfaceBitmap = Bitmap.createBitmap(
        surfaceView.width,
        surfaceView.height,
        Bitmap.Config.ARGB_8888
    )
    // Get the Surface object of SurfaceView
    val surface = surfaceView.holder.surface

    // PixelCopy exists from API 24 (N) onward; older devices get an immediate failure and no
    // bitmap.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        val handler = Handler(Looper.getMainLooper())
        PixelCopy.request(
            surface,
            surfaceBitmap,
            { result ->
                if (result == PixelCopy.SUCCESS) {
                    // Merge the two Bitmaps
                    val mergedBitmap = mergeBitmaps(parentBitmap, surfaceBitmap, surfaceView, rootView)
                    callback.onBitmapCaptured(mergedBitmap)
                } else {
                    callback.onBitmapCaptureFailed()
                }
            },
            handler
        )
    } else {
        callback.onBitmapCaptureFailed()
    }
}

/**
 * The output has the parent bitmap's size, so surface pixels beyond it are clipped. A null
 * surfaceBitmap throws at the draw below.
 */
fun mergeBitmaps(
    parentBitmap: Bitmap,
    surfaceBitmap: Bitmap?,
    surfaceView: View,
    referenceView: View
): Bitmap {
    // Create a new Bitmap with the same size as the parent view
    val mergedBitmap = Bitmap.createBitmap(
        parentBitmap.width,
        parentBitmap.height,
        Bitmap.Config.ARGB_8888
    )
    val canvas = Canvas(mergedBitmap)
    // Draw the parent view Bitmap
    canvas.drawBitmap(parentBitmap, 0f, 0f, null)
    // Calculate the position of the SurfaceView relative to the reference view
    val surfaceLocation = IntArray(2)
    surfaceView.getLocationOnScreen(surfaceLocation)
    val parentLocation = IntArray(2)
    referenceView.getLocationOnScreen(parentLocation)
    // The offset is taken against referenceView. For example, a surface at
    // screen y=300 in a reference view at y=100 gives offsetY 200.
    val offsetX = surfaceLocation[0] - parentLocation[0]
    val offsetY = surfaceLocation[1] - parentLocation[1]
    // Draw the SurfaceView Bitmap at the correct position
    canvas.drawBitmap(surfaceBitmap!!, offsetX.toFloat(), offsetY.toFloat(), null)
    return mergedBitmap
}

/**
 * Bitmap.createBitmap throws for a zero width or height, so call this only after rootView has been
 * laid out.
 */
fun captureParentView(rootView: View): Bitmap {
    val parentBitmap = Bitmap.createBitmap(
        rootView.width,
        rootView.height,
        Bitmap.Config.ARGB_8888
    )
    val canvas = Canvas(parentBitmap)
    rootView.draw(canvas)
    return parentBitmap
}

/**
 * On success the callback receives the same bitmap that PixelCopy filled, on the main thread.
 */
fun captureBitmap(surfaceView: SurfaceView, callback: BitmapCaptureCallback) {
    val bitmap = Bitmap.createBitmap(surfaceView.width, surfaceView.height, Bitmap.Config.ARGB_8888)
    val surface = surfaceView.holder.surface
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        val handler = Handler(Looper.getMainLooper())
        PixelCopy.request(
            surface, bitmap, { result ->
                if (result == PixelCopy.SUCCESS) {
                    callback.onBitmapCaptured(bitmap)
                } else {
                    callback.onBitmapCaptureFailed()
                }
            }, handler
        )
    } else {
        callback.onBitmapCaptureFailed()
    }
}
