/*
 * Draws the panel shown while playback starts: a title, a status line and a progress indicator.
 * Each is chosen from loadingPercent and the player state read from vodPlaybackState. A positive
 * percent selects the bar, and zero or less selects the spinner.
 */
package com.daldario.tv.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.media3.common.Player
import com.daldario.tv.ui.theme.LX

internal class LoadingContent(
    private val loadingPercent: Int,
    private val vodPlaybackState: MutableState<Int>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            modifier = Modifier
                .widthIn(min = 240.dp, max = 420.dp)
                .padding(horizontal = 18.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Any positive percent means content has begun loading; otherwise the title says
            // playback is still being prepared.
            Text(
                text = if (loadingPercent > 0) "Cargando contenido..." else "Preparando reproducción...",
                color = Color.White,
                style = MaterialTheme.typography.titleMedium
            )
            Text(
                text = when {
                    // Branch order matters: STATE_BUFFERING with 35 shows "Buffer inicial: 35%",
                    // buffering at 0 falls through to the connecting text, and every other player
                    // state shows the starting text.
                    readVodPlaybackState(vodPlaybackState) == Player.STATE_BUFFERING && loadingPercent > 0 ->
                        "Buffer inicial: $loadingPercent%"

                    readVodPlaybackState(vodPlaybackState) == Player.STATE_BUFFERING -> "Conectando con el servidor..."
                    else -> "Iniciando reproductor..."
                },
                color = Color(0xFFE3DFEC),
                style = MaterialTheme.typography.bodyMedium
            )
            // The bar is used only once a percent is known; at 0 it would sit empty, so the
            // spinner stands in.
            if (loadingPercent > 0) {
                LinearProgressIndicator(
                    progress = { loadingPercent / 100f },
                    modifier = Modifier.fillMaxWidth(),
                    color = LX.acentoIntenso,
                    trackColor = Color(0x333A3051)
                )
            } else {
                CircularProgressIndicator(
                    modifier = Modifier.size(28.dp),
                    color = LX.acentoIntenso,
                    strokeWidth = 3.dp
                )
            }
        }
    }
}
