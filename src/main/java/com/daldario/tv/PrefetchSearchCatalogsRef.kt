/*
 * Wraps AppViewModel.prefetchSearchCatalogs as a () -> Unit bound to a single view model.
 */
package com.daldario.tv

import com.daldario.tv.ui.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class PrefetchSearchCatalogsRef(
    viewModel: AppViewModel
) : FunctionReferenceImpl(
    0,
    viewModel,
    AppViewModel::class.java,
    "prefetchSearchCatalogs",
    "prefetchSearchCatalogs()V",
    0
), Function0<Unit> {
    /**
     * Every call forwards to the same view model, with no arguments and no result.
     */
    override fun invoke() {
        (receiver as AppViewModel).prefetchSearchCatalogs()
    }
}
