/*
 * Binds an AppViewModel into a (LiveStreamFormatPreference) -> Unit that forwards the chosen
 * format preference to updateLiveStreamFormatPreference.
 */
package com.daldario.tv

import com.daldario.tv.data.LiveStreamFormatPreference
import com.daldario.tv.ui.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The descriptor embeds the full class name of LiveStreamFormatPreference, so it has to change
 * whenever that type is renamed or moved.
 */
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class UpdateLiveStreamFormatPreferenceReference(
    viewModel: AppViewModel,
) : FunctionReferenceImpl(
    1,
    viewModel,
    AppViewModel::class.java,
    "updateLiveStreamFormatPreference",
    "updateLiveStreamFormatPreference(Lcom/daldario/tv/data/LiveStreamFormatPreference;)V",
    0,
), Function1<LiveStreamFormatPreference, Unit> {
    /**
     * The preference passes straight through, and this class adds no default or check.
     */
    override operator fun invoke(preference: LiveStreamFormatPreference) {
        (receiver as AppViewModel).updateLiveStreamFormatPreference(preference)
    }
}
