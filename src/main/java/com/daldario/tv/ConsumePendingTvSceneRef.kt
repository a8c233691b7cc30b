/*
 * Turns AppViewModel.consumePendingTvScene on one bound view model into a () -> Unit value.
 */
package com.daldario.tv

import com.daldario.tv.ui.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class ConsumePendingTvSceneRef(
    viewModel: AppViewModel
) : FunctionReferenceImpl(
    0,
    viewModel,
    AppViewModel::class.java,
    "consumePendingTvScene",
    "consumePendingTvScene()V",
    0
), Function0<Unit> {
    /**
     * The receiver stored by the superclass is cast back to AppViewModel on every call.
     */
    override fun invoke() {
        (receiver as AppViewModel).consumePendingTvScene()
    }
}
