/*
 * Flips the recommendations sheet. Opening it also closes the channels and EPG sheets, while
 * closing it leaves them as they were.
 */
package com.daldario.tv.ui

import androidx.compose.runtime.MutableState

internal class RecommendationsSheetToggle(
    private val showRecommendationsSheet: MutableState<Boolean>,
    private val showChannelsSheet: MutableState<Boolean>,
    private val showEpgSheet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showRecommendationsSheet.value = !showRecommendationsSheet.value
        if (showRecommendationsSheet.value) {
            showChannelsSheet.value = false
            showEpgSheet.value = false
        }
    }
}
