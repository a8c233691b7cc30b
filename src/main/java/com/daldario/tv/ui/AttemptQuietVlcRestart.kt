/*
 * Decides whether a failing VLC stream may be restarted quietly or whether to give up. Each call
 * counts restarts that land within quickRestartWindowMs of the previous one. Once the count passes
 * maxQuickRestarts it returns false. Otherwise it stamps the watchdog time, logs, and bumps both
 * nonces.
 */
package com.daldario.tv.ui

import android.os.SystemClock
import androidx.compose.runtime.MutableState
import com.daldario.tv.logging.AppLog

internal class AttemptQuietVlcRestart(
    val quickRestartWindowMs: Long,
    val maxQuickRestarts: Int,
    val currentStreamId: String,
    val activePlaybackUrl: String,
    val vlcLastRestartRealtimeMs: MutableState<Long>,
    val vlcQuickRestartCount: MutableState<Int>,
    val vlcWatchdogLastRestartMs: MutableState<Long>,
    val liveReloadNonce: MutableState<Int>,
    val liveRequestNonce: MutableState<Int>,
) : Function1<String, Boolean> {
    override fun invoke(reason: String): Boolean {
        // Uses elapsedRealtime so that wall-clock changes cannot stretch or shrink the window.
        val nowRt = SystemClock.elapsedRealtime()
        // Pencere içindeki ardışık yeniden başlatmaları say; sınır aşılınca vazgeç.
        vlcQuickRestartCount.value = if (
            vlcLastRestartRealtimeMs.value > 0L &&
            nowRt - vlcLastRestartRealtimeMs.value <= quickRestartWindowMs
        ) {
            // For example, with a 10000 ms window, a previous restart at 5000 and now at 12000
            // gives a gap of 7000, so the count grows. A gap of 15000 would reset it to 1.
            vlcQuickRestartCount.value + 1
        } else {
            1
        }
        // This is stamped even when the call gives up, so repeated failures keep the window
        // rolling and the count keeps climbing.
        vlcLastRestartRealtimeMs.value = nowRt
        if (vlcQuickRestartCount.value > maxQuickRestarts) {
            return false
        }
        // Only a restart that is allowed updates the watchdog's timestamp.
        vlcWatchdogLastRestartMs.value = nowRt
        AppLog.w(
            "DaldaRio-Playback",
            "vlc quick-restart streamId=$currentStreamId reason=$reason count=${vlcQuickRestartCount.value} url=$activePlaybackUrl",
        )
        // Incrementing both nonces gives their observers a new value on every allowed restart.
        liveReloadNonce.value += 1
        liveRequestNonce.value += 1
        return true
    }
}
