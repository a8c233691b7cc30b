/*
 * Full-screen live playback: the choice between ExoPlayer and libVLC, source fallback from .m3u8
 * to .ts, the overlay, the channel sheet and d-pad zapping, the short EPG guide, the
 * connection-limit and missing-stream notices, saved player settings, and pause and picture in
 * picture. Streams are checked in the stub server's request log under the /live/ana/clave-ana/
 * prefix that the signed-in credentials produce. The engine on screen is read from the view tree,
 * since the VLC layout is a plain view outside Compose semantics.
 */
package com.daldario.tv

import android.view.KeyEvent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.media3.ui.PlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import org.videolan.libvlc.util.VLCVideoLayout

@RunWith(RobolectricTestRunner::class)
class LivePlaybackTest : AppDriver() {
    private val vm get() = activity.viewModel

    /**
     * Goes to En vivo, picks the category when one is given, then opens the channel by its name.
     */
    private fun openChannel(name: String, category: String? = null) {
        click("En vivo")
        category?.let { click(it) }
        click(name)
    }

    /**
     * The trailing dot keeps id 101 from also matching ids such as 1010.
     */
    private fun streams(id: String) = server.requests.filter { it.startsWith("/live/ana/clave-ana/$id.") }

    private fun onVlc() = views(activity.window.decorView).any { it is VLCVideoLayout }

    private fun toggleOverlay() {
        // The full-screen tap target is the first enabled clickable at least as tall as the
        // window.
        val screen = nodes().first { SemanticsActions.OnClick in it.config && SemanticsProperties.Disabled !in it.config && it.boundsInRoot.height >= activity.window.decorView.height }
        screen.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    @Test
    fun channelPlaysOnExoWithBadgeGuideProgressAndOverlayToggle() {
        signIn()
        launch()
        click("Más tarde")
        openChannel("Noticias 24")
        settle(100)
        assertShown("Noticias 24", "EN VIVO", "Ahora: Informativo Matinal")
        // The .m3u8 candidate holds no playlist, so the player moves to the .ts one.
        assertEquals(listOf("/live/ana/clave-ana/101.m3u8", "/live/ana/clave-ana/101.ts"), streams("101").distinct())
        // With no saved preference, the engine stays ExoPlayer.
        assertFalse(onVlc())
        toggleOverlay()
        assertFalse(has("EN VIVO"))
        toggleOverlay()
        assertShown("EN VIVO")
    }

    @Test
    fun channelsSheetWithItsQueryAndTheDpadSwitchChannels() {
        signIn()
        launch()
        openChannel("Noticias 24")
        click("Canales")
        type("Buscar canal", "mundo")
        // The query narrows the sheet, hiding Canal Informativo.
        assertFalse(has("Canal Informativo"))
        click("Noticias Mundo")
        assertEquals("103", vm.playerRequest?.id)
        key(KeyEvent.KEYCODE_DPAD_UP)
        // DPAD_UP goes to the previous channel, from 103 to 102.
        assertEquals("102", vm.playerRequest?.id)
        key(KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals("103", vm.playerRequest?.id)
        key(KeyEvent.KEYCODE_DPAD_DOWN)
        // A second DOWN leaves 103 playing, so zapping does not move past it.
        assertEquals("103", vm.playerRequest?.id)
    }

    @Test
    fun guideSheetShowsAndRefreshesTheShortEpg() {
        signIn()
        launch()
        click("Más tarde")
        openChannel("Noticias 24")
        click("Guía")
        assertTrue(texts().any { it.endsWith(" Debate Abierto") })
        val before = server.requests.count { "get_short_epg&stream_id=101" in it }
        click("Actualizar")
        // Actualizar sends exactly one more get_short_epg request for stream 101.
        assertEquals(before + 1, server.requests.count { "get_short_epg&stream_id=101" in it })
        click("Cerrar")
        // Closing the guide removes its entries from the screen.
        assertFalse(texts().any { it.endsWith(" Debate Abierto") })
    }

    @Test
    fun busyStreamWarnsAboutTheConnectionLimit() {
        signIn()
        launch()
        openChannel("Canal Saturado", "Deportes")
        // 120 rounds of 250 ms give 30 s of clock for the retries before the warning toast.
        settle(120, stepMs = 250)
        assertEquals(
            "Tu cuenta tiene el limite de conexiones simultaneas. Cierra la app en otro dispositivo e intenta de nuevo.",
            ShadowToast.getTextOfLatestToast(),
        )
    }

    @Test
    fun missingStreamMovesToVlcThenShowsTheNoticeAndItsFallbackOpensAnotherChannel() {
        signIn()
        launch()
        openChannel("Canal Caído", "Deportes")
        // 200 rounds of 250 ms give 50 s of clock for ExoPlayer to fail and the player to move to
        // VLC.
        settle(200, stepMs = 250)
        // The channel is recorded as moved to VLC.
        assertEquals(listOf("106"), vm.vlcFallbackStreamIds.toList())
        assertTrue(onVlc())
        assertShown("No se pudo cargar este canal ahora. Puedes abrir otro canal o ver recomendaciones.", "Recomendaciones", "Ocultar aviso")
        click("Otra opción")
        // Otra opción opens channel 201 instead.
        assertEquals("201", vm.playerRequest?.id)
    }

    @Test
    fun vlcPreferencePlaysThroughLibVlc() {
        signIn()
        // The saved engine preference is read when playback starts.
        prefs.edit().putString("live_engine", "VLC").commit()
        launch()
        openChannel("Noticias 24")
        settle(50)
        assertTrue(onVlc())
        // VLC requests only the .m3u8 source, with no .ts retry.
        assertEquals(listOf("/live/ana/clave-ana/101.m3u8"), streams("101"))
    }

    @Test
    fun settingsDialogSavesPreferencesThatTheNextPlaybackUses() {
        signIn()
        launch()
        openChannel("Noticias 24")
        click("Ajustes")
        listOf("TS", "VLC", "SOFTWARE", "32").forEach { click(it) }
        // The saved values come back in the order engine, decoder, format and buffer size.
        assertEquals(listOf("VLC", "SOFTWARE", "TS", 32), listOf(prefs.getString("live_engine", null), prefs.getString("live_decoder", null), prefs.getString("live_format", null), prefs.getInt("live_buffer_mb", 0)))
        click("Cerrar")
        // Two Cerrar clicks close the settings dialog and then the player.
        click("Cerrar")
        click("Canal Informativo")
        settle(50)
        // The next channel starts on .ts and on VLC, as saved.
        assertEquals("/live/ana/clave-ana/102.ts", streams("102").first())
        assertTrue(onVlc())
    }

    @Test
    fun pipRequestAndPauseWithTheActivity() {
        signIn()
        launch()
        openChannel("Noticias 24")
        val player = views(activity.window.decorView).filterIsInstance<PlayerView>().single().player!!
        assertTrue(player.playWhenReady)
        controller.pause()
        settle(5)
        // Pausing the activity stops the player.
        assertFalse(player.playWhenReady)
        controller.resume()
        click("PiP")
        // The PiP button enters picture-in-picture mode.
        assertTrue(activity.isInPictureInPictureMode)
    }
}
