/*
 * Each call creates a new MutableState for an integer that starts at zero.
 */
package com.daldario.tv.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal class LiveOverlayTickStateFactory : () -> MutableState<Int> {
    override fun invoke(): MutableState<Int> = mutableStateOf(0)
}
