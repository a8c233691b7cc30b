/*
 * Click handler whose only effect is hiding the source-down notice.
 */
package com.daldario.tv.ui

import androidx.compose.runtime.MutableState

internal class SourceDownNoticeDismissAction(private val showSourceDownNotice: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showSourceDownNotice.value = false
    }
}
