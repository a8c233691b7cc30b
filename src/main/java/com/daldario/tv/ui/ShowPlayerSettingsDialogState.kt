/*
 * Factory object that creates a fresh dialog visibility state, starting at false, on every call.
 */
package com.daldario.tv.ui

import androidx.compose.runtime.mutableStateOf

internal object ShowPlayerSettingsDialogState : () -> androidx.compose.runtime.MutableState<Boolean> {
    override fun invoke(): androidx.compose.runtime.MutableState<Boolean> = mutableStateOf(false)
}
