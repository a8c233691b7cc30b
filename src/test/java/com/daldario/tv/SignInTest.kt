/*
 * Robolectric tests that run the app against the stub provider server and check the text it shows
 * and the username it keeps in prefs. Whatever the app should find at start, a session from
 * signIn() or preferences written with commit(), is set before launch() so that the launch reads
 * it. After that, steps act only on what is on screen, through type, click and has.
 */
package com.daldario.tv

import android.content.Intent
import com.daldario.tv.logging.AppLog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SignInTest : AppDriver() {
    /**
     * Fills both fields and presses Entrar; the failure test also passes its empty and wrong
     * passwords through it.
     */
    private fun login(user: String, pass: String) {
        type("Usuario", user)
        type("Contraseña", pass)
        click("Entrar")
    }

    @Test
    fun savedSessionOpensHomeWithCategoriesLoaded() {
        signIn()
        launch()
        assertFalse(has("Entrar"))
        assertShown("Inicio", "Noticias 24")
        click("En vivo")
        assertShown("Noticias", "Deportes", "Canal Informativo")
    }

    @Test
    fun eachUserSignsInAndTheSessionIsSaved() {
        launch()
        login("ana", "clave-ana")
        assertShown("Inicio", "Noticias 24")
        assertEquals("ana", prefs.getString("username", null))
        click("Omitir")
        click("Salir")
        login("beto", "clave-beto")
        assertShown("Inicio")
        assertEquals("beto", prefs.getString("username", null))
    }

    @Test
    fun activationCodeSignsInAsItsUser() {
        launch()
        // The stub server's catalog maps this code to beto, so the saved username is beto, not the
        // code.
        type("Código", "ACT-2468")
        click("Activar")
        assertShown("Inicio")
        assertEquals("beto", prefs.getString("username", null))
    }

    @Test
    fun failedSignInsExplainInSpanishAndOkClearsTheMessage() {
        launch()
        login("ana", "")
        assertShown("Completa usuario y contraseña.")
        click("OK")
        assertFalse(has("Completa usuario y contraseña."))
        login("ana", "mala")
        assertShown("Usuario o contraseña incorrectos.")
        click("OK")
        type("Código", "NO-EXISTE")
        click("Activar")
        assertShown("Código de activación no válido.")
        click("OK")
        // With the server closed the next sign-in cannot connect, so the error shows while the
        // Entrar button stays.
        server.close()
        login("ana", "clave-ana")
        assertShown("No se pudo conectar con el servidor.", "Entrar")
    }

    @Test
    fun logoutForgetsTheSessionButKeepsPreferences() {
        signIn()
        prefs.edit().putString("live_engine", "VLC").putString("parental_pin", "1234").commit()
        launch()
        click("Salir")
        assertShown("Entrar")
        // Ends the activity fully, so the second launch proves that logout was stored and not just
        // shown.
        controller.pause().stop().destroy()
        launch()
        assertShown("Entrar")
        assertEquals(null, prefs.getString("username", null))
        assertEquals("VLC", prefs.getString("live_engine", null))
        assertEquals("1234", prefs.getString("parental_pin", null))
    }

    @Test
    fun newerVersionPromptsAndUpdateOpensTheInstaller() {
        launch()
        assertShown("Nueva versión 1.1", "Mejoras en la guía.")
        click("Actualizar")
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://streamhub.example/AndroidApp/daldario-tv-1.1.apk", started.dataString)
        click("Más tarde")
        assertFalse(has("Nueva versión 1.1"))
    }

    @Test
    fun warningLinesReachTheBackendLog() {
        launch()
        AppLog.w("DaldaRio-Test", "señal perdida")
        AppLog.i("DaldaRio-Test", "solo local")
        // The warning is sent in the background, so this waits up to 100 × 20 ms, about 2 s, for
        // the first line to arrive.
        repeat(100) { if (server.logLines.isEmpty()) Thread.sleep(20) }
        assertTrue(server.logLines.toString(), server.logLines.contains("W/DaldaRio-Test: señal perdida"))
        // The test requires info lines to stay local, so only the warning may reach the server.
        assertFalse(server.logLines.any { "solo local" in it })
    }
}
