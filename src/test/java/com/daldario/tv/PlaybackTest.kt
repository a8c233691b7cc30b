/*
 * VOD playback end to end: movies and episodes opening on their stub URLs, the resume prompt and
 * its limits, saving and clearing progress, the next-episode offer, recommendations, the
 * source-down notice after retries, and the trailer link. Progress is stored under
 * progress_<SECTION>_<id> as position/duration in milliseconds, so tests seed that string and read
 * it directly. Seeking goes through the slider's SetProgress action as a fraction of the length;
 * movie 5001 lasts 2:00, that is 120000 ms.
 */
package com.daldario.tv

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
class PlaybackTest : AppDriver() {
    private val vm get() = activity.viewModel

    private fun openMovie(name: String) {
        click("Películas")
        click(name)
    }

    private fun seek(fraction: Float) {
        // The first node with SetProgress is the player's seek slider, and its action takes a
        // fraction of the duration.
        val slider = nodes().first { SemanticsActions.SetProgress in it.config }
        slider.config[SemanticsActions.SetProgress].action!!.invoke(fraction)
        // The player's progress loop ticks once a second of real time.
        settle(200)
    }

    @Test
    fun movieOpensTheExoPlayerOnItsUrlAndCloseReturnsToTheList() {
        signIn()
        launch()
        openMovie("Persecución Final")
        assertEquals("Persecución Final", vm.playerRequest?.title)
        // Movie 5001 is requested as .mp4 under the signed-in credentials.
        assertTrue(server.requests.toString(), "/movie/ana/clave-ana/5001.mp4" in server.requests)
        // The time label ends in the 2:00 total.
        assertTrue(texts().toString(), texts().any { it.endsWith(" / 2:00") })
        click("Cerrar")
        assertNull(vm.playerRequest)
        assertShown("Persecución Final", "Tráiler")
    }

    @Test
    fun savedProgressAsksToResumeContinueRestartOrCancel() {
        signIn()
        prefs.edit().putString("progress_MOVIES_5001", "60000/120000").commit()
        launch()
        openMovie("Persecución Final")
        // With 60 s of 120 s saved, opening asks first instead of playing.
        assertNull(vm.playerRequest)
        click("Continuar")
        assertEquals(60_000L, vm.playerRequest?.startPositionMs)
        // Either 1:00 or 1:01, since the clock may tick once after resuming.
        assertTrue(texts().toString(), texts().any { it.startsWith("1:00 / 2:00") || it.startsWith("1:01 / 2:00") })
        click("Cerrar")
        click("Persecución Final")
        click("Desde el inicio")
        assertEquals(0L, vm.playerRequest?.startPositionMs)
        // Restarting plays from 0 and removes the saved entry.
        assertNull(prefs.getString("progress_MOVIES_5001", null))
        click("Cerrar")
        prefs.edit().putString("progress_MOVIES_5001", "60000/120000").commit()
        click("Persecución Final")
        click("Cancelar")
        assertNull(vm.resumePrompt)
        // Cancelling clears the prompt and starts nothing.
        assertNull(vm.playerRequest)
    }

    @Test
    fun episodePickerListsSeasonsAndPlaysAnEpisode() {
        signIn()
        launch()
        click("Series")
        click("Vidas Cruzadas")
        assertShown("Temporada 1", "E1 · El comienzo", "E2 · La decisión", "Temporada 2", "E1 · El regreso")
        click("Cerrar")
        assertNull(vm.seriesPicker)
        click("Vidas Cruzadas")
        click("E2 · La decisión")
        // The title joins the series name, T<season>E<episode> and the episode title.
        assertEquals("Vidas Cruzadas T1E2 La decisión", vm.playerRequest?.title)
        assertTrue("/series/ana/clave-ana/8102.mp4" in server.requests)
    }

    @Test
    fun playerProgressIsSavedAndClearedNearTheEnd() {
        signIn()
        launch()
        openMovie("Persecución Final")
        seek(0.5f)
        val (position, duration) = prefs.getString("progress_MOVIES_5001", null)!!.split("/").map { it.toLong() }
        // Half of 120000 is 60000; the range up to 66000 leaves room for the playback that happens
        // after the seek.
        assertTrue("$position", position in 60_000L..66_000L)
        assertEquals(120_000L, duration)
        seek(0.97f)
        click("Cerrar")
        // Past 95% the entry is removed when the player closes.
        assertNull(prefs.getString("progress_MOVIES_5001", null))
    }

