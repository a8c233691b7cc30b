/*
 * Opens the EPG sheet, closes the channels sheet and bumps liveOverlayTick. The EPG refresh is
 * requested only after the sheet flags are already set.
 */
package com.daldario.tv.ui

import androidx.compose.runtime.MutableState

internal class OpenEpgSheetAction(
    val onRefreshEpg: () -> Unit,
    val showEpgSheet: MutableState<Boolean>,
    val showChannelsSheet: MutableState<Boolean>,
    val liveOverlayTick: MutableState<Int>,
) : Function0<Unit> {
    override fun invoke() {
        showEpgSheet.value = true
        showChannelsSheet.value = false
        liveOverlayTick.value += 1
        onRefreshEpg()
    }
}
