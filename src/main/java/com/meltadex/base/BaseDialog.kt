/*
 * A dialog base that tells subclasses, through onTouchOutside(), about touches that land outside
 * the window, and then passes every touch on to Dialog's normal handling.
 */
package com.meltadex.base

import android.app.Dialog
import android.content.Context
import android.view.MotionEvent
import android.view.ViewConfiguration

/**
 * 外部可以关闭Dialog
 */
abstract class BaseDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (isOutOfBounds(context, event)) {
            onTouchOutside()
        }
        return super.onTouchEvent(event)
    }

    protected abstract fun onTouchOutside()

    private fun isOutOfBounds(context: Context, event: MotionEvent): Boolean {
        val x = event.x.toInt()
        val y = event.y.toInt()
        val slop = ViewConfiguration.get(context).scaledWindowTouchSlop
        val decorView = window!!.decorView
        // Coordinates are relative to the window. Anything past the decor bounds plus slop counts
        // as outside; with width 300 and slop 16, x = 317 is outside and x = 316 is not.
        return x < -slop || y < -slop || x > decorView.width + slop || y > decorView.height + slop
    }
}
