/*
 * Click handler for the notice's text button. It always hides the notice, and opens the channels
 * sheet with the overlay controls only when playback is live and the recommendations list is
 * empty.
 */
package com.daldario.tv.ui

import androidx.compose.runtime.MutableState

internal class TextButtonAction(
    private val isLivePlayback: Boolean,
    private val recommendations: List<PlayerRecommendation>,
    private val showSourceDownNotice: MutableState<Boolean>,
    private val showChannelsSheet: MutableState<Boolean>,
    private val showOverlayControls: MutableState<Boolean>,
    private val liveOverlayTick: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        showSourceDownNotice.value = false
        if (isLivePlayback && recommendations.isEmpty()) {
            showChannelsSheet.value = true
            showOverlayControls.value = true
            liveOverlayTick.value += 1
        }
    }
}
