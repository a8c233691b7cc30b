/*
 * Each call creates a new MutableState for a Boolean that starts as false.
 */
package com.daldario.tv.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal class PendingPipStateFactory : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
