/*
 * Binds an AppViewModel into a (LivePlayerEnginePreference) -> Unit that forwards the chosen
 * engine preference to updateLivePlayerEnginePreference.
 */
package com.daldario.tv

import com.daldario.tv.data.LivePlayerEnginePreference
import com.daldario.tv.ui.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The descriptor holds the full class name of LivePlayerEnginePreference, so moving or renaming
 * that type requires editing this string to match.
 */
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class UpdateLivePlayerEnginePreferenceReference(
    viewModel: AppViewModel,
) : FunctionReferenceImpl(
    1,
    viewModel,
    AppViewModel::class.java,
    "updateLivePlayerEnginePreference",
    "updateLivePlayerEnginePreference(Lcom/daldario/tv/data/LivePlayerEnginePreference;)V",
    0,
), Function1<LivePlayerEnginePreference, Unit> {
    /**
     * The preference value reaches the view model as given, with no filtering here.
     */
    override operator fun invoke(preference: LivePlayerEnginePreference) {
        (receiver as AppViewModel).updateLivePlayerEnginePreference(preference)
    }
}
