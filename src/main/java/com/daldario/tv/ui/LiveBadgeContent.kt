/*
 * Renders the live badge as a composable lambda: bold text in a fixed light color, with padding
 * and type size picked by the large TV layout flag.
 */
package com.daldario.tv.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class LiveBadgeContent(
    private val largeTvLayout: Boolean,
    private val liveBadge: String
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            text = liveBadge,
            modifier = Modifier.padding(horizontal = if (largeTvLayout) 14.dp else 10.dp, vertical = if (largeTvLayout) 7.dp else 5.dp),
            color = Color(0xFFE9E6F0),
            fontWeight = FontWeight.Bold,
            style = if (largeTvLayout) MaterialTheme.typography.labelLarge else MaterialTheme.typography.labelSmall
        )
    }
}
