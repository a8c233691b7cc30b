/*
 * Turns the accumulated vertical drag into a channel step: at or beyond 90 in either direction it
 * calls the switch callback with -1 or 1, ignoring its Boolean result.
 */
package com.daldario.tv.ui

import kotlin.jvm.internal.Ref

internal class PlayerScreenDragSwitch(private val canHandleLiveChannelNavigation: Boolean, private val verticalDrag: Ref.FloatRef, private val switchLiveChannelByOffset: (Int) -> Boolean) : (() -> Unit) {
                                                        override fun invoke() {
                                                            if (!canHandleLiveChannelNavigation) return
                                                            // Example: a total of -120 gives -1, 95 gives 1, and
                                                            // -60 or 40 switch nothing; the total is not reset
                                                            // here.
                                                            if (verticalDrag.element <= -90f) {
                                                                switchLiveChannelByOffset(-1)
                                                            } else if (verticalDrag.element >= 90f) {
                                                                switchLiveChannelByOffset(1)
                                                            }
                                                        }
                                                    }
