/*
 * Packages AppViewModel.clearMessage as a () -> Unit bound to one view model instance.
 */
package com.daldario.tv

import com.daldario.tv.ui.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class ClearMessageRef(
    viewModel: AppViewModel
) : FunctionReferenceImpl(
    0,
    viewModel,
    AppViewModel::class.java,
    "clearMessage",
    "clearMessage()V",
    0
), Function0<Unit> {
    /**
     * The superclass keeps that instance as its receiver, and invoke casts it back.
     */
    override fun invoke() {
        (receiver as AppViewModel).clearMessage()
    }
}
