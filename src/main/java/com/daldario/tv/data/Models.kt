/*
 * Plain value types shared between ProviderClient, which builds them from the panel's JSON, and
 * AppViewModel, which lists, filters and plays them. The three stored live playback preferences
 * are kept here as well.
 */
package com.daldario.tv.data

data class Category(val id: String, val name: String)

data class LiveChannel(val streamId: String, val name: String, val categoryId: String)

/** A movie's trailer: the video key from the panel's youtube_trailer field. */
data class TmdbTrailer(val key: String, val name: String)

/**
 * containerExtension becomes the file suffix of the movie's stream url; ProviderClient uses mp4
 * when the panel gives none.
 */
data class VodItem(
    val streamId: String,
    val name: String,
    val categoryId: String,
    val containerExtension: String,
    val trailer: TmdbTrailer?,
)

data class SeriesItem(val seriesId: String, val name: String, val categoryId: String)

data class SeriesEpisode(
    val id: String,
    val season: Int,
    val episodeNum: Int,
    val title: String,
    val containerExtension: String,
)

/** One programme of a channel's short EPG; times in epoch milliseconds. */
data class EpgEntry(val title: String, val startMs: Long, val stopMs: Long)

data class UpdateInfo(val versionCode: Long, val versionName: String, val url: String, val notes: String)

/**
 * These names are stored as text in the preferences and read back by AppViewModel.enumPref, so
 * renaming a constant resets the stored choice to AUTO.
 */
enum class LivePlayerEnginePreference { AUTO, EXO, VLC }

enum class LiveDecoderPreference { AUTO, HARDWARE, SOFTWARE }

enum class LiveStreamFormatPreference { AUTO, TS, HLS }
