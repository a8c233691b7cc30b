/*
 * A private DisposableEffectResult whose dispose does nothing.
 */
package com.daldario.tv.ui

import androidx.compose.runtime.DisposableEffectResult

private class EmptyDispose : DisposableEffectResult {
    override fun dispose() {
    }
}
