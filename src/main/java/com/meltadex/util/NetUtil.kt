package com.meltadex.util

import android.content.Context
import android.net.ConnectivityManager

/**
 * Reports what kind of network, if any, the device is connected through.
 */
class NetUtil {

    enum class NetWorkState {
        NONE, WIFI, MOBILE, OTHER
    }

    companion object {

        /** NONE when there is no context, no active network or it is not connected. */
        @Suppress("DEPRECATION")
        fun getConnectState(context: Context?): NetWorkState {
            if (context == null) {
                return NetWorkState.NONE
            }
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                ?: return NetWorkState.NONE
            val info = manager.activeNetworkInfo
            if (info == null || !info.isConnected) {
                return NetWorkState.NONE
            }
            return when (info.type) {
                ConnectivityManager.TYPE_WIFI -> NetWorkState.WIFI
                ConnectivityManager.TYPE_MOBILE -> NetWorkState.MOBILE
                else -> NetWorkState.OTHER
            }
        }
    }
}
