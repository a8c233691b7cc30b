/*
 * Supplies the channels button label, whose text depends only on whether playback is live.
 */
package com.daldario.tv.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class ChannelsButtonLabel(private val isLivePlayback: Boolean) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(if (isLivePlayback) "Canales" else "Cerrar")
    }
}
