/*
 * Renders the fallback message shown when content can't be loaded, picking the live-channel
 * wording or the other-content wording from the playback flag.
 */
package com.daldario.tv.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class FallbackMessage(private val isLivePlayback: Boolean) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(if (isLivePlayback) "No se pudo cargar este canal ahora. Puedes abrir otro canal o ver recomendaciones." else "No se pudo cargar este contenido. Puedes intentar otra opción recomendada.")
    }
}
