/*
 * Handles the next-episode prompt's play choice. It hides the prompt, then calls emitVodProgress
 * with force set, using the current position, duration and ended state. Only then does it call
 * onPlayNextEpisode, so the progress report is made before the switch to the next episode begins.
 */
package com.daldario.tv.ui

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

private class PlayNextEpisodeFromPrompt(
    val onPlayNextEpisode: () -> Unit,
    val showNextEpisodePrompt: MutableState<Boolean>,
    val isLivePlayback: Boolean,
    val exoPlayer: ExoPlayer?,
    val onVodProgress: (Long, Long, Boolean) -> Unit,
    val playbackPositionMs: MutableState<Long>,
    val playbackDurationMs: MutableState<Long>,
    val playbackEnded: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showNextEpisodePrompt.value = false
        emitVodProgress(
            isLivePlayback = isLivePlayback,
            exoPlayer = exoPlayer,
            onVodProgress = onVodProgress,
            playbackPositionMs = playbackPositionMs,
            playbackDurationMs = playbackDurationMs,
            playbackEnded = playbackEnded,
            force = true,
        )
        onPlayNextEpisode()
    }
}
