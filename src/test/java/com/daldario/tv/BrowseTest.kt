/*
 * Browsing on the home screen against the stub catalogue: switching sections, category and
 * platform-group filters, search across the whole catalogue, the live preview with its EPG and
 * source fallback, the TV and phone handling of the pending scene, launcher recommendation
 * intents, and the mini player's error rules. Each UI test signs in before launch so it starts on
 * the home screen, then clicks by visible text and checks texts and the activity's view model. The
 * last test builds MiniPlayerListener directly with plain state holders and a real ExoPlayer, with
 * no activity involved.
 */
package com.daldario.tv

import android.content.Intent
import androidx.compose.runtime.mutableStateOf
import androidx.media3.common.PlaybackException
import androidx.media3.exoplayer.ExoPlayer
import com.daldario.tv.launcher.LauncherContracts
import com.daldario.tv.ui.HomeSection
import com.daldario.tv.ui.MiniPlayerListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class BrowseTest : AppDriver() {
    @Test
    fun sectionsSwitch() {
        signIn()
        launch()
        click("Películas")
        // The selected section lives in the view model, not only on screen.
        assertEquals(HomeSection.MOVIES, activity.viewModel.homeSection)
        assertShown("Persecución Final")
        click("Series")
        assertShown("Vidas Cruzadas")
        click("En vivo")
        assertShown("Noticias 24")
        click("Inicio")
        // Inicio shows this hint until a channel is picked for the preview.
        assertShown("Elige un canal para la vista previa")
    }

    @Test
    fun serverCategoriesAndPlatformGroupsListTheirItems() {
        signIn()
        launch()
        click("En vivo")
        click("Deportes")
        assertShown("Fútbol Total", "Tenis Club")
        // The category filter hides live channels outside Deportes.
        assertFalse(has("Noticias 24"))
        click("Películas")
        click("Terror")
        assertShown("La Casa Oscura")
        assertFalse(has("Persecución Final"))
        // Netflix groups movie categories 4 and 427, and series category 378.
        click("Netflix")
        assertShown("Persecución Final", "Rescate en la Montaña", "Estreno Galáctico")
        // The movie section was on Terror, yet the group replaces that filter rather than
        // narrowing it.
        assertFalse(has("La Casa Oscura"))
        click("Series")
        click("Netflix")
        assertShown("Vidas Cruzadas")
        // In series the group covers only category 378, so a series outside it stays hidden.
        assertFalse(has("Risas en Casa"))
    }

    @Test
    fun queriesSearchTheWholeCatalogAndBlankShowsTheCategoryAgain() {
        signIn()
        launch()
        click("En vivo")
        // An upper-case query still finds the channel, so matching ignores case.
        type("Buscar", "TENIS")
        assertShown("Tenis Club")
        assertFalse(has("Noticias 24"))
        // A query of only spaces counts as empty and brings back the list from before the search.
        type("Buscar", " ")
        assertShown("Noticias 24")
        assertFalse(has("Tenis Club"))
        click("Películas")
        // Found without first picking Terror, the category that lists it.
        type("Buscar", "casa")
        assertShown("La Casa Oscura")
        click("Series")
        type("Buscar", "risas")
        assertShown("Risas en Casa")
        assertFalse(has("Vidas Cruzadas"))
    }

    @Test
    fun homePreviewPlaysTheChannelShowsItsEpgAndMovesOnWhenASourceFails() {
        signIn()
        launch()
        click("Noticias 24")
        // 100 rounds give the preview time to try the .m3u8 source, fail, and move on.
        settle(100)
        assertShown("Ahora: Informativo Matinal", "Después: Debate Abierto", "Ver")
        val streams = server.requests.filter { it.startsWith("/live/") }
        // The first stream requested is the .m3u8 candidate; the .ts request shows the preview
        // moved to the next source.
        assertEquals("/live/ana/clave-ana/101.m3u8", streams.first())
        assertTrue(streams.toString(), "/live/ana/clave-ana/101.ts" in streams)
        click("Ver")
        // Ver opens the full player on the same stream id.
        assertEquals("101", activity.viewModel.playerRequest?.id)
    }

    @Test
    @Config(qualifiers = "television")
    fun tvModeUsesTheLargeLayoutAndAppliesThePendingSceneOnce() {
        signIn()
        launch()
        // Locates the Inicio tab by its text in the semantics config and reads its left edge.
        val tvLeft = nodes().first { it.config.toString().contains("[Inicio]") }.boundsInRoot.left
        // A left edge of at least 32 px marks the large TV layout.
        assertTrue("tv padding $tvLeft", tvLeft >= 32f)
        click("Películas")
        click("Persecución Final")
        click("Cerrar")
        assertEquals(HomeSection.MOVIES, activity.viewModel.homeSection)
        // After the player closes, the TV home applies the pending scene and clears it.
        assertNull(activity.viewModel.pendingTvScene)
    }

    @Test
    fun phoneKeepsThePendingSceneForTheTvHome() {
        signIn()
        launch()
        click("Películas")
        click("Persecución Final")
        click("Cerrar")
        // On a phone the scene is kept, still pending, for the TV home to apply.
        assertEquals(HomeSection.MOVIES, activity.viewModel.pendingTvScene)
    }

    @Test
    fun launcherRecommendationsOpenLiveMoviesAndSeries() {
        signIn()
        fun intent(type: String, id: String) = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .setAction(LauncherContracts.ACTION_OPEN_HOME_RECOMMENDATION)
            .putExtra(LauncherContracts.EXTRA_CONTENT_TYPE, type)
            .putExtra(LauncherContracts.EXTRA_CONTENT_ID, id)
        // A launch intent with a live id opens the player at once.
        launch(intent(LauncherContracts.TYPE_LIVE, "201"))
        assertEquals("Fútbol Total", activity.viewModel.playerRequest?.title)
        // newIntent delivers the second intent to the running activity.
        controller.newIntent(intent(LauncherContracts.TYPE_MOVIE, "5003"))
        settle()
        assertEquals("Estreno Galáctico", activity.viewModel.playerRequest?.title)
        controller.newIntent(intent(LauncherContracts.TYPE_SERIES, "7001"))
        settle()
        // A series id opens the episode picker instead of the player.
        assertShown("Vidas Cruzadas", "Temporada 1", "Temporada 2")
    }

    @Test
    fun miniPlayerRetriesTheFirstBehindLiveErrorInPlaceAndSwitchesOnTheSecond() {
        // A real player, released at the end of the test.
        val player = ExoPlayer.Builder(RuntimeEnvironment.getApplication()).build()
        val sourceIndex = mutableStateOf(0)
        val behindLiveCount = mutableStateOf(0)
        val reloadNonce = mutableStateOf(0)
        val previewDisabled = mutableStateOf(false)
        val failures = mutableListOf<String>()
        // Two sources, a and b, starting on a; failures records every reason string the listener
        // reports.
        val listener = MiniPlayerListener("a", sourceIndex, listOf("a", "b"), "a", behindLiveCount, mutableStateOf(0), reloadNonce, { failures += it }, player, previewDisabled)
        val behindLive = PlaybackException("behind", null, PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW)

        // The first behind-live error is reported but keeps the source and the nonce, so playback
        // recovers in place.
        listener.onPlayerError(behindLive)
        assertEquals(listOf("behind_live_window"), failures)
        assertEquals(0, sourceIndex.value)
        assertEquals(0, reloadNonce.value)

        // A second one in a row switches to source b, bumps the reload nonce and resets the
        // behind-live counter to 0.
        listener.onPlayerError(behindLive)
        assertEquals("behind_live_window_loop", failures.last())
        assertEquals(1, sourceIndex.value)
        assertEquals(1, reloadNonce.value)
        assertEquals(0, behindLiveCount.value)

        previewDisabled.value = true
        // With the preview disabled, a generic error is reported but the source index stays at 1,
        // so there is no switch.
        listener.onPlayerError(PlaybackException("io", null, PlaybackException.ERROR_CODE_IO_UNSPECIFIED))
        assertEquals("error", failures.last())
        assertEquals(1, sourceIndex.value)
        player.release()
    }
}
