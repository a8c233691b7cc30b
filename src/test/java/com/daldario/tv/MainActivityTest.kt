/*
 * Launches without signing in, checks the login screen's fields and actions, then draws the window
 * into a bitmap and saves it as a PNG; native graphics mode is what makes the drawing produce real
 * pixels.
 */
package com.daldario.tv

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest : AppDriver() {
    @Test
    fun startsOnTheLoginScreenAndSavesAScreenshot() {
        launch()
        assertShown("Usuario", "Contraseña", "Entrar", "Código", "Activar")

        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // mkdirs lets the write succeed on a clean build.
        File("target/screenshots").mkdirs()
        File("target/screenshots/first-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
