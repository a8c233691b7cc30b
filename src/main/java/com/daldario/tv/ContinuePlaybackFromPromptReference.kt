/*
 * Turns an AppViewModel into a () -> Unit that calls continuePlaybackFromPrompt on it, keeping the
 * view model as the reference's bound receiver.
 */
package com.daldario.tv

import com.daldario.tv.ui.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class ContinuePlaybackFromPromptReference(
    viewModel: AppViewModel,
) : FunctionReferenceImpl(
    0,
    viewModel,
    AppViewModel::class.java,
    "continuePlaybackFromPrompt",
    "continuePlaybackFromPrompt()V",
    0,
), Function0<Unit> {
    /**
     * Each call goes to the same view model instance that was captured at construction.
     */
    override operator fun invoke() {
        (receiver as AppViewModel).continuePlaybackFromPrompt()
    }
}
