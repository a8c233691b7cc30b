/*
 * Applies a pending seek when the seek bar is released.
 */
package com.daldario.tv.ui

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

internal class SeekBarReleaseAction(
    val exoPlayer: ExoPlayer?,
    val draggingSeekBar: MutableState<Boolean>,
    val pendingSeekPositionMs: MutableState<Long>,
    val playbackPositionMs: MutableState<Long>,
) : Function0<Unit> {
    override fun invoke() {
        // A release with no drag in progress only clears the flag and does not seek.
        if (draggingSeekBar.value) {
            exoPlayer?.seekTo(pendingSeekPositionMs.value)
            // The position state is set directly, so the UI shows the target even when exoPlayer
            // is null.
            playbackPositionMs.value = pendingSeekPositionMs.value
        }
        draggingSeekBar.value = false
    }
}
