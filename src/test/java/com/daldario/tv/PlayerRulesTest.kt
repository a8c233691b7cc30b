/*
 * Builds the player listeners and actions directly with fresh Compose state holders and callbacks
 * that record what they receive, then feeds them errors, state changes and clock moves and checks
 * the state they leave. JUnit creates a new instance for each test method, so every field starts
 * fresh in every test. The ExoPlayer is real, so changes to its track selection can be read back.
 * Rules with time windows are driven with ShadowSystemClock.advanceBy.
 */
package com.daldario.tv

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.audio.AudioSink
import com.daldario.tv.ui.AttemptQuietVlcRestart
import com.daldario.tv.ui.AudioSinkErrorAnalyticsListener
import com.daldario.tv.ui.LiveEngine
import com.daldario.tv.ui.PlayerScreenDragSwitch
import com.daldario.tv.ui.PlayerScreenListener
import com.daldario.tv.ui.VlcEventAction
import java.time.Duration
import kotlin.jvm.internal.Ref
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.MediaPlayer

/** The recovery rules that the player pieces apply, driven with the states PlayerScreen hands them. */
@RunWith(RobolectricTestRunner::class)
class PlayerRulesTest {
    private val context = RuntimeEnvironment.getApplication()
    private val exo = ExoPlayer.Builder(context).build()
    /**
     * Reasons passed to the issue callback, which always answers false.
     */
    private val issues = mutableListOf<String>()
    /**
     * Reasons passed to the fallback callback.
     */
    private val fallbacks = mutableListOf<String>()
    /**
     * Counts switch requests; switchAvailable is the answer each request gets.
     */
    private var switches = 0
    private var switchAvailable = false
    private val reloadNonce = mutableStateOf(0)
    /**
     * Starts at 5, so a reset to 0 can be seen.
     */
    private val recoveryStep = mutableStateOf(5)
    private val vodRetrySeek = mutableStateOf(0L)
    private val vodReloadNonce = mutableStateOf(0)
    private val spanishApplied = mutableStateOf(false)
    private val engine = mutableStateOf(LiveEngine.EXO)
    private val vlcIds = mutableStateListOf<String>()
    /**
     * Fresh holders for the constructor slots whose values no test reads.
     */
    private fun int() = mutableStateOf(0)
    private fun long() = mutableStateOf(0L)
    private fun flag() = mutableStateOf(false)

    // State writes queue work on Compose's main dispatcher, which outlives the test: run it now.
    @After
    fun release() {
        // Releases the real player before the looper is drained.
        exo.release()
        ShadowLooper.idleMainLooper()
    }

    /**
     * Arguments follow the constructor's order; 95000 is the resume position that a VOD retry
     * copies into vodRetrySeek.
     */
    private fun exoListener(live: Boolean) = PlayerScreenListener(
        live, false, exo, { issues += it; false }, { switches++; switchAvailable }, context,
        flag(), int(), flag(), long(), long(), long(), int(), int(), spanishApplied, int(), int(), int(), long(),
        reloadNonce, int(), long(), flag(), flag(), "101", "u", false, { fallbacks += it }, recoveryStep, long(), int(),
        true, vlcIds, mutableStateListOf(), engine, flag(), int(), mutableStateOf(95_000L), vodRetrySeek, vodReloadNonce, flag(),
    )

    @Test
    fun vodErrorsRetryTwiceFromTheResumePointThenFallBackAndReadyPrefersSpanish() {
        val listener = exoListener(live = false)
        val ioError = PlaybackException("io", null, PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED)
        listener.onPlayerError(ioError)
        listener.onPlayerError(ioError)
        assertEquals(2, vodReloadNonce.value)
        // Two network errors each bump the reload nonce and seek back to 95000, with no fallback
        // yet.
        assertEquals(95_000L, vodRetrySeek.value)
        assertTrue(fallbacks.isEmpty())
        listener.onPlayerError(ioError)
        // The third error gives up with vod_source_down.
        assertEquals(listOf("vod_source_down"), fallbacks)
        listener.onPlayerError(PlaybackException("parse", null, PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED))
        // A parsing error does not retry, so the nonce stays at 2.
        assertEquals(2, vodReloadNonce.value)

        listener.onPlaybackStateChanged(Player.STATE_READY)
        assertTrue(spanishApplied.value)
        assertEquals(listOf("es"), exo.trackSelectionParameters.preferredAudioLanguages)
        // Ready applies Spanish audio once and turns text tracks off.
        assertTrue(C.TRACK_TYPE_TEXT in exo.trackSelectionParameters.disabledTrackTypes)
    }

