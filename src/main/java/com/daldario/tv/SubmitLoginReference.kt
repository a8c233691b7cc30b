/*
 * Binds an AppViewModel into a (String, String) -> Unit that calls submitLogin with a user and a
 * password.
 */
package com.daldario.tv

import com.daldario.tv.ui.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class SubmitLoginReference(
    viewModel: AppViewModel,
) : FunctionReferenceImpl(
    2,
    viewModel,
    AppViewModel::class.java,
    "submitLogin",
    "submitLogin(Ljava/lang/String;Ljava/lang/String;)V",
    0,
), Function2<String, String, Unit> {
    /**
     * The order is fixed with user first and pass second, as in both the Function2 type and the
     * descriptor.
     */
    override operator fun invoke(user: String, pass: String) {
        (receiver as AppViewModel).submitLogin(user, pass)
    }
}
