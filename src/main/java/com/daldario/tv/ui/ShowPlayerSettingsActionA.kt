/*
 * Callback that passes true to setShowPlayerSettingsDialog on the shared state, requesting the
 * settings dialog.
 */
package com.daldario.tv.ui

internal class ShowPlayerSettingsActionA(
    private val showPlayerSettingsDialog: androidx.compose.runtime.MutableState<Boolean>
) : () -> Unit {
    override fun invoke() = showPlayerSettingsDialog.setShowPlayerSettingsDialog(true)
}
