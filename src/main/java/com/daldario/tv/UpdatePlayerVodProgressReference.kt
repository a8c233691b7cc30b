/*
 * Binds an AppViewModel into a (Long, Long, Boolean) -> Unit that forwards a position, a duration
 * and a force flag to updatePlayerVodProgress.
 */
package com.daldario.tv

import com.daldario.tv.ui.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The descriptor JJZ marks two primitive longs and a boolean, in that order, matching the
 * Function3 type arguments.
 */
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class UpdatePlayerVodProgressReference(
    viewModel: AppViewModel,
) : FunctionReferenceImpl(
    3,
    viewModel,
    AppViewModel::class.java,
    "updatePlayerVodProgress",
    "updatePlayerVodProgress(JJZ)V",
    0,
), Function3<Long, Long, Boolean, Unit> {
    /**
     * The boxed Long and Boolean arguments are unboxed to primitives when passed to the view model
     * method.
     */
    override operator fun invoke(positionMs: Long, durationMs: Long, force: Boolean) {
        (receiver as AppViewModel).updatePlayerVodProgress(positionMs, durationMs, force)
    }
}
