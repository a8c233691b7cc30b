/*
 * Hides the recommendations sheet by passing false to setRecommendationsSheetShown for its shared
 * state.
 */
package com.daldario.tv.ui

import androidx.compose.runtime.MutableState

internal class DismissRecommendationsSheet(
    private val showRecommendationsSheet: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setRecommendationsSheetShown(showRecommendationsSheet, false)
    }
}
