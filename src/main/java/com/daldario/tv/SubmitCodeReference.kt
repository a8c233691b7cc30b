/*
 * Binds an AppViewModel into a (String) -> Unit that passes an entered code to submitCode.
 */
package com.daldario.tv

import com.daldario.tv.ui.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class SubmitCodeReference(
    viewModel: AppViewModel,
) : FunctionReferenceImpl(
    1,
    viewModel,
    AppViewModel::class.java,
    "submitCode",
    "submitCode(Ljava/lang/String;)V",
    0,
), Function1<String, Unit> {
    /**
     * The code string is forwarded without trimming or checks, and empty input is passed on too.
     */
    override operator fun invoke(code: String) {
        (receiver as AppViewModel).submitCode(code)
    }
}
