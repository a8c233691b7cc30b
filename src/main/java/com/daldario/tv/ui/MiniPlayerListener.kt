/*
 * Reacts to mini-player events by logging and moving on to the next playback candidate. When
 * playback ends, it advances to the next source. A behind-live-window error is first retried on
 * the same source by seeking to the default position and preparing again. A repeat of that error,
 * or any other error, is registered and advances unless the mini preview is disabled. The recovery
 * count, recovery step, reload nonce and source index are shared MutableState objects handed to
 * switchToNextMiniSource.
 */
package com.daldario.tv.ui

import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.daldario.tv.logging.AppLog

/**
 * activePlaybackUrl appears only in log messages, while activePlaybackUrlRaw is what gets passed
 * to the source switch as currentUrl.
 */
internal class MiniPlayerListener(
    private val activePlaybackUrl: String,
    private val sourceIndexState: MutableState<Int>,
    private val playbackCandidates: List<String>,
    private val activePlaybackUrlRaw: String,
    private val behindLiveRecoveryCountState: MutableState<Int>,
    private val recoveryStepState: MutableState<Int>,
    private val reloadNonceState: MutableState<Int>,
    private val registerMiniFailure: (String) -> Unit,
    private val player: ExoPlayer,
    private val miniPreviewDisabledState: MutableState<Boolean>
) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        // Ended playback advances without checking the disabled flag; other states are ignored.
        if (playbackState == Player.STATE_ENDED) {
            AppLog.i(
                "DaldaRio-Playback",
                "mini ended index=${miniSourceIndex(sourceIndexState)} url=$activePlaybackUrl"
            )
            switchToNextMiniSource(
                candidates = playbackCandidates,
                currentUrl = activePlaybackUrlRaw,
                behindLiveRecoveryCountState = behindLiveRecoveryCountState,
                recoveryStepState = recoveryStepState,
                reloadNonceState = reloadNonceState,
                sourceIndex = sourceIndexState
            )
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        if (isMiniBehindLiveWindow(error)) {
            // The counter is incremented before the check, so the first behind-live error sees 1
            // and the second sees 2.
            behindLiveRecoveryCountState.setMiniBehindLiveCount(behindLiveRecoveryCountState.miniBehindLiveCount() + 1)
            AppLog.w(
                "DaldaRio-Playback",
                "mini behind-live-window recover index=${miniSourceIndex(sourceIndexState)} count=${
                    behindLiveRecoveryCountState.miniBehindLiveCount()
                } url=$activePlaybackUrl"
            )
            // At count 1, the same source is retried from its default position, and runCatching
            // discards any exception from seek or prepare.
            if (behindLiveRecoveryCountState.miniBehindLiveCount() <= 1) {
                registerMiniFailure("behind_live_window")
                runCatching {
                    player.seekToDefaultPosition()
                    player.prepare()
                }
            } else {
                // At count 2 or more, the retry has fallen behind again, so this source is given
                // up.
                registerMiniFailure("behind_live_window_loop")
                // The disabled flag is read after the failure is registered, so the switch is
                // skipped whenever the flag is set at that moment.
                if (miniPreviewDisabledState.miniPreviewDisabled()) {
                    return
                }
                switchToNextMiniSource(
                    candidates = playbackCandidates,
                    currentUrl = activePlaybackUrlRaw,
                    behindLiveRecoveryCountState = behindLiveRecoveryCountState,
                    recoveryStepState = recoveryStepState,
                    reloadNonceState = reloadNonceState,
                    sourceIndex = sourceIndexState
                )
            }
            // Behind-live errors never reach the generic error path below.
            return
        }
        // Any other error is registered once and moves on without retrying the current source.
        AppLog.w(
            "DaldaRio-Playback",
            "mini error recoverable index=${miniSourceIndex(sourceIndexState)} url=$activePlaybackUrl msg=${error.message}"
        )
        registerMiniFailure("error")
        if (miniPreviewDisabledState.miniPreviewDisabled()) {
            return
        }
        switchToNextMiniSource(
            candidates = playbackCandidates,
            currentUrl = activePlaybackUrlRaw,
            behindLiveRecoveryCountState = behindLiveRecoveryCountState,
            recoveryStepState = recoveryStepState,
            reloadNonceState = reloadNonceState,
            sourceIndex = sourceIndexState
        )
    }
}
