/*
 * Binds an AppViewModel into a (HomeSection) -> Unit that forwards the chosen section to
 * selectHomeSection.
 */
package com.daldario.tv

import com.daldario.tv.ui.AppViewModel
import com.daldario.tv.ui.HomeSection
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The descriptor spells the parameter type as com.daldario.tv.ui.HomeSection, so moving that type
 * also means updating this string.
 */
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class SelectHomeSectionReference(
    viewModel: AppViewModel,
) : FunctionReferenceImpl(
    1,
    viewModel,
    AppViewModel::class.java,
    "selectHomeSection",
    "selectHomeSection(Lcom/daldario/tv/ui/HomeSection;)V",
    0,
), Function1<HomeSection, Unit> {
    /**
     * The section passes through exactly as the caller gives it.
     */
    override operator fun invoke(section: HomeSection) {
        (receiver as AppViewModel).selectHomeSection(section)
    }
}
