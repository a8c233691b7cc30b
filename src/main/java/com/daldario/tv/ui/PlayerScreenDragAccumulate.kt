/*
 * Adds each vertical drag delta to a shared FloatRef and consumes the pointer change, but only
 * when live channel navigation is allowed; otherwise the event passes through untouched.
 */
package com.daldario.tv.ui

import androidx.compose.ui.input.pointer.PointerInputChange
import kotlin.jvm.internal.Ref

internal class PlayerScreenDragAccumulate(private val canHandleLiveChannelNavigation: Boolean, private val verticalDrag: Ref.FloatRef) : Function2<PointerInputChange, Float, Unit> {
                                                        override fun invoke(change: PointerInputChange, dragAmount: Float) {
                                                            // The flag is fixed at construction, so changing it
                                                            // needs a new instance.
                                                            if (!canHandleLiveChannelNavigation) return
                                                            verticalDrag.element += dragAmount
                                                            change.consume()
                                                        }
                                                    }
