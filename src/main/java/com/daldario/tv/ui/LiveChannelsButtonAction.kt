/*
 * Click handler that always hides the source-down notice and, only for live playback, opens the
 * channels sheet with the overlay controls shown.
 */
package com.daldario.tv.ui

import androidx.compose.runtime.MutableState

internal class LiveChannelsButtonAction(
    private val isLivePlayback: Boolean,
    private val showSourceDownNotice: MutableState<Boolean>,
    private val showChannelsSheet: MutableState<Boolean>,
    private val showOverlayControls: MutableState<Boolean>,
    private val liveOverlayTick: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        showSourceDownNotice.value = false
        if (isLivePlayback) {
            showChannelsSheet.value = true
            showOverlayControls.value = true
            // Incremented on every press, so this value changes even when both flags above were
            // already true.
            liveOverlayTick.value += 1
        }
    }
}
