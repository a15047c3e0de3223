/*
 * Gives callers a dialog that covers the whole screen with nothing visible; onCreate does the
 * sizing and makes the window background transparent.
 */
package com.meltadex.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.meltadex.R

/**
 * A full-screen transparent dialog over a blank View.
 */
class EmptyDialog(context: Context) : Dialog(context, R.style.dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val localLayoutParams = window!!.attributes
        window.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        localLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        localLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = localLayoutParams
        window.setBackgroundDrawableResource(android.R.color.transparent)
    }

    /**
     * setCancelable(false) comes last, so the back key does not cancel the dialog and it must be
     * dismissed in code.
     */
    init {
        setCanceledOnTouchOutside(true)
        setContentView(View(context))
        setCancelable(false)
    }
}
