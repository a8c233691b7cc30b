package com.daldario.tv

import com.daldario.tv.ui.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class UpdateLiveBufferSizeLimitReference(
    viewModel: AppViewModel,
) : FunctionReferenceImpl(
    1,
    viewModel,
    AppViewModel::class.java,
    "updateLiveBufferSizeLimit",
    "updateLiveBufferSizeLimit(I)V",
    0,
), Function1<Int, Unit> {
    /**
     * No range check happens here, so zero or negative values reach the view model unchanged.
     */
    override operator fun invoke(megabytes: Int) {
        (receiver as AppViewModel).updateLiveBufferSizeLimit(megabytes)
    }
}
