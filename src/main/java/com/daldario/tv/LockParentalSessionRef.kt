/*
 * Makes AppViewModel.lockParentalSession callable as a () -> Unit bound to one view model
 * instance.
 */
package com.daldario.tv

import com.daldario.tv.ui.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class LockParentalSessionRef(
    viewModel: AppViewModel
) : FunctionReferenceImpl(
    0,
    viewModel,
    AppViewModel::class.java,
    "lockParentalSession",
    "lockParentalSession()V",
    0
), Function0<Unit> {
    /**
     * The receiver is held by the superclass, and invoke casts it back before the call.
     */
    override fun invoke() {
        (receiver as AppViewModel).lockParentalSession()
    }
}
