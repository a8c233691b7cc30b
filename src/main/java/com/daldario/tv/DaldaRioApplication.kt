/*
 * Custom Application that initializes RemoteLogReporter with itself at process start, before any
 * activity is created.
 */
package com.daldario.tv

import android.app.Application

import com.daldario.tv.logging.RemoteLogReporter

class DaldaRioApplication : Application() {
    override fun onCreate() {
        super.onCreate()

        RemoteLogReporter.initialize(this)
    }
}
