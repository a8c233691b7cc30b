/*
 * Opens the channels sheet and closes the EPG sheet so that only one of them shows. Incrementing
 * liveOverlayTick marks the action as a fresh interaction.
 */
package com.daldario.tv.ui

import androidx.compose.runtime.MutableState

internal class OpenChannelsSheetAction(
    val showChannelsSheet: MutableState<Boolean>,
    val showEpgSheet: MutableState<Boolean>,
    val liveOverlayTick: MutableState<Int>,
) : Function0<Unit> {
    override fun invoke() {
        showChannelsSheet.value = true
        showEpgSheet.value = false
        liveOverlayTick.value += 1
    }
}
