/*
 * Wraps the app's HTTP calls. Each public request method builds one GET url, reads the whole
 * response as text through get, and maps the JSON into the Models types. Panel calls go through
 * apiText, which always adds the url-encoded username and password plus an optional action;
 * apiArray and api then parse the reply as an array or an object. Activation and version lookups
 * need no credentials and read plain JSON from the backend. The stream url methods only build
 * strings and make no request.
 */
package com.daldario.tv.data

import android.content.Context
import java.io.FileNotFoundException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject

/**
 * The provider's panel (player_api.php and the stream paths) and its own backend under
 * /AndroidApp, both on the host that the server_url setting names. Calls block: run them off the
 * main thread. A failed connection throws an IOException.
 */
class ProviderClient(private val baseUrl: String, private val username: String = "", private val password: String = "") {

    /**
     * Calls player_api.php without an action. Only a reply whose user_info.auth is 1 counts as
     * signed in; a reply without user_info yields false.
     */
    fun authenticate(): Boolean = api(null).optJSONObject("user_info")?.optInt("auth") == 1

    fun categories(action: String): List<Category> = apiArray(action).map {
        Category(it.getString("category_id"), it.getString("category_name"))
    }

    fun liveStreams(categoryId: String? = null): List<LiveChannel> = apiArray("get_live_streams", categoryId).map {
        LiveChannel(it.getString("stream_id"), it.getString("name"), it.getString("category_id"))
    }

    fun vodStreams(categoryId: String? = null): List<VodItem> = apiArray("get_vod_streams", categoryId).map {
        // A blank or missing youtube_trailer leaves the item without a trailer. Otherwise the key
        // is paired with the item's name.
        val trailer = it.optString("youtube_trailer").takeIf { key -> key.isNotBlank() }
        VodItem(
            it.getString("stream_id"),
            it.getString("name"),
            it.getString("category_id"),
            it.optString("container_extension", "mp4"),
            trailer?.let { key -> TmdbTrailer(key, it.getString("name")) },
        )
    }

    fun series(categoryId: String? = null): List<SeriesItem> = apiArray("get_series", categoryId).map {
        SeriesItem(it.getString("series_id"), it.getString("name"), it.getString("category_id"))
    }

    fun seriesEpisodes(seriesId: String): List<SeriesEpisode> {
        // The reply's episodes object maps each season key to an array of episodes. A reply
        // without that object gives an empty list.
        val seasons = api("get_series_info", "&series_id=" + enc(seriesId)).optJSONObject("episodes") ?: return emptyList()
        // Season keys come in whatever order the JSON object yields them, so the flattened
        // episodes are sorted by season and then by episode number. For example, S2E1, S1E3, S1E1
        // end up as S1E1, S1E3, S2E1. A missing season or episode_num reads as 0 and sorts first.
        return seasons.keys().asSequence().flatMap { season -> seasons.getJSONArray(season).objects() }.map {
            SeriesEpisode(
                it.getString("id"),
                it.optInt("season"),
                it.optInt("episode_num"),
                it.optString("title"),
                it.optString("container_extension", "mp4"),
            )
        }.sortedWith(compareBy({ it.season }, { it.episodeNum })).toList()
    }

    fun shortEpg(streamId: String): List<EpgEntry> =
        (api("get_short_epg", "&stream_id=" + enc(streamId)).optJSONArray("epg_listings") ?: JSONArray()).objects().map {
            // The panel gives timestamps in seconds, and multiplying by 1000 gives the
            // milliseconds EpgEntry holds: 60 becomes 60000. A reply without epg_listings gives an
            // empty list.
            EpgEntry(it.getString("title"), it.getLong("start_timestamp") * 1000, it.getLong("stop_timestamp") * 1000)
        }.toList()

    /** The credentials of an activation code, or null when the backend does not know it. */
    fun activate(code: String): Pair<String, String>? = try {
        // HttpURLConnection throws FileNotFoundException for a 404 reply, which is read here as an
        // unknown code. Any other failure still propagates to the caller.
        JSONObject(get("$baseUrl/AndroidApp/activate?code=" + enc(code))).let { it.getString("username") to it.getString("password") }
    } catch (unknown: FileNotFoundException) {
        null
    }

    fun latestVersion(): UpdateInfo = JSONObject(get("$baseUrl/AndroidApp/version.json")).let {
        UpdateInfo(it.getLong("versionCode"), it.optString("versionName"), it.getString("url"), it.optString("notes"))
    }

    /**
     * The extension picks the stream format; AppViewModel.liveUrls asks for both m3u8 and ts.
     */
    fun liveUrl(streamId: String, extension: String) = "$baseUrl/live/$username/$password/$streamId.$extension"

    fun movieUrl(item: VodItem) = "$baseUrl/movie/$username/$password/${item.streamId}.${item.containerExtension}"

    fun episodeUrl(episode: SeriesEpisode) = "$baseUrl/series/$username/$password/${episode.id}.${episode.containerExtension}"

    /**
     * A null categoryId leaves out the category_id parameter, so the panel returns the whole
     * catalog.
     */
    private fun apiArray(action: String, categoryId: String? = null): List<JSONObject> =
        JSONArray(apiText(action, categoryId?.let { "&category_id=" + enc(it) } ?: "")).objects().toList()

    private fun api(action: String?, extra: String = "") = JSONObject(apiText(action, extra))

    private fun apiText(action: String?, extra: String) =
        get("$baseUrl/player_api.php?username=${enc(username)}&password=${enc(password)}" + (action?.let { "&action=$it" } ?: "") + extra)

    private fun get(url: String): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = TIMEOUT_MS
        connection.readTimeout = TIMEOUT_MS
        // Reads the whole body before returning. disconnect in finally releases the connection
        // even when reading throws. The 10 s timeouts bound both connecting and each read.
        try {
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }

    private fun JSONArray.objects() = (0 until length()).asSequence().map { getJSONObject(it) }

    private fun enc(value: String) = URLEncoder.encode(value, "UTF-8")

    companion object {
        const val PREFS = "daldario"
        const val SERVER_URL_KEY = "server_url"
        const val DEFAULT_SERVER_URL = "https://streamhub.example"
        private const val TIMEOUT_MS = 10_000

        // A stored server_url overrides the default. RemoteLogReporter and AppViewModel both read
        // the url through this method on every request, so a change takes effect on their next
        // call.
        fun serverUrl(context: Context): String =
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(SERVER_URL_KEY, null) ?: DEFAULT_SERVER_URL
    }
}
