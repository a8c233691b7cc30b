/*
 * Closes the EPG sheet, then hides the overlay controls, by passing false to each setter with its
 * own shared state.
 */
package com.daldario.tv.ui

import androidx.compose.runtime.MutableState

internal class DismissEpgSheet(
    private val showEpgSheet: MutableState<Boolean>,
    private val showOverlayControls: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setEpgSheetShown(showEpgSheet, false)
        setOverlayControlsShown(showOverlayControls, false)
    }
}
