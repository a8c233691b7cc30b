/*
 * Creates a PlayerView bound to the given ExoPlayer, with Media3's own controller off, the screen
 * kept on and focus disabled.
 */
package com.daldario.tv.ui

import android.content.Context
import android.view.ViewGroup
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView

internal class PlayerViewFactory(
    private val miniMode: Boolean,
    private val mainResizeMode: Int,
    private val exoPlayer: ExoPlayer
) : (Context) -> PlayerView {
    override fun invoke(viewContext: Context): PlayerView =
        PlayerView(viewContext).apply {
            useController = false
            // Mini mode always uses RESIZE_MODE_FIT; otherwise the caller's mainResizeMode
            // applies.
            setResizeMode(if (miniMode) AspectRatioFrameLayout.RESIZE_MODE_FIT else mainResizeMode)
            setPlayer(exoPlayer)
            keepScreenOn = true
            // Focus is refused by the view and all its children, so key focus stays on the
            // surrounding controls.
            isFocusable = false
            isFocusableInTouchMode = false
            descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        }
}
