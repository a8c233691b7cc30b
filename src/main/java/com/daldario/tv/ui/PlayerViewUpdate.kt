/*
 * Reapplies the player and resize mode to an existing PlayerView, using the same mini-mode rule as
 * PlayerViewFactory, so new inputs take effect on the same view.
 */
package com.daldario.tv.ui

import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView

internal class PlayerViewUpdate(
    private val exoPlayer: ExoPlayer,
    private val miniMode: Boolean,
    private val mainResizeMode: Int
) : (PlayerView) -> Unit {
    override fun invoke(it: PlayerView) {
        it.player = exoPlayer
        it.resizeMode = if (miniMode) AspectRatioFrameLayout.RESIZE_MODE_FIT else mainResizeMode
    }
}
