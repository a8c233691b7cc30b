/*
 * Each call creates a new MutableState that starts as an empty string.
 */
package com.daldario.tv.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal class ChannelQueryStateFactory : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
