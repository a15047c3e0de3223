/*
 * Shows banners at the top of an activity for warnings, successes and errors through the Sneaker
 * library. Each banner lasts 2000 ms, with a localized title, the given message and an icon, all
 * tinted white.
 */
package com.meltadex.base

import android.app.Activity

import com.meltadex.R
import com.irozon.sneaker.Sneaker

class SneakerUtil {
    companion object {
        /**
         * Uses a dark orange background and the error icon.
         */
        fun SneakerWarn(activity: Activity,message:String){
            Sneaker.with(activity)
                .setDuration(2000)
                .setTitle(activity.resources.getString(R.string.warn), R.color.white)
                .setMessage(message, R.color.white)
                .setIcon(R.drawable.ic_error, R.color.white, false)
                .sneak(R.color.darkOrange)
        }

        /**
         * Uses the library's built-in success styling instead of a custom background color.
         */
        fun SneakerSuccess(activity: Activity,message:String){
            Sneaker.with(activity)
                .setDuration(2000)
                .setTitle(activity.resources.getString(R.string.success), R.color.white)
                .setMessage(message, R.color.white)
                .setIcon(R.drawable.ic_success, R.color.white, false)
                .sneakSuccess()
        }
        /**
         * Same as SneakerWarn but with a red background and the error title.
         */
        fun SneakerError(activity: Activity,message:String){
            Sneaker.with(activity)
                .setDuration(2000)
                .setTitle(activity.resources.getString(R.string.error), R.color.white)
                .setMessage(message, R.color.white)
                .setIcon(R.drawable.ic_error, R.color.white,false)
                .sneak(R.color.accountRed)
        }
    }
}
