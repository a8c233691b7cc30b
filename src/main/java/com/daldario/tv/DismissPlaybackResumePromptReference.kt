/*
 * Binds an AppViewModel into a zero-argument function that calls dismissPlaybackResumePrompt, so
 * the action can be passed around as a plain () -> Unit.
 */
package com.daldario.tv

import com.daldario.tv.ui.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The name and descriptor strings must name the same method that invoke calls.
 */
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class DismissPlaybackResumePromptReference(
    viewModel: AppViewModel,
) : FunctionReferenceImpl(
    0,
    viewModel,
    AppViewModel::class.java,
    "dismissPlaybackResumePrompt",
    "dismissPlaybackResumePrompt()V",
    0,
), Function0<Unit> {
    override operator fun invoke() {
        (receiver as AppViewModel).dismissPlaybackResumePrompt()
    }
}
