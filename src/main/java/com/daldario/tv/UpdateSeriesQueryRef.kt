/*
 * Binds AppViewModel.updateSeriesQuery to one view model as a (String) -> Unit with arity 1.
 */
package com.daldario.tv

import com.daldario.tv.ui.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class UpdateSeriesQueryRef(
    viewModel: AppViewModel
) : FunctionReferenceImpl(
    1,
    viewModel,
    AppViewModel::class.java,
    "updateSeriesQuery",
    "updateSeriesQuery(Ljava/lang/String;)V",
    0
), Function1<String, Unit> {
    /**
     * The query is forwarded as is, so an empty string reaches the view model too.
     */
    override fun invoke(query: String) {
        (receiver as AppViewModel).updateSeriesQuery(query)
    }
}
