/*
 * Binds an AppViewModel into a () -> Unit whose invoke calls closePlayer on it.
 */
package com.daldario.tv

import com.daldario.tv.ui.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class ClosePlayerReference(
    viewModel: AppViewModel,
) : FunctionReferenceImpl(
    0,
    viewModel,
    AppViewModel::class.java,
    "closePlayer",
    "closePlayer()V",
    0,
), Function0<Unit> {
    /**
     * The receiver is always the view model given to the constructor, so this cast cannot fail.
     */
    override operator fun invoke() {
        (receiver as AppViewModel).closePlayer()
    }
}
