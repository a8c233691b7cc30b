/*
 * Exposes AppViewModel.dismissParentalManager, bound to one view model, as a no-argument Unit
 * function.
 */
package com.daldario.tv

import com.daldario.tv.ui.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class DismissParentalManagerRef(
    viewModel: AppViewModel
) : FunctionReferenceImpl(
    0,
    viewModel,
    AppViewModel::class.java,
    "dismissParentalManager",
    "dismissParentalManager()V",
    0
), Function0<Unit> {
    /**
     * Each call runs the method on the view model given to the constructor.
     */
    override fun invoke() {
        (receiver as AppViewModel).dismissParentalManager()
    }
}
