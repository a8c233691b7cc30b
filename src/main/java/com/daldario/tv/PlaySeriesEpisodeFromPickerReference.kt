/*
 * Binds an AppViewModel into a (String) -> Unit that calls playSeriesEpisodeFromPicker with an
 * episode id.
 */
package com.daldario.tv

import com.daldario.tv.ui.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class PlaySeriesEpisodeFromPickerReference(
    viewModel: AppViewModel,
) : FunctionReferenceImpl(
    1,
    viewModel,
    AppViewModel::class.java,
    "playSeriesEpisodeFromPicker",
    "playSeriesEpisodeFromPicker(Ljava/lang/String;)V",
    0,
), Function1<String, Unit> {
    /**
     * The id goes through without any check, so an empty or unknown id reaches the view model
     * exactly as given.
     */
    override operator fun invoke(episodeId: String) {
        (receiver as AppViewModel).playSeriesEpisodeFromPicker(episodeId)
    }
}
