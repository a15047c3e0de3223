/*
 * Holds a process-wide list of activities that callers register and unregister, so that
 * removeAllActivity can finish each one and then empty the list.
 */
package com.meltadex.util

import android.app.Activity

class ActivityManager {
    companion object {
        var activitys = ArrayList<Activity>()
        fun addActivity(activity: Activity) {
            activitys.add(activity)
        }
        fun removeActivity(activity: Activity) {
            activitys.remove(activity)
        }
        fun removeAllActivity() {
            activitys.forEach({ activity ->
                activity.finish()
            })
            activitys.clear()
        }
    }
}
