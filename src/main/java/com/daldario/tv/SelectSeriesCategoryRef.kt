/*
 * Turns AppViewModel.selectSeriesCategory into a (String) -> Unit bound to one view model, with
 * arity 1 matching its single parameter.
 */
package com.daldario.tv

import com.daldario.tv.ui.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class SelectSeriesCategoryRef(
    viewModel: AppViewModel
) : FunctionReferenceImpl(
    1,
    viewModel,
    AppViewModel::class.java,
    "selectSeriesCategory",
    "selectSeriesCategory(Ljava/lang/String;)V",
    0
), Function1<String, Unit> {
    /**
     * The category string passes straight through, with no checks here.
     */
    override fun invoke(category: String) {
        (receiver as AppViewModel).selectSeriesCategory(category)
    }
}
