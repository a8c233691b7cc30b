/*
 * Binds an AppViewModel into a (String) -> Unit that passes a stream id to requestHomeLiveEpg.
 */
package com.daldario.tv

import com.daldario.tv.ui.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class RequestHomeLiveEpgReference(
    viewModel: AppViewModel,
) : FunctionReferenceImpl(
    1,
    viewModel,
    AppViewModel::class.java,
    "requestHomeLiveEpg",
    "requestHomeLiveEpg(Ljava/lang/String;)V",
    0,
), Function1<String, Unit> {
    /**
     * The stream id is handed over unchanged, and this class keeps no record of ids it has already
     * requested.
     */
    override operator fun invoke(streamId: String) {
        (receiver as AppViewModel).requestHomeLiveEpg(streamId)
    }
}
