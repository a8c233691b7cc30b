/*
 * Wraps a nullable Float so each call returns that value unchanged.
 */
package com.daldario.tv.ui

internal class QuickLiveDockProgress(private val progress: Float?) : () -> Float? by { progress }
