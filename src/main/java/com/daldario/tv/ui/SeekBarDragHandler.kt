/*
 * Tracks a seek-bar drag by marking dragging and storing the target position without seeking yet.
 */
package com.daldario.tv.ui

import androidx.compose.runtime.MutableState

internal class SeekBarDragHandler(
    val effectiveDurationMs: Long,
    val draggingSeekBar: MutableState<Boolean>,
    val pendingSeekPositionMs: MutableState<Long>,
) : Function1<Float, Unit> {
    override fun invoke(targetFraction: Float) {
        draggingSeekBar.value = true
        // For example, fraction 0.25 of 600000 ms gives 150000. A negative fraction clamps to 0,
        // and a zero duration always yields 0.
        pendingSeekPositionMs.value = (targetFraction * effectiveDurationMs).toLong().coerceAtLeast(0L)
    }
}
