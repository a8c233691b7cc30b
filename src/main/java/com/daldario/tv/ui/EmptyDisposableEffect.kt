/*
 * Gives a DisposableEffect result that does nothing when disposed.
 */
package com.daldario.tv.ui

import androidx.compose.runtime.DisposableEffectResult

class EmptyDisposableEffect : DisposableEffectResult {
    override fun dispose() = Unit
}
