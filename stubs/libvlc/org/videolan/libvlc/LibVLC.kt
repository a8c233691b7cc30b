/*
 * Stand-in for libVLC's LibVLC (org.videolan.android:libvlc-all), whose native libraries load only
 * on Android devices. It keeps the options and owns no engine.
 */
package org.videolan.libvlc

import android.content.Context

class LibVLC(val context: Context, val options: List<String>) {
    fun release() = Unit
}
