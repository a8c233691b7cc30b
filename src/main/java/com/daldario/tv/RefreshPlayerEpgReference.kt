/*
 * Binds an AppViewModel into a () -> Unit that calls refreshPlayerEpg each time it is invoked.
 */
package com.daldario.tv

import com.daldario.tv.ui.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class RefreshPlayerEpgReference(
    viewModel: AppViewModel,
) : FunctionReferenceImpl(
    0,
    viewModel,
    AppViewModel::class.java,
    "refreshPlayerEpg",
    "refreshPlayerEpg()V",
    0,
), Function0<Unit> {
    /**
     * Repeated calls are not merged here, and each one reaches the view model.
     */
    override operator fun invoke() {
        (receiver as AppViewModel).refreshPlayerEpg()
    }
}
