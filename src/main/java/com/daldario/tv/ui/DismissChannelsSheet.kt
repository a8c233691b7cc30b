/*
 * Hides the channels sheet by passing false to setChannelsSheetShown for its shared state.
 */
package com.daldario.tv.ui

import androidx.compose.runtime.MutableState

internal class DismissChannelsSheet(
    private val showChannelsSheet: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setChannelsSheetShown(showChannelsSheet, false)
    }
}
