package com.daldario.tv.data

import androidx.compose.ui.graphics.Color

data class PlatformGroup(
    val id: String,
    val displayName: String,
    val seriesCategoryIds: List<Int> = emptyList(),
    val moviesCategoryIds: List<Int> = emptyList(),
    val brandColor: Color,
    val logoUrl: String? = null,
    val decorationId: String? = null,
    /** Optional secondary tint. */
    val brandColorAccent: Color? = null,
    val kind: Kind = Kind.STREAMING,
) {
    val hasMovies: Boolean get() = moviesCategoryIds.isNotEmpty()
    val hasSeries: Boolean get() = seriesCategoryIds.isNotEmpty()

    /** Category ids as strings, for lookups against string ids. */
    val seriesCategoryIdSet: Set<String> = seriesCategoryIds.map { it.toString() }.toSet()
    /**
     * These sets are built once at construction, and duplicate ids collapse. For example,
     * listOf(4, 427) gives {"4", "427"}. As body properties, they take no part in data class
     * equality.
     */
    val moviesCategoryIdSet: Set<String> = moviesCategoryIds.map { it.toString() }.toSet()

    /**
     * The default is STREAMING, so category groups must set kind themselves.
     */
    enum class Kind {
        /** Streaming provider or network. */
        STREAMING,
        /** Content category (kids, anime, latino, ...). */
        CATEGORY,
    }
}