    @Test
    fun exoLiveErrorsSwitchSourceThenSignalSourceDownAndEndedReloads() {
        val listener = exoListener(live = true)
        val error = PlaybackException("io", null, PlaybackException.ERROR_CODE_IO_UNSPECIFIED)
        switchAvailable = true
        listener.onPlayerError(error)
        assertEquals(listOf("error"), issues)
        // With a switch available, the error is only reported.
        assertTrue(fallbacks.isEmpty())
        switchAvailable = false
        listener.onPlayerError(error)
        assertTrue(fallbacks.isEmpty())
        listener.onPlayerError(error)
        // Without a switch, the next error still does not fall back; the one after it signals
        // live_exo_down and shows the toast.
        assertEquals(listOf("live_exo_down"), fallbacks)
        assertEquals("No se pudo cambiar de fuente para esta señal.", ShadowToast.getTextOfLatestToast())

        listener.onPlayerError(PlaybackException("behind", null, PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW))
        assertEquals(0, recoveryStep.value)
        assertEquals(1, reloadNonce.value)
        // A behind-live error reloads in place: the recovery step resets to 0 and the nonce goes
        // to 1.
        assertEquals(3, issues.size)

        listener.onPlaybackStateChanged(Player.STATE_ENDED)
        assertEquals("ended", issues.last())
        assertEquals(2, reloadNonce.value)
        // Ended reports ended, reloads again and shows the restore toast.
        assertEquals("Restableciendo señal...", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun threeAudioDiscontinuitiesWithinAMinuteMoveATvChannelToVlc() {
        val windowStart = long()
        // Both listeners share the window start and the count.
        val count = int()
        fun listener(tv: Boolean) = AudioSinkErrorAnalyticsListener(
            true, false, tv, windowStart, count, true, "101", vlcIds, mutableStateListOf(), "u", engine, long(),
            recoveryStep, reloadNonce, int(), flag(), int(), context,
        )
        // A minimal event: empty timelines and zero times.
        val event = AnalyticsListener.EventTime(0, Timeline.EMPTY, 0, null, 0, Timeline.EMPTY, 0, null, 0, 0)
        val discontinuity = AudioSink.UnexpectedDiscontinuityException(0, 1)
        listener(tv = false).onAudioSinkError(event, discontinuity)
        // The non-TV listener does not count discontinuities, so the count stays 0.
        assertEquals(0, count.value)
        val tv = listener(tv = true)
        tv.onAudioSinkError(event, discontinuity)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61))
        tv.onAudioSinkError(event, discontinuity)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30))
        tv.onAudioSinkError(event, discontinuity)
        assertEquals(LiveEngine.EXO, engine.value)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30))
        tv.onAudioSinkError(event, discontinuity)
        // The count starts over at the error 61 s later; the next two land 30 s and 60 s into that
        // window, and the third one within it moves channel 101 to VLC.
        assertEquals(LiveEngine.VLC, engine.value)
        assertEquals(listOf("101"), vlcIds.toList())
    }

    @Test
    fun quickVlcRestartsStopAfterThreeWithinTheWindow() {
        val count = int()
        // A 30 s window with at most three quiet restarts.
        val restart = AttemptQuietVlcRestart(30_000L, 3, "101", "u", mutableStateOf(0L), count, long(), reloadNonce, int())
        val results = List(4) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(10))
            restart("error")
        }
        // Restarts 10 s apart: three fit in the window and the fourth is refused.
        assertEquals(listOf(true, true, true, false), results)
        // Each accepted restart bumps the nonce.
        assertEquals(3, reloadNonce.value)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31))
        assertTrue(restart("error"))
        // 31 s later the window has passed, so a restart is allowed and the count starts over at
        // 1.
        assertEquals(1, count.value)
    }

    @Test
    fun vlcEndedAndErrorEscalateFromQuietRestartToSwitchToSignal() {
        val signals = mutableListOf<Pair<String, Int>>()
        var quiet = true
        fun run(type: Int) {
            // Each run builds the action for one event type on a fresh libVLC player and invokes
            // it once.
            val player = MediaPlayer(LibVLC(context, emptyList()))
            VlcEventAction(
                MediaPlayer.Event(type), player, "101", false, false, Handler(Looper.getMainLooper()), { reason, weight -> signals += reason to weight },
                "u", { quiet }, { switches++; switchAvailable }, context, 1_500, int(), flag(), mutableStateOf(0f), long(), long(), long(),
                recoveryStep, int(), int(), int(), long(), long(), int(), reloadNonce, int(),
            ).invoke()
        }
        run(MediaPlayer.Event.EndReached)
        assertEquals(listOf("live_vlc_ended" to 3), signals)
        // With quiet restart allowed, end of stream signals live_vlc_ended with weight 3 and asks
        // for no switch.
        assertEquals(0, switches)
        quiet = false
        run(MediaPlayer.Event.EndReached)
        assertEquals(1, switches)
        // With quiet restart refused, EndReached asks for a switch and reloads.
        assertEquals(1, reloadNonce.value)
        run(MediaPlayer.Event.EncounteredError)
        assertEquals(listOf("live_vlc_error" to 2, "live_vlc_error_no_switch" to 1), signals.takeLast(2))
        // An error with no switch available signals twice, with weights 2 and 1, and does not
        // reload.
        assertEquals(1, reloadNonce.value)
        run(MediaPlayer.Event.Playing)
        // Playing resets the recovery step.
        assertEquals(0, recoveryStep.value)
    }

    @Test
    fun verticalDragSwitchesChannelFromNinetyPoints() {
        val drag = Ref.FloatRef()
        val moves = mutableListOf<Int>()
        fun release(distance: Float, enabled: Boolean = true) {
            drag.element = distance
            // Each call builds the action over the current drag distance and records the direction
            // passed to the callback.
            PlayerScreenDragSwitch(enabled, drag) { moves += it; true }.invoke()
        }
        release(-90f)
        release(89.9f)
        release(90f)
        release(-300f, enabled = false)
        // -90 moves -1; 89.9 is under the 90 threshold; 90 moves +1; disabled ignores even -300.
        assertEquals(listOf(-1, 1), moves)
    }
}
