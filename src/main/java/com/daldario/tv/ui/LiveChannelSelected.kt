/*
 * Handles picking a live channel by closing the channels sheet, showing the overlay controls and
 * bumping the overlay tick, then calling onSwitchLiveChannel.
 */
package com.daldario.tv.ui

import androidx.compose.runtime.MutableState
import com.daldario.tv.data.LiveChannel

internal class LiveChannelSelected(
    private val onSwitchLiveChannel: (LiveChannel) -> Unit,
    private val showChannelsSheet: MutableState<Boolean>,
    private val showOverlayControls: MutableState<Boolean>,
    private val liveOverlayTick: MutableState<Int>
) : (LiveChannel) -> Unit {
    override fun invoke(channel: LiveChannel) {
        setChannelsSheetShown(showChannelsSheet, false)
        setOverlayControlsShown(showOverlayControls, true)
        // The tick is read and written back plus one, e.g. 4 becomes 5, so each selection yields a
        // new value even when the overlay flag was already true.
        setLiveOverlayTick(liveOverlayTick, readLiveOverlayTick(liveOverlayTick) + 1)
        onSwitchLiveChannel(channel)
    }
}
