/*
 * Zeroes the shared vertical drag total and ignores the offset, so a later threshold check
 * measures only movement accumulated after this call.
 */
package com.daldario.tv.ui

import androidx.compose.ui.geometry.Offset
import kotlin.jvm.internal.Ref

internal class PlayerScreenDragReset(private val verticalDrag: Ref.FloatRef) : ((Offset) -> Unit) {
                                                        override fun invoke(offset: Offset) {
                                                            verticalDrag.element = 0f
                                                        }
                                                    }
