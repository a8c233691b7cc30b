/*
 * Turns one libVLC MediaPlayer event into writes on shared Compose state, using Media3 Player
 * state constants so VLC playback reports the same states. An instance is built around a single
 * event and does its work once, when invoked. The MutableState arguments are property delegates,
 * so every assignment lands directly in the caller's state. Progress timestamps, buffered position
 * and the full-buffer plateau time are recorded for readers of that state. End and error events go
 * through a fixed order: signal the source as down, try a quiet restart, try a source switch, then
 * fall back.
 */
package com.daldario.tv.ui

import android.content.Context
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.media3.common.Player
import com.daldario.tv.logging.AppLog
import org.videolan.libvlc.MediaPlayer

/**
 * The callbacks are supplied by the caller. attemptQuietVlcRestart and trySwitchLiveSource report
 * success as a Boolean, and a true result stops the fallback chain at that step.
 * registerSourceDownSignal receives a reason string and an integer.
 */
internal class VlcEventAction(
    private val event: MediaPlayer.Event,
    private val player: MediaPlayer,
    private val currentStreamId: String,
    private val isTvDevice: Boolean,
    private val isAmlogicDevice: Boolean,
    private val mainHandler: Handler,
    private val registerSourceDownSignal: (String, Int) -> Unit,
    private val activePlaybackUrl: String,
    private val attemptQuietVlcRestart: (String) -> Boolean,
    private val trySwitchLiveSource: () -> Boolean,
    private val context: Context,
    private val networkCachingMs: Int,
    livePlaybackState: MutableState<Int>,
    liveIsPlaying: MutableState<Boolean>,
    liveLastBufferingPercent: MutableState<Float>,
    vlcBufferPlateauSinceMs: MutableState<Long>,
    liveLastProgressRealtimeMs: MutableState<Long>,
    liveBufferedMs: MutableState<Long>,
    liveRecoveryStep: MutableState<Int>,
    vlcQuickRestartCount: MutableState<Int>,
    vlcBufferDropCount: MutableState<Int>,
    vlcStallRestartCount: MutableState<Int>,
    vlcLastAudioProgressRealtimeMs: MutableState<Long>,
    livePositionMs: MutableState<Long>,
    liveSourceIndex: MutableState<Int>,
    liveReloadNonce: MutableState<Int>,
    liveRequestNonce: MutableState<Int>,
) : () -> Unit {
    /**
     * Each delegate reads and writes the caller's MutableState through getValue and setValue. Any
     * composable that reads those states therefore sees these writes.
     */
    private var livePlaybackState: Int by livePlaybackState
    private var liveIsPlaying: Boolean by liveIsPlaying
    private var liveLastBufferingPercent: Float by liveLastBufferingPercent
    private var vlcBufferPlateauSinceMs: Long by vlcBufferPlateauSinceMs
    private var liveLastProgressRealtimeMs: Long by liveLastProgressRealtimeMs
    private var liveBufferedMs: Long by liveBufferedMs
    private var liveRecoveryStep: Int by liveRecoveryStep
    private var vlcQuickRestartCount: Int by vlcQuickRestartCount
    private var vlcBufferDropCount: Int by vlcBufferDropCount
    private var vlcStallRestartCount: Int by vlcStallRestartCount
    private var vlcLastAudioProgressRealtimeMs: Long by vlcLastAudioProgressRealtimeMs
    private var livePositionMs: Long by livePositionMs
    private var liveSourceIndex: Int by liveSourceIndex
    private var liveReloadNonce: Int by liveReloadNonce
    private var liveRequestNonce: Int by liveRequestNonce

    /**
     * Only the event types listed below change anything; any other event type is ignored.
     */
    override fun invoke() {
                    when (event.type) {
                        MediaPlayer.Event.Opening -> {
                            // Opening resets the buffering bookkeeping. A percent of -1 means no
                            // buffering sample has been seen yet, a plateau time of 0 means no
                            // plateau, and the progress clock restarts at open time.
                            livePlaybackState = Player.STATE_BUFFERING
                            liveIsPlaying = false
                            liveLastBufferingPercent = -1f
                            vlcBufferPlateauSinceMs = 0L
                            liveLastProgressRealtimeMs = SystemClock.elapsedRealtime()
                        }

                        MediaPlayer.Event.Buffering -> {
                            livePlaybackState = Player.STATE_BUFFERING
                            val nowMs = SystemClock.elapsedRealtime()
                            // A negative buffering value is clamped to 0 before it is used.
                            val nowPercent = event.buffering.coerceAtLeast(0f)
                            // Buffering is the fill of the network cache in percent; like ExoPlayer's
                            // bufferedPosition, the state holds the position buffered up to, in ms.
                            liveBufferedMs = livePositionMs + (nowPercent * networkCachingMs / 100f).toLong()
                            // A sample counts as progress if it is the first one (the -1
                            // sentinel), rises by more than 0.5, or falls by more than 1. Example
                            // with a previous value of 40: 40.4 is not progress, while 40.6 and
                            // 38.5 are.
                            val bufferProgressed = liveLastBufferingPercent < 0f ||
                                nowPercent > (liveLastBufferingPercent + 0.5f) ||
                                nowPercent < (liveLastBufferingPercent - 1f)
                            if (bufferProgressed) {
                                liveLastProgressRealtimeMs = nowMs
                            }
                            // The percent is stored only after the comparison, so the next event
                            // is measured against this one.
                            liveLastBufferingPercent = nowPercent
                            // Recordar desde cuando el buffer se mantiene casi lleno (>= 96%).
                            if (nowPercent >= 96f) {
                                // Only the first sample at or above 96 sets the timestamp; later
                                // samples in that range leave it untouched.
                                if (vlcBufferPlateauSinceMs <= 0L) {
                                    vlcBufferPlateauSinceMs = nowMs
                                }
                            } else {
                                // Any sample below 96 clears the plateau, so it must be reached
                                // again from scratch.
                                vlcBufferPlateauSinceMs = 0L
                            }
                        }

                        MediaPlayer.Event.Playing -> {
                            // Playing means recovery worked. It clears the recovery step and the
                            // quick-restart, buffer-drop and stall-restart counters, and resets
                            // the buffering sentinels the same way Opening does.
                            livePlaybackState = Player.STATE_READY
                            liveIsPlaying = true
                            liveRecoveryStep = 0
                            liveLastBufferingPercent = -1f
                            vlcBufferPlateauSinceMs = 0L
                            vlcQuickRestartCount = 0
                            vlcBufferDropCount = 0
                            vlcStallRestartCount = 0
                            liveLastProgressRealtimeMs = SystemClock.elapsedRealtime()
                            // The audio progress time is set to the same timestamp as the general
                            // progress time.
                            vlcLastAudioProgressRealtimeMs = liveLastProgressRealtimeMs
                            // The log line is written only when preferSpanishAudioTrack returns
                            // true.
                            if (preferSpanishAudioTrack(player)) {
                                Log.d("DaldaRio-Playback", "vlc selected preferred audio track streamId=$currentStreamId")
                            }
                            // On any device other than a TV that is also Amlogic, the track
                            // preference is tried again at 750 ms and at 1800 ms on mainHandler.
                            // On TV Amlogic devices only the immediate attempt runs.
                            if (!(isTvDevice && isAmlogicDevice)) {
                                mainHandler.postDelayed(
                                    {
                                        if (preferSpanishAudioTrack(player)) {
                                            AppLog.i(
                                                "DaldaRio-Playback",
                                                "vlc delayed audio track retry streamId=$currentStreamId delayMs=750",
                                            )
                                        }
                                    },
                                    750L,
                                )
                                mainHandler.postDelayed(
                                    {
                                        if (preferSpanishAudioTrack(player)) {
                                            AppLog.i(
                                                "DaldaRio-Playback",
                                                "vlc delayed audio track retry streamId=$currentStreamId delayMs=1800",
                                            )
                                        }
                                    },
                                    1_800L,
                                )
                            }
                        }

                        MediaPlayer.Event.TimeChanged -> {
                            // A negative time is clamped to 0. This position is the base that
                            // Buffering adds the cache fill to.
                            livePositionMs = event.timeChanged.coerceAtLeast(0L)
                            liveLastProgressRealtimeMs = SystemClock.elapsedRealtime()
                        }

                        MediaPlayer.Event.PositionChanged -> {
                            // Un cambio de posicion tambien cuenta como progreso de reproduccion.
                            liveLastProgressRealtimeMs = SystemClock.elapsedRealtime()
                        }

                        MediaPlayer.Event.Paused -> {
                            // Paused only clears liveIsPlaying; livePlaybackState keeps its
                            // previous value.
                            liveIsPlaying = false
                        }

                        MediaPlayer.Event.EndReached -> {
                            // Ended marks STATE_ENDED, then registers the source-down signal with
                            // the integer 3.
                            livePlaybackState = Player.STATE_ENDED
                            liveIsPlaying = false
                            registerSourceDownSignal("live_vlc_ended", 3)
                            AppLog.w(
                                "DaldaRio-Playback",
                                "vlc ended streamId=$currentStreamId index=$liveSourceIndex url=$activePlaybackUrl",
                            )
                            // Escalation order: a quiet restart first; only if it fails, a source
                            // switch; only if that also fails, a toast and an increment of both
                            // nonces. Incrementing the nonces changes their state values for
                            // anything that reads them.
                            val reopenedQuietly = attemptQuietVlcRestart("ended")
                            if (!reopenedQuietly) {
                                val switched = trySwitchLiveSource()
                                if (!switched) {
                                    Toast.makeText(context, "Restableciendo señal...", Toast.LENGTH_SHORT).show()
                                    liveReloadNonce += 1
                                    liveRequestNonce += 1
                                }
                            }
                        }

                        MediaPlayer.Event.EncounteredError -> {
                            // Errors set STATE_IDLE rather than ENDED and pass the integer 2 with
                            // the first signal.
                            livePlaybackState = Player.STATE_IDLE
                            liveIsPlaying = false
                            registerSourceDownSignal("live_vlc_error", 2)
                            AppLog.w(
                                "DaldaRio-Playback",
                                "vlc error streamId=$currentStreamId index=$liveSourceIndex url=$activePlaybackUrl",
                            )
                            // This is the same chain as Ended, except the last fallback shows a
                            // different toast and registers a second signal,
                            // live_vlc_error_no_switch, with 1 instead of incrementing the nonces.
                            val reopenedQuietly = attemptQuietVlcRestart("error")
                            if (!reopenedQuietly) {
                                val switched = trySwitchLiveSource()
                                if (!switched) {
                                    Toast.makeText(
                                        context,
                                        "No se pudo cambiar de fuente para esta senal.",
                                        Toast.LENGTH_SHORT,
                                    ).show()
                                    registerSourceDownSignal("live_vlc_error_no_switch", 1)
                                }
                            }
                        }
                    }
    }
}
