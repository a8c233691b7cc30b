/*
 * Click handler that hides the source-down notice and makes the recommendations sheet the only
 * open sheet. It closes the channels and EPG sheets and shows the overlay controls.
 */
package com.daldario.tv.ui

import androidx.compose.runtime.MutableState

internal class RecommendationsButtonAction(
    private val showSourceDownNotice: MutableState<Boolean>,
    private val showRecommendationsSheet: MutableState<Boolean>,
    private val showChannelsSheet: MutableState<Boolean>,
    private val showEpgSheet: MutableState<Boolean>,
    private val showOverlayControls: MutableState<Boolean>,
    private val liveOverlayTick: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        showSourceDownNotice.value = false
        showRecommendationsSheet.value = true
        showChannelsSheet.value = false
        showEpgSheet.value = false
        showOverlayControls.value = true
        // Incremented on every press, so this value changes even when the flags above already held
        // these values.
        liveOverlayTick.value += 1
    }
}
