/*
 * Renders the notice's text button, labelled with SourceDownNoticeLabels.hideNotice, and passes
 * every constructor value to a new TextButtonAction on each composition.
 */
package com.daldario.tv.ui

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class TextButtonContent(
    private val isLivePlayback: Boolean,
    private val recommendations: List<PlayerRecommendation>,
    private val showSourceDownNotice: MutableState<Boolean>,
    private val showChannelsSheet: MutableState<Boolean>,
    private val showOverlayControls: MutableState<Boolean>,
    private val liveOverlayTick: MutableState<Int>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Whatever the label says, a press during live playback with an empty recommendations list
        // also opens the channels sheet, not just hides the notice.
        TextButton(
            onClick = TextButtonAction(
                isLivePlayback,
                recommendations,
                showSourceDownNotice,
                showChannelsSheet,
                showOverlayControls,
                liveOverlayTick,
            ),
            content = SourceDownNoticeLabels.hideNotice,
        )
    }
}
