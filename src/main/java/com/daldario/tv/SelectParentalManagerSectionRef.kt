/*
 * Binds AppViewModel.selectParentalManagerSection to one view model as a (HomeSection) -> Unit,
 * and the signature names HomeSection from the ui package as the parameter type.
 */
package com.daldario.tv

import com.daldario.tv.ui.AppViewModel
import com.daldario.tv.ui.HomeSection
import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class SelectParentalManagerSectionRef(
    viewModel: AppViewModel
) : FunctionReferenceImpl(
    1,
    viewModel,
    AppViewModel::class.java,
    "selectParentalManagerSection",
    "selectParentalManagerSection(Lcom/daldario/tv/ui/HomeSection;)V",
    0
), Function1<HomeSection, Unit> {
    /**
     * The section value is passed on unchanged, and invoke adds no checks of its own.
     */
    override fun invoke(section: HomeSection) {
        (receiver as AppViewModel).selectParentalManagerSection(section)
    }
}
