/*
 * Holds a lambda that takes a Long and does nothing.
 */
package com.daldario.tv.ui

val PlayerScreenLongLambda1 = { _: Long -> }
