package com.daldario.tv

/**
 * true → принудительно включить TV-режим
 */
object AppModeOverrides {
    /**
     * Compile-time constant, inlined where read, so changing it needs a rebuild.
     */
    const val FORCE_TV_MODE = false
}
