/*
 * Toggles the overlay controls by hiding them when shown and otherwise calling
 * revealOverlayControls with false.
 */
package com.daldario.tv.ui

import androidx.compose.runtime.MutableState

internal class ToggleOverlayAction(
    private val revealOverlayControls: (Boolean) -> Unit,
    private val showOverlayControls: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (readOverlayControlsShown(showOverlayControls)) {
            setOverlayControlsShown(showOverlayControls, false)
        } else {
            revealOverlayControls(false)
        }
    }
}
