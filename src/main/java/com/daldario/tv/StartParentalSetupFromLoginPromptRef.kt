/*
 * Wraps AppViewModel.startParentalSetupFromLoginPrompt as a () -> Unit bound to the view model
 * passed in.
 */
package com.daldario.tv

import com.daldario.tv.ui.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class StartParentalSetupFromLoginPromptRef(
    viewModel: AppViewModel
) : FunctionReferenceImpl(
    0,
    viewModel,
    AppViewModel::class.java,
    "startParentalSetupFromLoginPrompt",
    "startParentalSetupFromLoginPrompt()V",
    0
), Function0<Unit> {
    /**
     * The bound view model is recovered from the superclass receiver on each call.
     */
    override fun invoke() {
        (receiver as AppViewModel).startParentalSetupFromLoginPrompt()
    }
}
