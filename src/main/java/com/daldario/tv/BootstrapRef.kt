/*
 * Binds one AppViewModel to its bootstrap method and exposes the pair as a () -> Unit that callers
 * can pass around and invoke.
 */
package com.daldario.tv

import com.daldario.tv.ui.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class BootstrapRef(
    viewModel: AppViewModel
) : FunctionReferenceImpl(
    0,
    viewModel,
    AppViewModel::class.java,
    "bootstrap",
    "bootstrap()V",
    0
), Function0<Unit> {
    override fun invoke() {
        (receiver as AppViewModel).bootstrap()
    }
}
