/*
 * Provides the window parameters for each overlay element. Every element is an application overlay
 * with a translucent pixel format, built through one builder. Elements differ in width, height and
 * gravity, and in whether FLAG_KEEP_SCREEN_ON is added to FLAG_NOT_FOCUSABLE.
 * createIntervalLayoutParams and createMenuLayoutParams set no gravity, so they take whatever
 * gravity the previous call left, or none if they run first.
 */
package de.zalnenia.serviceViews

import android.graphics.PixelFormat
import android.view.Gravity
import android.view.WindowManager

object WindowManagerLayoutParamsFactory {
    // Shared builder: a gravity set by one call stays for later calls that don't set their own
    private val builder: WindowManagerLayoutParamsBuilder = WindowManagerLayoutParamsBuilder()

    /**
     * Both constants hold the same flag. The elements that also keep the screen on combine
     * INTERVAL_FLAGS with FLAG_KEEP_SCREEN_ON.
     */
    private const val DEFAULT_FLAGS = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
    private const val INTERVAL_FLAGS = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE

    /**
     * Fixed width of 1000 pixels, at the top. The window keeps the screen on and does not take key
     * input focus.
     */
    fun createExpandLayoutParams(): WindowManager.LayoutParams {
        return builder.setGravity(Gravity.TOP).createLayoutParams(
            1000
            , WindowManager.LayoutParams.WRAP_CONTENT
            , WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            , WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            , PixelFormat.TRANSLUCENT
        )
    }

    /**
     * Same as createExpandLayoutParams, but the width wraps the content instead of the fixed 1000.
     */
    fun createExpandLayoutParamsAgain(): WindowManager.LayoutParams {
        return builder.setGravity(Gravity.TOP).createLayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT
            , WindowManager.LayoutParams.WRAP_CONTENT
            , WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            , WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            , PixelFormat.TRANSLUCENT
        )
    }


    /**
     * Full screen and not focusable. Because no gravity is set here, a call after
     * createBottomLayoutParams carries Gravity.BOTTOM.
     */
    fun createIntervalLayoutParams(): WindowManager.LayoutParams {
        return builder.createLayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT
            , WindowManager.LayoutParams.MATCH_PARENT
            , WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            , INTERVAL_FLAGS
            , PixelFormat.TRANSLUCENT
        )
    }


    /**
     * Same values as createIntervalLayoutParams, including the inherited gravity.
     */
    fun createMenuLayoutParams(): WindowManager.LayoutParams {
        return builder.createLayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT
            , WindowManager.LayoutParams.MATCH_PARENT
            , WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            , INTERVAL_FLAGS
            , PixelFormat.TRANSLUCENT
        )
    }

    /**
     * Full width with wrapping height, pinned to the top, without the keep-screen-on flag.
     */
    fun createTopLayoutParams(): WindowManager.LayoutParams {
        return builder.setGravity(Gravity.TOP
        ).createLayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT
            , WindowManager.LayoutParams.WRAP_CONTENT
            , WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            , INTERVAL_FLAGS
            , PixelFormat.TRANSLUCENT
        )
    }

    /**
     * Full-width bar at the bottom that also keeps the screen on.
     */
    fun createBottomLayoutParams(): WindowManager.LayoutParams {
        return builder.setGravity(Gravity.BOTTOM)
            .createLayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT
            , WindowManager.LayoutParams.WRAP_CONTENT
            , WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            , INTERVAL_FLAGS or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            , PixelFormat.TRANSLUCENT
        )
    }

    /**
     * Same placement as the bottom bar, but without FLAG_KEEP_SCREEN_ON.
     */
    fun createToastLayoutParams(): WindowManager.LayoutParams {
        return builder.setGravity(Gravity.BOTTOM)
            .createLayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT
            , WindowManager.LayoutParams.WRAP_CONTENT
            , WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            , DEFAULT_FLAGS
            , PixelFormat.TRANSLUCENT
        )
    }

    /**
     * Wraps its content in the bottom end corner, which is the right side in left-to-right
     * layouts, and keeps the screen on.
     */
    fun createKinomapLayoutParams(): WindowManager.LayoutParams {
        return builder.setGravity(Gravity.BOTTOM or Gravity.END).createLayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT
            , WindowManager.LayoutParams.WRAP_CONTENT
            , WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            , INTERVAL_FLAGS or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            , PixelFormat.TRANSLUCENT
        )
    }

    /**
     * Bottom start corner, wrapping content, without keeping the screen on.
     */
    fun createKinomaBackBtnpLayoutParams(): WindowManager.LayoutParams {
        return builder.setGravity(Gravity.BOTTOM or Gravity.START).createLayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT
            , WindowManager.LayoutParams.WRAP_CONTENT
            , WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            , DEFAULT_FLAGS
            , PixelFormat.TRANSLUCENT
        )
    }

    /**
     * Same values as createToastLayoutParams: full width at the bottom and not focusable.
     */
    fun createLeaveEntertainmentLayoutParams(): WindowManager.LayoutParams {
        return builder.setGravity(Gravity.BOTTOM).createLayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT
            , WindowManager.LayoutParams.WRAP_CONTENT
            , WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            , DEFAULT_FLAGS
            , PixelFormat.TRANSLUCENT
        )
    }

}
