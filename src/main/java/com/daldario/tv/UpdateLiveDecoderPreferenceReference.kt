/*
 * Binds an AppViewModel into a (LiveDecoderPreference) -> Unit that forwards the chosen preference
 * to updateLiveDecoderPreference.
 */
package com.daldario.tv

import com.daldario.tv.data.LiveDecoderPreference
import com.daldario.tv.ui.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The descriptor spells out the parameter's full class name, so renaming or moving
 * LiveDecoderPreference also means changing this string.
 */
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class UpdateLiveDecoderPreferenceReference(
    viewModel: AppViewModel,
) : FunctionReferenceImpl(
    1,
    viewModel,
    AppViewModel::class.java,
    "updateLiveDecoderPreference",
    "updateLiveDecoderPreference(Lcom/daldario/tv/data/LiveDecoderPreference;)V",
    0,
), Function1<LiveDecoderPreference, Unit> {
    /**
     * Whatever value the caller picks is passed on untouched.
     */
    override operator fun invoke(preference: LiveDecoderPreference) {
        (receiver as AppViewModel).updateLiveDecoderPreference(preference)
    }
}
