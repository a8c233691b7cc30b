/*
 * Disposable effect result with an empty dispose, for effects needing no cleanup.
 */
package com.daldario.tv.ui

import androidx.compose.runtime.DisposableEffectResult

class DisposeNoOpSecond : DisposableEffectResult {
    override fun dispose() = Unit
}
