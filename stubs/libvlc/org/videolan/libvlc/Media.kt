/*
 * Stand-in for libVLC's Media: the address of a stream and its decoder choice; nothing is parsed.
 */
package org.videolan.libvlc

import android.net.Uri

class Media(val libVLC: LibVLC, val uri: Uri) {
    var hardwareDecoding = true
        private set

    /**
     * The force flag is ignored here; libVLC uses it to forbid falling back to software decoding.
     */
    fun setHWDecoderEnabled(enabled: Boolean, force: Boolean) {
        hardwareDecoding = enabled
    }

    fun release() = Unit
}
