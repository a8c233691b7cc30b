/*
 * Binds an AppViewModel into a (TmdbTrailer, String) -> Unit that forwards both values to
 * openTrailer.
 */
package com.daldario.tv

import com.daldario.tv.data.TmdbTrailer
import com.daldario.tv.ui.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class OpenTrailerReference(
    viewModel: AppViewModel,
) : FunctionReferenceImpl(
    2,
    viewModel,
    AppViewModel::class.java,
    "openTrailer",
    "openTrailer(Lcom/daldario/tv/data/TmdbTrailer;Ljava/lang/String;)V",
    0,
), Function2<TmdbTrailer, String, Unit> {
    /**
     * The order of the arguments matters: the trailer comes first and the title second, matching
     * both the Function2 type parameters and the descriptor.
     */
    override operator fun invoke(trailer: TmdbTrailer, title: String) {
        (receiver as AppViewModel).openTrailer(trailer, title)
    }
}
