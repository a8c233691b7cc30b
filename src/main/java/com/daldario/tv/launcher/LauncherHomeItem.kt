/*
 * Immutable data holder of type, content id, title, subtitle and image URL strings.
 */
package com.daldario.tv.launcher

data class LauncherHomeItem(
    val type: String,
    val contentId: String,
    val title: String,
    val subtitle: String,
    val imageUrl: String
)
