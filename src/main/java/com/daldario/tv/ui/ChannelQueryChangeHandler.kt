/*
 * Forwards each new channel query string to setChannelQuery together with the shared query state.
 */
package com.daldario.tv.ui

import androidx.compose.runtime.MutableState

internal class ChannelQueryChangeHandler(
    private val channelQuery: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        setChannelQuery(channelQuery, it)
    }
}
