/*
 * Handles a chosen recommendation in a fixed order. It closes the recommendations sheet, reports
 * progress through emitVodProgress for non-live playback only, then hands the id to
 * onOpenRecommendation.
 */
package com.daldario.tv.ui

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

internal class RecommendationSelectedHandler(
    private val isLivePlayback: Boolean,
    private val onOpenRecommendation: (String) -> Unit,
    private val showRecommendationsSheet: MutableState<Boolean>,
    private val exoPlayer: ExoPlayer,
    private val onVodProgress: (Long, Long, Boolean) -> Unit,
    private val playbackPositionMs: MutableState<Long>,
    private val playbackDurationMs: MutableState<Long>,
    private val playbackEnded: MutableState<Boolean>,
) : (String) -> Unit {
    override fun invoke(recommendationId: String) {
        showRecommendationsSheet.value = false
        // Called before onOpenRecommendation. Because of the guard, the isLivePlayback passed here
        // is always false.
        if (!isLivePlayback) emitVodProgress(isLivePlayback, exoPlayer, onVodProgress, playbackPositionMs, playbackDurationMs, playbackEnded, false)
        onOpenRecommendation(recommendationId)
    }
}
