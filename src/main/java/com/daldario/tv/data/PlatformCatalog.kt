/*
 * A fixed, in-memory catalog of platform groups, each mapping a streaming provider or a content
 * category to numeric series and movie category ids, a brand color and, for providers, a logo URL.
 * The full list is built once; the streaming and category views filter it by kind each time they
 * are read, and byId searches it by id. Groups are not disjoint: one category id can belong to
 * several groups, for example 600 sits in both Disney+ and Infantil, and 491 in both Latino and
 * Anime. A lookup by category id can therefore match more than one group.
 */
package com.daldario.tv.data

import androidx.compose.ui.graphics.Color

/**
 * Logo URLs are built by appending a file name to this base with a string template, so
 * "netflix.png" becomes "$LOGO_BASE/netflix.png". Only the streaming entries set a logo; the
 * category entries leave logoUrl null.
 */
private const val LOGO_BASE = "https://streamhub.example/AndroidApp/platform_logos"

/**
 * As a Kotlin object this is a single shared instance, and the list below is built once, when the
 * object is first accessed.
 */
object PlatformCatalog {

    /**
     * Streaming entries come first and category entries last, and the filtered views below keep
     * that order. Streaming entries omit kind and take the STREAMING default. Category entries
     * pass CATEGORY explicitly and add brandColorAccent instead of a logo. Entries that leave out
     * a list get an empty one, so Hulu, Universal+, Fox and Starz+ report hasMovies as false.
     * Every id shown is unique, so byId finds at most one match.
     */
    val all: List<PlatformGroup> = listOf(
        // ─── Streaming platforms ───────────────────────────────────
        PlatformGroup(
            id = "netflix",
            displayName = "Netflix",
            seriesCategoryIds = listOf(378, 783),
            moviesCategoryIds = listOf(4, 427),
            brandColor = Color(0xFFE50914),
            logoUrl = "$LOGO_BASE/netflix.png",
        ),
        PlatformGroup(
            id = "disney_plus",
            displayName = "Disney+",
            seriesCategoryIds = listOf(372, 788),
            moviesCategoryIds = listOf(6, 362, 413, 429, 600, 649, 862, 871),
            brandColor = Color(0xFF113CCF),
            logoUrl = "$LOGO_BASE/disney_plus.png",
        ),
        PlatformGroup(
            id = "hbo_max",
            displayName = "HBO Max",
            seriesCategoryIds = listOf(380, 794),
            moviesCategoryIds = listOf(5, 410, 428),
            brandColor = Color(0xFF7A1FA2),
            logoUrl = "$LOGO_BASE/hbo_max.png",
        ),
        PlatformGroup(
            id = "apple_tv_plus",
            displayName = "Apple TV+",
            seriesCategoryIds = listOf(478, 780),
            moviesCategoryIds = listOf(7, 431),
            brandColor = Color(0xFF1A1A1A),
            logoUrl = "$LOGO_BASE/apple_tv_plus.png",
        ),
        PlatformGroup(
            id = "prime_video",
            displayName = "Prime Video",
            seriesCategoryIds = listOf(373),
            moviesCategoryIds = listOf(163, 752, 753),
            brandColor = Color(0xFF00A8E1),
            logoUrl = "$LOGO_BASE/prime_video.png",
        ),
        PlatformGroup(
            id = "paramount_plus",
            displayName = "Paramount+",
            seriesCategoryIds = listOf(375, 785),
            moviesCategoryIds = listOf(8),
            brandColor = Color(0xFF0064FF),
            logoUrl = "$LOGO_BASE/paramount_plus.png",
        ),
        PlatformGroup(
            id = "hulu",
            displayName = "Hulu",
            seriesCategoryIds = listOf(387),
            brandColor = Color(0xFF0E1116),
            logoUrl = "$LOGO_BASE/hulu.png",
        ),
        PlatformGroup(
            id = "vix",
            displayName = "ViX",
            seriesCategoryIds = listOf(396),
            moviesCategoryIds = listOf(235, 434),
            brandColor = Color(0xFF1A1A1A),
            logoUrl = "$LOGO_BASE/vix.png",
        ),
        PlatformGroup(
            id = "universal_plus",
            displayName = "Universal+",
            seriesCategoryIds = listOf(820),
            brandColor = Color(0xFF8E1432),
            logoUrl = "$LOGO_BASE/universal_plus.png",
        ),
        PlatformGroup(
            id = "fox",
            displayName = "Fox",
            seriesCategoryIds = listOf(470, 471),
            brandColor = Color(0xFF0033A0),
            logoUrl = "$LOGO_BASE/fox.png",
        ),
        PlatformGroup(
            id = "starz_plus",
            displayName = "Starz+",
            seriesCategoryIds = listOf(377, 814),
            brandColor = Color(0xFF000000),
            logoUrl = "$LOGO_BASE/starz_plus.png",
        ),
        // ─── Content categories ────────────────────────────────────
        PlatformGroup(
            id = "infantil",
            displayName = "Infantil",
            seriesCategoryIds = listOf(
                385, 390, 391, 392, 394, 453, 462, 464, 475, 497, 605, 702, 796, 804,
            ),
            moviesCategoryIds = listOf(
                10, 168, 170, 401, 409, 523, 526, 600,
                638, 653, 657, 848, 868, 871,
            ),
            brandColor = Color(0xFFFF6B9D),
            brandColorAccent = Color(0xFF7E2864),
            kind = PlatformGroup.Kind.CATEGORY,
        ),
        PlatformGroup(
            id = "latino",
            displayName = "Latino",
            seriesCategoryIds = listOf(
                369, 379, 383, 456, 481, 483, 486, 487, 488, 489, 491, 548, 607, 615, 616, 795, 797,
            ),
            moviesCategoryIds = listOf(
                152, 156, 317, 404, 414, 542, 594, 601, 643, 644, 670, 672,
                750, 826, 833, 850, 853, 856, 858, 875,
            ),
            brandColor = Color(0xFFE76F51),
            brandColorAccent = Color(0xFF7E2D1D),
            kind = PlatformGroup.Kind.CATEGORY,
        ),
        PlatformGroup(
            id = "anime",
            displayName = "Anime",
            seriesCategoryIds = listOf(371, 376, 399, 485, 490, 491, 498, 789, 802),
            moviesCategoryIds = listOf(144, 405, 441, 639, 865),
            brandColor = Color(0xFFE63946),
            brandColorAccent = Color(0xFF6E1A21),
            kind = PlatformGroup.Kind.CATEGORY,
        ),
        PlatformGroup(
            id = "retro",
            displayName = "Retro",
            seriesCategoryIds = listOf(397, 605, 618, 808),
            moviesCategoryIds = listOf(
                11, 307, 362, 402, 644, 661, 666, 849, 875, 877, 882,
            ),
            brandColor = Color(0xFFA0522D),
            brandColorAccent = Color(0xFF4A2615),
            kind = PlatformGroup.Kind.CATEGORY,
        ),
        PlatformGroup(
            id = "estrenos",
            displayName = "Estrenos",
            seriesCategoryIds = listOf(365, 366, 484, 598, 673, 775, 784),
            moviesCategoryIds = listOf(
                234, 280, 293, 352, 437, 597, 608, 635,
                826, 832, 833, 834, 842, 850, 866, 876, 878, 895,
            ),
            brandColor = Color(0xFFE0552E),
            brandColorAccent = Color(0xFF6F2412),
            kind = PlatformGroup.Kind.CATEGORY,
        ),
        PlatformGroup(
            id = "generos",
            displayName = "Géneros",
            seriesCategoryIds = listOf(
                363, 370, 381, 382, 384, 389, 393, 395, 400, 458,
                477, 701, 703, 704, 782, 786, 787, 793, 798, 803, 805, 810, 815,
            ),
            moviesCategoryIds = listOf(
                12, 13, 14, 15, 16, 17, 19, 20, 21, 22, 23, 24, 25, 27, 28, 29,
                150, 155, 314, 315, 319, 322, 408, 631, 641, 642, 645, 646, 648,
                650, 651, 654, 655, 658, 662, 664,
                827, 828, 831, 835, 836, 837, 838, 839, 840, 841, 845, 846, 847,
                851, 859, 864, 884,
            ),
            brandColor = Color(0xFF6A4C93),
            brandColorAccent = Color(0xFF31204D),
            kind = PlatformGroup.Kind.CATEGORY,
        ),
    )

    /**
     * The filter runs again and builds a new list on each read, so callers that use it repeatedly
     * should keep the result. With the entries above it holds eleven groups, from Netflix through
     * Starz+, because those rely on the default kind.
     */
    val streaming: List<PlatformGroup>
        get() = all.filter { it.kind == PlatformGroup.Kind.STREAMING }

    /**
     * This is also recomputed on each read. It holds the six entries marked CATEGORY, from
     * Infantil through Géneros, in catalog order.
     */
    val categories: List<PlatformGroup>
        get() = all.filter { it.kind == PlatformGroup.Kind.CATEGORY }

    /**
     * This is a linear, case-sensitive exact match on id that returns the first hit. An unknown or
     * differently cased id, such as "Netflix" instead of "netflix", returns null, so callers must
     * handle a missing group.
     */
    fun byId(id: String): PlatformGroup? = all.firstOrNull { it.id == id }
}
