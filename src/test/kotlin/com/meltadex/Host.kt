package com.meltadex

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Starts the app the way the launcher does and follows the activities it starts, under Robolectric. */
object Host {
    /** Starts the manifest's launcher entry whose class name ends with [name]: the entry screen, or MainActivity. */
    fun launch(name: String = "WelcomeActivity"): Activity {
        val app = RuntimeEnvironment.getApplication()
        val query = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(query, 0).first { it.activityInfo.name.endsWith(".$name") }.activityInfo
        return follow(start(Intent(query).setClassName(app, info.name)))
    }

    fun start(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        idle()
        return activity
    }

    /** Starts each activity that [from] started, while it has one, and returns the last. */
    fun follow(from: Activity): Activity {
        var current = from
        while (true) {
            val next = shadowOf(current).nextStartedActivity ?: return current
            current = start(next)
        }
    }

    /** Runs the main looper's due tasks and the next frames, so that lists lay out their rows. */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /** The texts of the shown text views under [root], in drawing order. */
    fun texts(root: View): List<String> {
        if (root.visibility != View.VISIBLE) return emptyList()
        val own = if (root is TextView && root.text.isNotEmpty()) listOf(root.text.toString()) else emptyList()
        if (root !is ViewGroup) return own
        return own + (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
    }

    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    /** [root] and every view under it. */
    fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    /** Pauses and resumes [activity], as when an activity it started has finished. */
    fun resume(activity: Activity) {
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        instrumentation.runOnMainSync { instrumentation.callActivityOnPause(activity); instrumentation.callActivityOnResume(activity) }
        idle()
    }
}
