/*
 * Tears down a libVLC MediaPlayer when its effect leaves composition.
 */
package com.daldario.tv.ui

import android.os.Handler
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import org.videolan.libvlc.MediaPlayer

class DisposeVlcPlayer(
    val mainHandler: Handler,
    val player: MediaPlayer,
    val scope: DisposableEffectScope,
) : DisposableEffectResult {
    override fun dispose() {
        // A null token removes every pending callback and message on this handler, not just the
        // player's own.
        mainHandler.removeCallbacksAndMessages(null)
        player.setEventListener(null)
        // Both stop and detachViews run inside runCatching, so a throw from either still lets
        // release run.
        player.runCatching { stop() }
        player.runCatching { detachViews() }
        player.release()
    }
}
