/*
 * Tears down an ExoPlayer when its Compose DisposableEffect is disposed. It first removes the
 * screen listener and the audio sink analytics listener, and then releases the player.
 */
package com.daldario.tv.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class PlayerDisposableEffect(
    private val player: ExoPlayer,
    private val listener: PlayerScreenListener,
    private val analyticsListener: AudioSinkErrorAnalyticsListener
) : DisposableEffectResult {
    override fun dispose() {
        player.removeListener(listener)
        player.removeAnalyticsListener(analyticsListener)
        player.release()
    }
}
