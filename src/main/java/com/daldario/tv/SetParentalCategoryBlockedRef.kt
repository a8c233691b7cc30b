/*
 * Exposes AppViewModel.setParentalCategoryBlocked as a three-argument function bound to one view
 * model, and the arity 3 and signature list HomeSection, String and Boolean in that order.
 */
package com.daldario.tv

import com.daldario.tv.ui.AppViewModel
import com.daldario.tv.ui.HomeSection
import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class SetParentalCategoryBlockedRef(
    viewModel: AppViewModel
) : FunctionReferenceImpl(
    3,
    viewModel,
    AppViewModel::class.java,
    "setParentalCategoryBlocked",
    "setParentalCategoryBlocked(Lcom/daldario/tv/ui/HomeSection;Ljava/lang/String;Z)V",
    0
), Function3<HomeSection, String, Boolean, Unit> {
    /**
     * Arguments are forwarded in the same order: section, category, then the blocked flag exactly
     * as given.
     */
    override fun invoke(section: HomeSection, category: String, blocked: Boolean) {
        (receiver as AppViewModel).setParentalCategoryBlocked(section, category, blocked)
    }
}
