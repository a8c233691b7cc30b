/*
 * Stand-in for libVLC's MediaPlayer. play() opens the media's URL on a background thread and
 * reports Opening, Buffering 100 and Playing when it answers with data, or Opening and
 * EncounteredError when it does not. Nothing is decoded, so no audio track is known.
 */
package org.videolan.libvlc

import java.net.HttpURLConnection
import java.net.URL
import org.videolan.libvlc.util.VLCVideoLayout

class MediaPlayer(val libVLC: LibVLC) {
    class Event(val type: Int, val buffering: Float = 0f, val timeChanged: Long = 0L) {
        companion object {
            const val Opening = 1
            const val Buffering = 2
            const val Playing = 3
            const val Paused = 4
            const val TimeChanged = 5
            const val PositionChanged = 6
            const val EndReached = 7
            const val EncounteredError = 8
        }
    }

    fun interface EventListener {
        fun onEvent(event: Event)
    }

    class TrackDescription(val id: Int, val name: String)

    var media: Media? = null
    private var listener: EventListener? = null
    @Volatile private var playing: Thread? = null

    fun setEventListener(listener: EventListener?) {
        this.listener = listener
    }

    fun play() {
        val uri = media?.uri ?: return
        playing = Thread {
            val self = Thread.currentThread()
            fun emit(event: Event) { if (playing === self) listener?.onEvent(event) }
            emit(Event(Event.Opening))
            val readable = runCatching {
                val connection = URL(uri.toString()).openConnection() as HttpURLConnection
                try { connection.inputStream.use { it.read() >= 0 } } finally { connection.disconnect() }
            }.getOrDefault(false)
            if (readable) {
                emit(Event(Event.Buffering, buffering = 100f))
                emit(Event(Event.Playing))
            } else {
                emit(Event(Event.EncounteredError))
            }
        }.apply { isDaemon = true; start() }
    }

    /**
     * Only drops the thread so that its later events are not reported; libVLC's stop also halts
     * playback and sends a Stopped event, which this stub has no type for.
     */
    fun stop() {
        playing = null
    }

    fun release() {
        stop()
        listener = null
    }

    /**
     * Draws nothing into the layout, unlike libVLC, which renders the video there.
     */
    fun attachViews(layout: VLCVideoLayout, dm: Any?, enableSubtitles: Boolean, useTextureView: Boolean) = Unit

    fun detachViews() = Unit

    val audioTracks: Array<TrackDescription>? get() = null

    val audioTrack: Int get() = -1

    fun setAudioTrack(id: Int): Boolean = false
}
