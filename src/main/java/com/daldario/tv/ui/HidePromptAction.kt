/*
 * Click action that hides the next-episode prompt by clearing its shared flag.
 */
package com.daldario.tv.ui

import androidx.compose.runtime.MutableState

internal class HidePromptAction(
    val showNextEpisodePrompt: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showNextEpisodePrompt.value = false
    }
}
