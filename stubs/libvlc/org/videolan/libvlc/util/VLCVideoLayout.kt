/*
 * Stand-in for libVLC's VLCVideoLayout: the frame the video would be drawn in.
 */
package org.videolan.libvlc.util

import android.content.Context
import android.widget.FrameLayout

class VLCVideoLayout(context: Context) : FrameLayout(context)