    @Test
    fun nearTheEndOfAnEpisodeTheNextOnePlays() {
        signIn()
        launch()
        click("Series")
        click("Vidas Cruzadas")
        click("E1 · El comienzo")
        seek(0.8f)
        // At 80% of an episode, the next one is offered.
        assertShown("Siguiente episodio: La decisión")
        click("Ver siguiente")
        assertEquals("8102", vm.playerRequest?.id)
        // Episode 8101 lasts 40000 ms, so 80% is 32000; the pattern accepts 32000 to 37999 for the
        // playback after the seek.
        assertTrue(prefs.getString("progress_SERIES_8101", null)!!.matches(Regex("3[2-7]\\d{3}/40000")))
    }

    @Test
    fun recommendationsSheetOpensAnotherMovie() {
        signIn()
        launch()
        openMovie("Persecución Final")
        click("Más")
        assertShown("Recomendaciones", "Rescate en la Montaña")
        click("Rescate en la Montaña")
        assertEquals("5002", vm.playerRequest?.id)
        // Movie 5002 is requested as .mkv, so each movie keeps its own container extension.
        assertTrue("/movie/ana/clave-ana/5002.mkv" in server.requests)
    }

    @Test
    fun missingMovieRetriesTwiceThenShowsTheSourceDownNotice() {
        signIn()
        launch()
        click("Películas")
        click("Terror")
        click("Cinta Perdida")
        assertShown("Preparando reproducción...")
        // Each player retries a failed load with back-off before it reports the error.
        settle(120, stepMs = 250)
        // At least three requests: the first load and two retries.
        assertTrue(server.requests.count { it == "/movie/ana/clave-ana/5005.mp4" } >= 3)
        assertShown("No se pudo cargar este contenido. Puedes intentar otra opción recomendada.")
        click("Otra opción")
        // Otra opción opens movie 5004.
        assertEquals("5004", vm.playerRequest?.id)
    }

    @Test
    fun trailerOpensTheVideoPage() {
        signIn()
        launch()
        click("Películas")
        click("Tráiler")
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        // The trailer opens an ACTION_VIEW intent on a video page URL that ends with the trailer
        // id.
        assertEquals("https://www.youtube.com/watch?v=trl5001", started.dataString)
    }

    @Test
    fun resumeNeedsThirtySecondsAndLessThanNinetyFivePercent() {
        signIn()
        launch()
        click("Películas")
        // Seeds progress, opens the movie, and closes whatever appeared, either the prompt or the
        // player.
        fun offered(progress: String): Boolean {
            prefs.edit().putString("progress_MOVIES_5001", progress).commit()
            click("Persecución Final")
            val asked = vm.resumePrompt != null
            if (asked) click("Cancelar") else click("Cerrar")
            return asked
        }
        assertFalse(offered("29999/120000"))
        assertTrue(offered("30000/120000"))
        assertTrue(offered("113999/120000"))
        assertFalse(offered("114000/120000"))
        // 29999 ms is under 30 s; 114000 is exactly 95% of 120000 and 113999 is below it; with a
        // zero duration, 45 s is still offered.
        assertTrue(offered("45000/0"))
    }

    @Test
    fun progressSavesEveryTenSecondsUnlessForcedAndClearsAtNinetyFivePercent() {
        signIn()
        launch()
        openMovie("Rescate en la Montaña")
        vm.updatePlayerVodProgress(20_000, 120_000, false)
        vm.updatePlayerVodProgress(25_000, 120_000, false)
        // The second non-forced save, 5 s of playback after the first, is skipped.
        assertEquals("20000/120000", prefs.getString("progress_MOVIES_5002", null))
        vm.updatePlayerVodProgress(26_000, 120_000, true)
        // A forced save is written at once.
        assertEquals("26000/120000", prefs.getString("progress_MOVIES_5002", null))
        // Only the clock moves, so the player's own progress loop saves nothing in between.
        ShadowSystemClock.advanceBy(Duration.ofMillis(10_400))
        vm.updatePlayerVodProgress(40_000, 120_000, false)
        // More than ten seconds after the previous save, a non-forced update is written.
        assertEquals("40000/120000", prefs.getString("progress_MOVIES_5002", null))
        vm.updatePlayerVodProgress(114_000, 120_000, true)
        // 114000 of 120000 is 95%, so even a forced save clears the entry.
        assertNull(prefs.getString("progress_MOVIES_5002", null))
    }
}
