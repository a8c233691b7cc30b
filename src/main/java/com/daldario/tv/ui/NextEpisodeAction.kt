/*
 * Moves to the next episode by hiding the prompt, reporting VOD progress with force set, then
 * calling onPlayNextEpisode.
 */
package com.daldario.tv.ui

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

internal class NextEpisodeAction(
    private val onPlayNextEpisode: () -> Unit,
    private val showNextEpisodePrompt: MutableState<Boolean>,
    private val isLivePlayback: Boolean,
    private val exoPlayer: ExoPlayer,
    private val onVodProgress: (Long, Long, Boolean) -> Unit,
    private val playbackPositionMs: MutableState<Long>,
    private val playbackDurationMs: MutableState<Long>,
    private val playbackEnded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setNextEpisodePromptShown(showNextEpisodePrompt, false)
        // Runs before onPlayNextEpisode, so the report is built from the player and position state
        // of the episode being left.
        emitVodProgress(
            isLivePlayback = isLivePlayback,
            exoPlayer = exoPlayer,
            onVodProgress = onVodProgress,
            playbackPositionMs = playbackPositionMs,
            playbackDurationMs = playbackDurationMs,
            playbackEnded = playbackEnded,
            force = true
        )
        onPlayNextEpisode()
    }
}
