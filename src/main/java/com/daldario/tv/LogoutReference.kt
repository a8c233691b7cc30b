/*
 * Binds an AppViewModel into a () -> Unit whose invoke calls logout on it.
 */
package com.daldario.tv

import com.daldario.tv.ui.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class LogoutReference(
    viewModel: AppViewModel,
) : FunctionReferenceImpl(
    0,
    viewModel,
    AppViewModel::class.java,
    "logout",
    "logout()V",
    0,
), Function0<Unit> {
    /**
     * The receiver is the constructor's view model, so this cast always holds.
     */
    override operator fun invoke() {
        (receiver as AppViewModel).logout()
    }
}
