/*
 * Builds WindowManager.LayoutParams from size, type, flags and format, and applies a gravity only
 * after setGravity has been called.
 */
package de.zalnenia.serviceViews

import android.view.WindowManager

class WindowManagerLayoutParamsBuilder {

    /**
     * Null until set and never reset, so one gravity stays for every later createLayoutParams
     * call.
     */
    private var gravity:Int? = null

    fun setGravity(gravity:Int):WindowManagerLayoutParamsBuilder{
        this.gravity = gravity
        return this
    }
    fun createLayoutParams(width:Int, height:Int, type:Int, flags:Int, format:Int):WindowManager.LayoutParams{
        val layoutParams =  WindowManager.LayoutParams(
            width
            , height
            , type
            , flags
            , format
        )
        gravity?.let {
            layoutParams.gravity = it
        }
        return layoutParams
    }


}
