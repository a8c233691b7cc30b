/*
 * Binds AppViewModel.submitParentalPin to one view model as a (String) -> Unit with arity 1.
 */
package com.daldario.tv

import com.daldario.tv.ui.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class SubmitParentalPinRef(
    viewModel: AppViewModel
) : FunctionReferenceImpl(
    1,
    viewModel,
    AppViewModel::class.java,
    "submitParentalPin",
    "submitParentalPin(Ljava/lang/String;)V",
    0
), Function1<String, Unit> {
    /**
     * The pin string is forwarded unchanged, and nothing is checked here.
     */
    override fun invoke(pin: String) {
        (receiver as AppViewModel).submitParentalPin(pin)
    }
}
