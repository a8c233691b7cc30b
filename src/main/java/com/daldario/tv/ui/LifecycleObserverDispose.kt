/*
 * Builds the cleanup result for a DisposableEffect. When the effect is disposed, because it leaves
 * composition or its keys change, the given observer is removed from the owner's lifecycle.
 */
package com.daldario.tv.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal fun DisposableEffectScope.LifecycleObserverDispose(lifecycleOwner: LifecycleOwner, observer: LifecycleEventObserver): DisposableEffectResult = object : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
