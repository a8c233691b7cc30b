/*
 * Opens the recommendations sheet by passing true to setRecommendationsSheetShown for its shared
 * state.
 */
package com.daldario.tv.ui

import androidx.compose.runtime.MutableState

internal class ShowRecommendationsOpener(
    private val showRecommendationsSheet: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setRecommendationsSheetShown(showRecommendationsSheet, true)
    }
}
