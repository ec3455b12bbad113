/*
 * Launches before ticking, so the clocks have already drawn on the main thread when the window is
 * copied into a bitmap.
 */
package com.prilavex.nightclock

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command: Robolectric creates the Application from the manifest, the launcher
 * activity starts as a launcher starts it, the clocks tick a few seconds, and the screen is saved
 * as a PNG whose path is printed.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val activity = TestSupport.launch().get()
        // The seconds system property sets how many ticks pass, three when it is unset.
        TestSupport.tick((System.getProperty("seconds") ?: "3").toInt())
        val screen = activity.window.decorView
        // Sized from the decor view, which setup() has already laid out.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // The screenshot property picks the path, and mkdirs below creates any missing folders.
        val file = File(System.getProperty("screenshot") ?: "target/screenshot.png").absoluteFile
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $file")
    }
}
