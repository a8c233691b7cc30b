/*
 * Binds an AppViewModel into a zero-argument function that calls restartPlaybackFromPrompt.
 */
package com.daldario.tv

import com.daldario.tv.ui.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The owner, the name and the ()V descriptor describe the target method, and all three must stay
 * in step with the call in invoke.
 */
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class RestartPlaybackFromPromptReference(
    viewModel: AppViewModel,
) : FunctionReferenceImpl(
    0,
    viewModel,
    AppViewModel::class.java,
    "restartPlaybackFromPrompt",
    "restartPlaybackFromPrompt()V",
    0,
), Function0<Unit> {
    override operator fun invoke() {
        (receiver as AppViewModel).restartPlaybackFromPrompt()
    }
}
