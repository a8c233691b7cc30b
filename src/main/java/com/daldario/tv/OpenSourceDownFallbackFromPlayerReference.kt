/*
 * Binds an AppViewModel into a () -> Unit that calls openSourceDownFallbackFromPlayer on it, with
 * arity 0 and a ()V descriptor.
 */
package com.daldario.tv

import com.daldario.tv.ui.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class OpenSourceDownFallbackFromPlayerReference(
    viewModel: AppViewModel,
) : FunctionReferenceImpl(
    0,
    viewModel,
    AppViewModel::class.java,
    "openSourceDownFallbackFromPlayer",
    "openSourceDownFallbackFromPlayer()V",
    0,
), Function0<Unit> {
    /**
     * No argument is passed, so whatever the fallback needs has to be held by the view model
     * already.
     */
    override operator fun invoke() {
        (receiver as AppViewModel).openSourceDownFallbackFromPlayer()
    }
}
