/*
 * Click action that hands the preview channel to onOpenChannel, doing nothing when it is null.
 */
package com.daldario.tv.ui

import com.daldario.tv.data.LiveChannel

internal class OpenPreviewChannelAction(
    private val previewChannel: LiveChannel?,
    private val onOpenChannel: (LiveChannel) -> Unit
) : () -> Unit {
    override fun invoke() {
        previewChannel?.let(onOpenChannel)
    }
}
