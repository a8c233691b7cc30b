/*
 * Copies the focus state of the overlay controls into shared state. Only gaining focus bumps the
 * interaction tick, so losing focus never counts as an interaction.
 */
package com.daldario.tv.ui

import androidx.compose.runtime.MutableState

internal class OverlayFocusChangeHandler(
    val overlayControlsFocused: MutableState<Boolean>,
    val overlayControlsInteractionTick: MutableState<Int>,
) : Function1<Boolean, Unit> {
    override fun invoke(focused: Boolean) {
        overlayControlsFocused.value = focused
        if (focused) {
            overlayControlsInteractionTick.value += 1
        }
    }
}
