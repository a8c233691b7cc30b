/*
 * Binds an AppViewModel into a (String) -> Unit that calls openPlayerRecommendation with the given
 * id.
 */
package com.daldario.tv

import com.daldario.tv.ui.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class OpenPlayerRecommendationReference(
    viewModel: AppViewModel,
) : FunctionReferenceImpl(
    1,
    viewModel,
    AppViewModel::class.java,
    "openPlayerRecommendation",
    "openPlayerRecommendation(Ljava/lang/String;)V",
    0,
), Function1<String, Unit> {
    /**
     * The id is passed through as is, and the descriptor records it as java.lang.String, which is
     * how a Kotlin String appears on the JVM.
     */
    override operator fun invoke(id: String) {
        (receiver as AppViewModel).openPlayerRecommendation(id)
    }
}
