/*
 * Reads device and app facts for the caller: the app's version name, brand plus model, the default
 * locale's language and the hardware address of the wlan0 interface.
 */
package com.meltadex.util

import android.content.Context
import android.os.Build
import android.util.Log

import java.net.NetworkInterface
import java.net.SocketException
import java.util.Locale

class AppManager {
    companion object {

        /**
         * Looks up this package's own PackageInfo; on any exception it prints the trace and
         * returns an empty string.
         */
        fun getVersion(context: Context): String {
            try {
                val para_manager = context.packageManager
                val pk_info = para_manager.getPackageInfo(context.packageName, 0)
                return pk_info.versionName
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return ""
        }

        fun getMODEL(): String{
            return Build.BRAND + " " + Build.MODEL
        }

        fun getLanguage(): String{
            val locale = Locale.getDefault()
            return locale.language
        }

        @Throws(SocketException::class)
        fun macAddress(): String {
            var mac = ""
            val nilist = NetworkInterface.getNetworkInterfaces()
            while (nilist.hasMoreElements()) {
                val ni = nilist.nextElement()
                val macBytes = ni.hardwareAddress
                if (macBytes != null && macBytes.size > 0) {
                    val str = StringBuilder()
                    for (b in macBytes) {
                        // Each byte becomes two uppercase hex digits and a colon, so bytes 0A and
                        // FF give "0A:FF:" before the trailing colon is dropped.
                        str.append(String.format("%02X:", b))
                    }
                    if (str.isNotEmpty()) {
                        str.deleteCharAt(str.length - 1)
                    }
                    val niMac = str.toString()
                    Log.d("mac", "interfaceName=" + ni.name + ", mac=" + niMac)
                    // only the wlan0 interface's address is returned
                    if (ni.name == "wlan0") {
                        Log.d("mac", " interfaceName =" + ni.name + ", mac=" + niMac)
                        // If several interfaces were named wlan0, the last one enumerated would
                        // win; with none, the empty start value is returned.
                        mac = niMac
                    }
                }
            }
            return mac;
        }
    }
}
