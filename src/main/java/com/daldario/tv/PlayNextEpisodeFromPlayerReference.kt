/*
 * Binds an AppViewModel into a zero-argument function that runs playNextEpisodeFromPlayer.
 */
package com.daldario.tv

import com.daldario.tv.ui.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class PlayNextEpisodeFromPlayerReference(
    viewModel: AppViewModel,
) : FunctionReferenceImpl(
    0,
    viewModel,
    AppViewModel::class.java,
    "playNextEpisodeFromPlayer",
    "playNextEpisodeFromPlayer()V",
    0,
), Function0<Unit> {
    /**
     * This call passes no data, so choosing the next episode is left entirely to the view model.
     */
    override operator fun invoke() {
        (receiver as AppViewModel).playNextEpisodeFromPlayer()
    }
}
