/*
 * Wraps AppViewModel.dismissUpdatePrompt as a () -> Unit tied to the view model passed in.
 */
package com.daldario.tv

import com.daldario.tv.ui.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class DismissUpdatePromptRef(
    viewModel: AppViewModel
) : FunctionReferenceImpl(
    0,
    viewModel,
    AppViewModel::class.java,
    "dismissUpdatePrompt",
    "dismissUpdatePrompt()V",
    0
), Function0<Unit> {
    /**
     * Returns Unit, so callers get no result back from the dismissal.
     */
    override fun invoke() {
        (receiver as AppViewModel).dismissUpdatePrompt()
    }
}
