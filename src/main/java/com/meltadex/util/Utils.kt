package com.meltadex.util

import android.content.Context

/**
 * Small view helpers.
 */
class Utils {
    companion object {

        /** Converts dp to whole pixels for the screen density, rounding to the nearest pixel. */
        fun dipTopx(context: Context, dpValue: Float): Int {
            val scale = context.resources.displayMetrics.density
            return (dpValue * scale + 0.5f).toInt()
        }
    }
}
