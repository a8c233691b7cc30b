/*
 * Each call creates a new MutableState for a Boolean that starts as true, unlike its sibling
 * factories.
 */
package com.daldario.tv.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal class ShowOverlayControlsStateFactory : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(true)
}
