/*
 * Watches ExoPlayer audio sink errors during live playback on TV devices and, when errors that
 * pass isExoAudioSinkTimestampDiscontinuity arrive close together, calls fallbackCurrentLiveToVlc
 * with the shared Compose state it was built with. The window start and the count are MutableState
 * objects handed in by the caller, so they are read and written in place and keep their values
 * beyond a single callback.
 */
package com.daldario.tv.ui

import android.content.Context
import android.os.SystemClock
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.media3.exoplayer.analytics.AnalyticsListener

class AudioSinkErrorAnalyticsListener(
    private val isLivePlayback: Boolean,
    private val useVlcForLive: Boolean,
    private val isTvDevice: Boolean,
    private val exoAudioSinkErrorWindowStartMs: MutableState<Long>,
    private val exoAudioSinkErrorCount: MutableState<Int>,
    private val engineAutoAllowed: Boolean,
    private val currentStreamId: String?,
    private val vlcFallbackStreamIds: SnapshotStateList<String>,
    private val exoPreferredStreamIds: SnapshotStateList<String>,
    private val activePlaybackUrl: String?,
    private val liveEngine: MutableState<LiveEngine>,
    private val exoReadySinceRealtimeMs: MutableState<Long>,
    private val liveRecoveryStep: MutableState<Int>,
    private val liveReloadNonce: MutableState<Int>,
    private val liveRequestNonce: MutableState<Int>,
    private val showOverlayControls: MutableState<Boolean>,
    private val liveOverlayTick: MutableState<Int>,
    private val context: Context?
) : AnalyticsListener {
    override fun onAudioSinkError(eventTime: AnalyticsListener.EventTime, audioSinkError: Exception) {
        // Returns early unless four conditions hold: live playback, VLC not already in use for
        // live, a TV device, and an error that passes the discontinuity check; any other error
        // leaves the window and count untouched.
        if (!isLivePlayback || useVlcForLive || !isTvDevice || !isExoAudioSinkTimestampDiscontinuity(audioSinkError)) {
            return
        }

        // Count timestamp discontinuities within a 60 s window; three of them move the channel to VLC.
        val nowMs = SystemClock.elapsedRealtime()
        val windowStart = exoAudioSinkErrorWindowStartMs.value
        // A start of zero or less means no window is open yet. Example: with a window start of
        // 10_000 and now at 75_000, the gap of 65_000 exceeds 60_000, so a new window opens with a
        // count of 1.
        if (windowStart <= 0L || nowMs - windowStart > 60_000L) {
            exoAudioSinkErrorWindowStartMs.value = nowMs
            exoAudioSinkErrorCount.value = 1
        } else {
            exoAudioSinkErrorCount.value += 1
        }

        // The count is not reset here, so each further error inside the same window calls the
        // fallback again.
        if (exoAudioSinkErrorCount.value >= 3) {
            fallbackCurrentLiveToVlc(
                engineAutoAllowed,
                isLivePlayback,
                useVlcForLive,
                currentStreamId,
                vlcFallbackStreamIds,
                exoPreferredStreamIds,
                activePlaybackUrl,
                liveEngine,
                exoReadySinceRealtimeMs,
                liveRecoveryStep,
                liveReloadNonce,
                liveRequestNonce,
                showOverlayControls,
                liveOverlayTick,
                context,
                "analytics-audio-sink-cluster",
                "Ajustando audio del canal..."
            )
        }
    }
}
