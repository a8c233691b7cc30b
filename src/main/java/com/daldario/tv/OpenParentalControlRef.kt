/*
 * Exposes AppViewModel.openParentalControl on a bound view model as a plain () -> Unit function.
 */
package com.daldario.tv

import com.daldario.tv.ui.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class OpenParentalControlRef(
    viewModel: AppViewModel
) : FunctionReferenceImpl(
    0,
    viewModel,
    AppViewModel::class.java,
    "openParentalControl",
    "openParentalControl()V",
    0
), Function0<Unit> {
    /**
     * Arity 0 and the signature openParentalControl()V given to the superclass describe this call.
     */
    override fun invoke() {
        (receiver as AppViewModel).openParentalControl()
    }
}
