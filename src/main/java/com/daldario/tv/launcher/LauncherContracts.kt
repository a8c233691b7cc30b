/*
 * Holds string constants for an intent action, its two extra keys, and three content type values.
 */
package com.daldario.tv.launcher

object LauncherContracts {
    const val ACTION_OPEN_HOME_RECOMMENDATION = "com.daldario.tv.action.OPEN_HOME_RECOMMENDATION"
    const val EXTRA_CONTENT_ID = "content_id"
    const val EXTRA_CONTENT_TYPE = "content_type"
    const val TYPE_LIVE = "live"
    const val TYPE_MOVIE = "movie"
    const val TYPE_SERIES = "series"
}
