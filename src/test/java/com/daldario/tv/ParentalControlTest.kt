/*
 * The parental control flow: creating the four-digit PIN, the manager that blocks categories per
 * section, locking and unlocking, how blocked categories and their content wait for the PIN, and
 * the first-login setup offer. The PIN is kept under parental_pin, and blocked categories are kept
 * as string sets of category ids under blocked_<section>, so tests can preload that state before
 * launch and read it back afterwards.
 */
package com.daldario.tv

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import com.daldario.tv.launcher.LauncherContracts
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ParentalControlTest : AppDriver() {
    /**
     * Types the value into the PIN field and confirms.
     */
    private fun pin(value: String) {
        type("PIN", value)
        click("Aceptar")
    }

    /** Flips the switch in the manager row of that category. */
    private fun toggle(category: String) {
        val label = node(category)
        // Among the label's siblings that have a toggle state, picks the one whose vertical centre
        // is closest to the label's, which is the switch on the same row.
        label.parent!!.children.filter { SemanticsProperties.ToggleableState in it.config }
            .minBy { abs(it.boundsInRoot.center.y - label.boundsInRoot.center.y) }
            .config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    private fun lockedWithBlockedCategories() {
        signIn()
        // PIN 1234, with live category 2 and movie category 30 blocked; the manager test shows 30
        // is Terror.
        prefs.edit().putString("parental_pin", "1234")
            .putStringSet("blocked_LIVE", setOf("2")).putStringSet("blocked_MOVIES", setOf("30")).commit()
    }

    @Test
    fun firstPinNeedsFourDigitsThenOpensTheManager() {
        signIn()
        launch()
        click("Control parental")
        assertShown("Crea un PIN de 4 dígitos")
        pin("12a4")
        assertShown("El PIN debe tener 4 dígitos.")
        pin("123")
        // A letter and three digits are both refused with the same message.
        assertShown("El PIN debe tener 4 dígitos.")
        click("Cancelar")
        // Cancelling clears the prompt in the view model.
        assertNull(activity.viewModel.parentalPrompt)
        click("Control parental")
        pin("1234")
        // The first valid PIN is stored and the manager opens on the live section.
        assertEquals("1234", prefs.getString("parental_pin", null))
        assertShown("• En vivo", "Noticias", "Deportes")
    }

    @Test
    fun managerSwitchesSectionsAndBlocksCategoriesAcrossRestarts() {
        signIn()
        prefs.edit().putString("parental_pin", "1234").commit()
        launch()
        click("Control parental")
        pin("1234")
        click("Películas")
        assertShown("• Películas", "Terror")
        toggle("Terror")
        toggle("Acción")
        toggle("Acción")
        // Toggling Acción twice leaves it unblocked, so only Terror's id 30 remains.
        assertEquals(setOf("30"), prefs.getStringSet("blocked_MOVIES", null))
        click("Cerrar")
        assertFalse(activity.viewModel.parentalManagerOpen)
        controller.pause().stop().destroy()
        launch()
        click("Películas")
        // After a full teardown and relaunch, the block still shows.
        assertShown("Terror · Bloqueada", "Acción")
    }

    @Test
    fun lockAsksForThePinAgainAndRefusesAWrongOne() {
        signIn()
        launch()
        click("Control parental")
        pin("1234")
        click("Cerrar")
        click("Bloquear")
        // Locking hides the Bloquear button.
        assertFalse(has("Bloquear"))
        click("Control parental")
        assertShown("Ingresa el PIN")
        pin("0000")
        // A wrong PIN is refused and the prompt stays open.
        assertShown("PIN incorrecto.")
        pin("1234")
        assertTrue(activity.viewModel.parentalManagerOpen)
    }

    @Test
    fun lockedBlockedCategoriesAndTheirContentWaitForThePin() {
        lockedWithBlockedCategories()
        launch(
            Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
                .setAction(LauncherContracts.ACTION_OPEN_HOME_RECOMMENDATION)
                .putExtra(LauncherContracts.EXTRA_CONTENT_TYPE, LauncherContracts.TYPE_MOVIE)
                .putExtra(LauncherContracts.EXTRA_CONTENT_ID, "5004")
        )
        // A launcher intent for a movie in a blocked category asks for the PIN before playing.
        assertShown("Ingresa el PIN")
        assertNull(activity.viewModel.playerRequest)
        click("Cancelar")
        click("En vivo")
        type("Buscar", "tenis")
        // Search does not reveal channels from a blocked category.
        assertFalse(has("Tenis Club"))
        type("Buscar", "")
        click("Deportes · Bloqueada")
        assertFalse(has("Fútbol Total"))
        pin("1234")
        // The right PIN unlocks the category and its channels appear.
        assertShown("Fútbol Total")
        click("Bloquear")
        click("Películas")
        type("Buscar", "casa")
        // Bloquear locks again, so the movie search hides La Casa Oscura from the blocked Terror
        // category.
        assertFalse(has("La Casa Oscura"))
    }

    @Test
    fun firstLoginOffersSetupOrSkipsItForGood() {
        launch()
        type("Usuario", "ana")
        type("Contraseña", "clave-ana")
        click("Entrar")
        click("Configurar")
        // Configurar opens PIN creation right after the first login.
        assertShown("Crea un PIN de 4 dígitos")
        click("Cancelar")
        click("Salir")
        type("Usuario", "ana")
        type("Contraseña", "clave-ana")
        click("Entrar")
        click("Omitir")
        // Omitir stores the skip, so the offer is not shown at the next login.
        assertTrue(prefs.getBoolean("parental_setup_skipped", false))
        click("Salir")
        type("Usuario", "ana")
        type("Contraseña", "clave-ana")
        click("Entrar")
        // The third login goes straight in, without the offer.
        assertFalse(has("Omitir"))
    }
}
