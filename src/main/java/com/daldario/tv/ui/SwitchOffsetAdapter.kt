/*
 * Passes each offset to switchLiveChannelByOffset unchanged and returns its Boolean result.
 */
package com.daldario.tv.ui

internal class SwitchOffsetAdapter(
    private val switchLiveChannelByOffset: (Int) -> Boolean
) : (Int) -> Boolean {
    override fun invoke(offset: Int): Boolean = switchLiveChannelByOffset(offset)
}
