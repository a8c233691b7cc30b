/*
 * Binds an AppViewModel into a (LiveChannel) -> Unit that forwards a channel to
 * previewHomeLiveChannel.
 */
package com.daldario.tv

import com.daldario.tv.data.LiveChannel
import com.daldario.tv.ui.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The reference holds the view model it was built with for its whole life, so every call reaches
 * that one instance, and a new view model needs a new reference.
 */
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class PreviewHomeLiveChannelReference(
    viewModel: AppViewModel,
) : FunctionReferenceImpl(
    1,
    viewModel,
    AppViewModel::class.java,
    "previewHomeLiveChannel",
    "previewHomeLiveChannel(Lcom/daldario/tv/data/LiveChannel;)V",
    0,
), Function1<LiveChannel, Unit> {
    override operator fun invoke(channel: LiveChannel) {
        (receiver as AppViewModel).previewHomeLiveChannel(channel)
    }
}
