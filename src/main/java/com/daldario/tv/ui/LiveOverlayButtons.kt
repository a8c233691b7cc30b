/*
 * Chooses the single button the source-down notice shows, and wires it to shared sheet state. A
 * non-empty recommendations list gives a recommendations button in any playback mode. An empty
 * list gives a channels button whose label and action both branch on isLivePlayback. The
 * MutableState fields are passed through as they are, so clicks write straight into the caller's
 * state.
 */
package com.daldario.tv.ui

import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class LiveOverlayButtons(
    private val recommendations: List<PlayerRecommendation>,
    private val showSourceDownNotice: MutableState<Boolean>,
    private val showRecommendationsSheet: MutableState<Boolean>,
    private val showChannelsSheet: MutableState<Boolean>,
    private val showEpgSheet: MutableState<Boolean>,
    private val showOverlayControls: MutableState<Boolean>,
    private val liveOverlayTick: MutableState<Int>,
    private val isLivePlayback: Boolean,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        if (recommendations.isNotEmpty()) {
            Button(
                onClick = RecommendationsButtonAction(
                    showSourceDownNotice,
                    showRecommendationsSheet,
                    showChannelsSheet,
                    showEpgSheet,
                    showOverlayControls,
                    liveOverlayTick,
                ),
                content = SourceDownNoticeLabels.recommendations,
            )
        } else {
            // When not live, this button is labelled as a close button and its action only hides
            // the notice.
            Button(
                onClick = LiveChannelsButtonAction(
                    isLivePlayback,
                    showSourceDownNotice,
                    showChannelsSheet,
                    showOverlayControls,
                    liveOverlayTick,
                ),
                content = { ChannelsButtonLabel(isLivePlayback).invoke(this) },
            )
        }
    }
}
