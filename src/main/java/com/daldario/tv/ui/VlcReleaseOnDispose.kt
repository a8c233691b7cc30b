/*
 * Builds the cleanup result for a DisposableEffect that releases the given LibVLC instance when
 * the effect is disposed. A null instance is skipped.
 */
package com.daldario.tv.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import org.videolan.libvlc.LibVLC

internal fun DisposableEffectScope.VlcReleaseOnDispose(vlcLib: LibVLC?): DisposableEffectResult = object : DisposableEffectResult {
    override fun dispose() {
        // runCatching discards any exception that release throws.
        runCatching { vlcLib?.release() }
    }
}
