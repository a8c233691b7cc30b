/*
 * Dismisses the next-episode prompt and opens the recommendations sheet in one step, by writing
 * both shared flags.
 */
package com.daldario.tv.ui

import androidx.compose.runtime.MutableState

internal class HidePromptAndShowRecommendations(
    val showNextEpisodePrompt: MutableState<Boolean>,
    val showRecommendationsSheet: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showNextEpisodePrompt.value = false
        showRecommendationsSheet.value = true
    }
}
