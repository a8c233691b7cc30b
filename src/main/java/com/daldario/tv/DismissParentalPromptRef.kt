/*
 * Binds AppViewModel.dismissParentalPrompt to a specific view model so it can be handed out as ()
 * -> Unit.
 */
package com.daldario.tv

import com.daldario.tv.ui.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class DismissParentalPromptRef(
    viewModel: AppViewModel
) : FunctionReferenceImpl(
    0,
    viewModel,
    AppViewModel::class.java,
    "dismissParentalPrompt",
    "dismissParentalPrompt()V",
    0
), Function0<Unit> {
    /**
     * Arity 0 in the superclass call matches this no-argument invoke.
     */
    override fun invoke() {
        (receiver as AppViewModel).dismissParentalPrompt()
    }
}
