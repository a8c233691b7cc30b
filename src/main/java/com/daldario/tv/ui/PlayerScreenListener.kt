/*
 * Mirrors ExoPlayer events into the MutableState objects passed in, so whatever reads those states
 * sees each change. The properties below delegate to those states, so the listener keeps no state
 * of its own. Live handling runs only when isLivePlayback is true and useVlcForLive is false, and
 * every other case takes the VOD branches. Recovery works by raising nonce and counter states,
 * calling the supplied callbacks or showing a toast. Apart from passing the player to
 * applyDefaultAudioSpanishAndDisableSubtitles, the code only reads it.
 */
package com.daldario.tv.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.daldario.tv.logging.AppLog

class PlayerScreenListener internal constructor(
    private val isLivePlayback: Boolean,
    private val useVlcForLive: Boolean,
    private val player: ExoPlayer,
    private val registerExoLiveIssueAndMaybeFallback: (String) -> Boolean,
    private val trySwitchLiveSource: () -> Boolean,
    private val context: android.content.Context,
    private val playbackEndedState: MutableState<Boolean>,
    private val livePlaybackStateState: MutableState<Int>,
    private val liveIsPlayingState: MutableState<Boolean>,
    private val liveBufferedMsState: MutableState<Long>,
    private val livePositionMsState: MutableState<Long>,
    private val exoReadySinceRealtimeMsState: MutableState<Long>,
    private val mobileRestoreCountState: MutableState<Int>,
    private val sourceDownSignalCountState: MutableState<Int>,
    private val defaultTrackPrefsAppliedState: MutableState<Boolean>,
    private val vodPlaybackStateState: MutableState<Int>,
    private val vodBufferedPercentState: MutableState<Int>,
    private val vodErrorRetryCountState: MutableState<Int>,
    private val vodPlaybackStartRealtimeMsState: MutableState<Long>,
    private val liveReloadNonceState: MutableState<Int>,
    private val liveRequestNonceState: MutableState<Int>,
    private val playbackDurationMsState: MutableState<Long>,
    private val isPlayingState: MutableState<Boolean>,
    private val vodFirstFrameRenderedState: MutableState<Boolean>,
    private val currentStreamId: String?,
    private val activePlaybackUrl: String?,
    private val isTvDevice: Boolean,
    private val triggerSourceDownFallback: (String) -> Unit,
    private val liveRecoveryStepState: MutableState<Int>,
    private val exoAudioSinkErrorWindowStartMsState: MutableState<Long>,
    private val exoAudioSinkErrorCountState: MutableState<Int>,
    private val engineAutoAllowed: Boolean,
    private val vlcFallbackStreamIds: SnapshotStateList<String>,
    private val exoPreferredStreamIds: SnapshotStateList<String>,
    private val liveEngineState: MutableState<LiveEngine>,
    private val showOverlayControlsState: MutableState<Boolean>,
    private val liveOverlayTickState: MutableState<Int>,
    private val playbackPositionMsState: MutableState<Long>,
    private val pendingVodRetrySeekMsState: MutableState<Long>,
    private val vodReloadNonceState: MutableState<Int>,
    private val completionProgressReportedState: MutableState<Boolean>
) : Player.Listener {
    // Reads and writes go straight to the matching MutableState, so an assignment here is the same
    // as setting .value on the state the caller holds.
    private var playbackEnded by playbackEndedState
    private var livePlaybackState by livePlaybackStateState
    private var liveIsPlaying by liveIsPlayingState
    private var liveBufferedMs by liveBufferedMsState
    private var livePositionMs by livePositionMsState
    private var exoReadySinceRealtimeMs by exoReadySinceRealtimeMsState
    private var mobileRestoreCount by mobileRestoreCountState
    private var sourceDownSignalCount by sourceDownSignalCountState
    private var defaultTrackPrefsApplied by defaultTrackPrefsAppliedState
    private var vodPlaybackState by vodPlaybackStateState
    private var vodBufferedPercent by vodBufferedPercentState
    private var vodErrorRetryCount by vodErrorRetryCountState
    private var vodPlaybackStartRealtimeMs by vodPlaybackStartRealtimeMsState
    private var liveReloadNonce by liveReloadNonceState
    private var liveRequestNonce by liveRequestNonceState
    private var playbackDurationMs by playbackDurationMsState
    private var isPlaying by isPlayingState
    private var vodFirstFrameRendered by vodFirstFrameRenderedState
    private var liveRecoveryStep by liveRecoveryStepState
    private var exoAudioSinkErrorWindowStartMs by exoAudioSinkErrorWindowStartMsState
    private var exoAudioSinkErrorCount by exoAudioSinkErrorCountState
    private var playbackPositionMs by playbackPositionMsState
    private var pendingVodRetrySeekMs by pendingVodRetrySeekMsState
    private var vodReloadNonce by vodReloadNonceState
    private var completionProgressReported by completionProgressReportedState

            // STATE_IDLE matches neither branch, so an ended flag survives an idle transition.
            override fun onPlaybackStateChanged(state: Int) {
                when (state) {
                    Player.STATE_ENDED -> playbackEnded = true
                    Player.STATE_READY, Player.STATE_BUFFERING -> playbackEnded = false
                }
                // With VLC driving live playback, these live states are left untouched here.
                if (isLivePlayback && !useVlcForLive) {
                    livePlaybackState = state
                    liveIsPlaying = player.isPlaying
                    liveBufferedMs = player.bufferedPosition.coerceAtLeast(0L)
                    livePositionMs = player.currentPosition.coerceAtLeast(0L)
                    // Marks the start of the current ready run: it is set only on a READY with no
                    // mark yet and cleared by any other state, so repeated READY callbacks keep
                    // the original time.
                    if (state == Player.STATE_READY) {
                        if (exoReadySinceRealtimeMs <= 0L) {
                            exoReadySinceRealtimeMs = android.os.SystemClock.elapsedRealtime()
                        }
                    } else {
                        exoReadySinceRealtimeMs = 0L
                    }
                    // Counters reset only once the live stream is both ready and actually playing.
                    if (state == Player.STATE_READY && player.isPlaying) {
                        mobileRestoreCount = 0
                        sourceDownSignalCount = 0
                    }
                }
                // Setting the flag after the call keeps it from repeating on later READY
                // transitions until the flag state is cleared.
                if (!isLivePlayback && state == Player.STATE_READY && !defaultTrackPrefsApplied) {
                    applyDefaultAudioSpanishAndDisableSubtitles(player)
                    defaultTrackPrefsApplied = true
                }
                if (!isLivePlayback) {
                    vodPlaybackState = state
                    vodBufferedPercent = player.bufferedPercentage.coerceAtLeast(0)
                }
                // VOD that is ready and playing clears the retry count used in onPlayerError, so
                // later errors get two fresh retries; the start time keeps its first setting.
                if (!isLivePlayback && state == Player.STATE_READY && player.isPlaying) {
                    vodErrorRetryCount = 0
                    sourceDownSignalCount = 0
                    if (vodPlaybackStartRealtimeMs <= 0L) {
                        vodPlaybackStartRealtimeMs = android.os.SystemClock.elapsedRealtime()
                    }
                }
                // An Exo live stream reaching STATE_ENDED is treated as a fault; the ||
                // short-circuits, so trySwitchLiveSource runs only when
                // registerExoLiveIssueAndMaybeFallback returns false.
                if (isLivePlayback && !useVlcForLive && state == Player.STATE_ENDED) {
                    val switched = registerExoLiveIssueAndMaybeFallback("ended") || trySwitchLiveSource()
                    if (!switched) {
                        android.widget.Toast.makeText(
                            context,
                            "Restableciendo se\u00f1al...",
                            android.widget.Toast.LENGTH_SHORT
                        ).show()
                        // When neither callback handled it, raising both nonces after the toast is
                        // the only recovery step taken here.
                        liveReloadNonce += 1
                        liveRequestNonce += 1
                    }
                }
                // Runs in every mode; ExoPlayer reports an unknown duration as C.TIME_UNSET, a
                // negative value, so the > 0 check stores 0 for it.
                playbackDurationMs = if (player.duration > 0) player.duration else 0L
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                // The parameter shadows the delegated property, hence the qualified assignment.
                this@PlayerScreenListener.isPlaying = isPlaying
                if (isLivePlayback && !useVlcForLive) {
                    liveIsPlaying = isPlaying
                    // Pausing a live Exo stream clears the ready mark, and resuming does not
                    // restore it; only a later STATE_READY in onPlaybackStateChanged sets it
                    // again.
                    if (!isPlaying) {
                        exoReadySinceRealtimeMs = 0L
                    }
                }
                // Sets the VOD start time on first play if onPlaybackStateChanged has not already
                // set it.
                if (!isLivePlayback && isPlaying && vodPlaybackStartRealtimeMs <= 0L) {
                    vodPlaybackStartRealtimeMs = android.os.SystemClock.elapsedRealtime()
                }
            }

            // For VOD the first frame clears the down counter and forces buffered percent to 100
            // until the next state change writes the player's own value.
            override fun onRenderedFirstFrame() {
                if (!isLivePlayback) {
                    vodFirstFrameRendered = true
                    sourceDownSignalCount = 0
                    vodBufferedPercent = 100
                }
            }

            override fun onPlayerError(error: androidx.media3.common.PlaybackException) {
                // Checked first in every mode: a connection-limit error only logs and shows a long
                // toast, with no retry, counter change or fallback.
                if (isMaxConnectionsError(error)) {
                    AppLog.w(
                        "DaldaRio-Playback",
                        "max connections reached streamId=$currentStreamId url=$activePlaybackUrl msg=${error.message}"
                    )
                    android.widget.Toast.makeText(
                        context,
                        "Tu cuenta tiene el limite de conexiones simultaneas. Cierra la app en otro dispositivo e intenta de nuevo.",
                        android.widget.Toast.LENGTH_LONG
                    ).show()
                    return
                }
                if (isLivePlayback && !useVlcForLive) {
                    // Falling behind the live window is handled as a plain reload: the recovery
                    // step restarts at 0 and both nonces rise, without counting toward any
                    // fallback.
                    if (isBehindLiveWindow(error)) {
                        AppLog.w(
                            "DaldaRio-Playback",
                            "exo behind-live-window recovery streamId=$currentStreamId url=$activePlaybackUrl msg=${error.message}"
                        )
                        liveRecoveryStep = 0
                        liveReloadNonce += 1
                        liveRequestNonce += 1
                        return
                    }
                    // On non-TV devices this error goes through the generic live path below.
                    if (isTvDevice && isExoAudioSinkTimestampDiscontinuity(error)) {
                        // Discontinuities are counted within a 60 s window; the third one switches the channel to VLC.
                        val now = android.os.SystemClock.elapsedRealtime()
                        // The window is fixed from its first error, not sliding. Example: errors
                        // at 0 s, 20 s and 50 s reach a count of 3, while errors at 0 s and 70 s
                        // start a new window and leave the count at 1.
                        if (exoAudioSinkErrorWindowStartMs <= 0L ||
                            (now - exoAudioSinkErrorWindowStartMs) > 60_000L
                        ) {
                            exoAudioSinkErrorWindowStartMs = now
                            exoAudioSinkErrorCount = 1
                        } else {
                            exoAudioSinkErrorCount += 1
                        }
                        AppLog.w(
                            "DaldaRio-Playback",
                            "exo audio discontinuity tolerated count=$exoAudioSinkErrorCount streamId=$currentStreamId url=$activePlaybackUrl"
                        )
                        // The count is not cleared after the fallback, so each further
                        // discontinuity in the same window calls it again; every discontinuity
                        // returns before the generic live path.
                        if (exoAudioSinkErrorCount >= 3) {
                            fallbackCurrentLiveToVlc(
                                engineAutoAllowed,
                                isLivePlayback,
                                useVlcForLive,
                                currentStreamId,
                                vlcFallbackStreamIds,
                                exoPreferredStreamIds,
                                activePlaybackUrl,
                                liveEngineState,
                                exoReadySinceRealtimeMsState,
                                liveRecoveryStepState,
                                liveReloadNonceState,
                                liveRequestNonceState,
                                showOverlayControlsState,
                                liveOverlayTickState,
                                context,
                                "audio-discontinuity-cluster",
                                "Ajustando audio del canal..."
                            )
                        }
                        return
                    }
                    AppLog.w(
                        "DaldaRio-Playback",
                        "exo live recoverable error streamId=$currentStreamId url=$activePlaybackUrl msg=${error.message}"
                    )
                    // Other Exo live errors escalate in order: the issue registration first, then
                    // a source switch, and only when both return false does the down counter rise.
                    if (!registerExoLiveIssueAndMaybeFallback("error")) {
                        if (!trySwitchLiveSource()) {
                            sourceDownSignalCount += 1
                            // The counter is reset only when live playback is ready and playing,
                            // so once it reaches 2 every further failed switch triggers the
                            // fallback again; the toast shows on each failure either way.
                            if (sourceDownSignalCount >= 2) {
                                triggerSourceDownFallback("live_exo_down")
                            }
                            android.widget.Toast.makeText(
                                context,
                                "No se pudo cambiar de fuente para esta se\u00f1al.",
                                android.widget.Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                    return
                }
                // Reached by VOD and by live playback on VLC, since the live branch above always
                // returns; recoverable errors get at most two retries until ready-and-playing
                // playback clears the count.
                if (isRecoverableVodSourceError(error) && vodErrorRetryCount < 2) {
                    // Prefers the player's current position when it is at least 4 s, else the last
                    // stored position. Example: current 2 500 ms with stored 61 000 ms resumes at
                    // 61 000; current 125 000 ms resumes at 125 000.
                    val restoreSeek = player.currentPosition.coerceAtLeast(0L).takeIf { it >= 4_000L }
                        ?: playbackPositionMs.coerceAtLeast(0L)
                    pendingVodRetrySeekMs = restoreSeek
                    vodErrorRetryCount += 1
                    // Raising the nonce requests the reload; clearing the ended and completion
                    // flags lets the retried playback end and report completion again.
                    vodReloadNonce += 1
                    playbackEnded = false
                    completionProgressReported = false
                    AppLog.w(
                        "DaldaRio-Playback",
                        "exo vod recoverable retry count=$vodErrorRetryCount seekMs=$restoreSeek url=$activePlaybackUrl msg=${error.message}"
                    )
                    android.widget.Toast.makeText(
                        context,
                        "Restableciendo reproducci\u00f3n...",
                        android.widget.Toast.LENGTH_SHORT
                    ).show()
                    return
                }
                // Anything else, including a third recoverable VOD error before playback resumes,
                // is logged with the exception and passed to triggerSourceDownFallback.
                AppLog.e(
                    "DaldaRio-Playback",
                    "exo vod fatal error url=$activePlaybackUrl msg=${error.message}",
                    error
                )
                triggerSourceDownFallback("vod_source_down")
            }
        }
