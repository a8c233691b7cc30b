/*
 * Binds an AppViewModel into a no-argument function that runs its closeSeriesEpisodePicker method,
 * and carries that method's name and JVM descriptor with it.
 */
package com.daldario.tv

import com.daldario.tv.ui.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class CloseSeriesEpisodePickerReference(
    viewModel: AppViewModel,
) : FunctionReferenceImpl(
    0,
    viewModel,
    AppViewModel::class.java,
    "closeSeriesEpisodePicker",
    "closeSeriesEpisodePicker()V",
    0,
), Function0<Unit> {
    /**
     * An arity of 0 matches Function0, so invoke takes nothing and just forwards the call.
     */
    override operator fun invoke() {
        (receiver as AppViewModel).closeSeriesEpisodePicker()
    }
}
