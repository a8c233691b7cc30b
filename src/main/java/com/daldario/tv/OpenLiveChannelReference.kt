/*
 * Binds an AppViewModel into a one-argument function that passes a LiveChannel to openLiveChannel,
 * with arity 1 and a descriptor that both record that one parameter.
 */
package com.daldario.tv

import com.daldario.tv.data.LiveChannel
import com.daldario.tv.ui.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class OpenLiveChannelReference(
    viewModel: AppViewModel,
) : FunctionReferenceImpl(
    1,
    viewModel,
    AppViewModel::class.java,
    "openLiveChannel",
    "openLiveChannel(Lcom/daldario/tv/data/LiveChannel;)V",
    0,
), Function1<LiveChannel, Unit> {
    /**
     * The channel goes through unchanged, and any handling of it happens in the view model.
     */
    override operator fun invoke(channel: LiveChannel) {
        (receiver as AppViewModel).openLiveChannel(channel)
    }
}
