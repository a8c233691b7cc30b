/*
 * Sends each reported line to the server as a plain-text POST on a single daemon thread. Lines
 * therefore go out in the order they were reported and never block the caller.
 */
package com.daldario.tv.logging

import android.app.Application
import android.util.Log
import com.daldario.tv.data.ProviderClient
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/** Posts AppLog's warning and error lines to the backend's /AndroidApp/logs, one at a time. */
object RemoteLogReporter {
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "remote-log").apply { isDaemon = true } }
    /**
     * Until initialize stores the Application, report drops every line, because the server url is
     * read from that context's preferences.
     */
    @Volatile private var app: Application? = null

    fun initialize(app: Application) {
        this.app = app
    }

    fun report(line: String) {
        val context = app ?: return
        executor.execute {
            runCatching {
                val connection = URL(ProviderClient.serverUrl(context) + "/AndroidApp/logs").openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8")
                connection.outputStream.use { it.write((line + "\n").toByteArray()) }
                // Reading responseCode makes the request complete before disconnect. Failures are
                // written only to logcat and never through AppLog, whose warnings would call
                // report again.
                connection.responseCode
                connection.disconnect()
            }.onFailure { Log.d("DaldaRio-Log", "remote log not sent: $it") }
        }
    }
}
