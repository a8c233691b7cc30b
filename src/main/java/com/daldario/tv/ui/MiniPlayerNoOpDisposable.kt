/*
 * Disposable effect result whose dispose does nothing, for effects without cleanup.
 */
package com.daldario.tv.ui

import androidx.compose.runtime.DisposableEffectResult

private class MiniPlayerNoOpDisposable : DisposableEffectResult {
    override fun dispose() = Unit
}
