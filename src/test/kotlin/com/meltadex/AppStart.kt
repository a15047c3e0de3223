package com.meltadex

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start, with Robolectric as its host: `mvn -B test -Dtest=AppStart [-Dstart=MainActivity]`.
 * It launches the launcher entry, lets the main looper settle, prints the activity it landed on and
 * the texts on its screen, and writes that screen to target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        // The launcher's entry seeds the first-run data, so a picked entry starts after it.
        var activity = Host.launch()
        val picked = System.getProperty("start")?.ifEmpty { null }
        if (picked != null) activity = Host.launch(picked)
        Host.idle()
        println("Landed on: " + activity.javaClass.name)
        Host.texts(activity).forEach { println("  " + it) }
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val png = File("target/start.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: " + png.absolutePath)
    }
}
