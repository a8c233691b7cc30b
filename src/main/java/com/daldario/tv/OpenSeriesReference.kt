/*
 * Binds an AppViewModel into a (SeriesItem) -> Unit that forwards a series to openSeries.
 */
package com.daldario.tv

import com.daldario.tv.data.SeriesItem
import com.daldario.tv.ui.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Two references built on the same view model instance carry the same owner, name, descriptor and
 * receiver, so they compare equal.
 */
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class OpenSeriesReference(
    viewModel: AppViewModel,
) : FunctionReferenceImpl(
    1,
    viewModel,
    AppViewModel::class.java,
    "openSeries",
    "openSeries(Lcom/daldario/tv/data/SeriesItem;)V",
    0,
), Function1<SeriesItem, Unit> {
    override operator fun invoke(series: SeriesItem) {
        (receiver as AppViewModel).openSeries(series)
    }
}
