/*
 * Binds an AppViewModel into a (VodItem) -> Unit that forwards the item to openMovie on that view
 * model.
 */
package com.daldario.tv

import com.daldario.tv.data.VodItem
import com.daldario.tv.ui.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The descriptor names openMovie with one VodItem parameter and a void return, which matches the
 * arity 1 given first.
 */
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class OpenMovieReference(
    viewModel: AppViewModel,
) : FunctionReferenceImpl(
    1,
    viewModel,
    AppViewModel::class.java,
    "openMovie",
    "openMovie(Lcom/daldario/tv/data/VodItem;)V",
    0,
), Function1<VodItem, Unit> {
    override operator fun invoke(item: VodItem) {
        (receiver as AppViewModel).openMovie(item)
    }
}
