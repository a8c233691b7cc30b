/*
 * Holds all of the app's UI state as Compose state, so DaldaRioApp recomposes when it changes.
 * Every server call runs through launchIo, which runs the call on Dispatchers.IO via io and turns
 * failures into a message. A session begins in startSession from saved or newly checked
 * credentials, and client() builds a ProviderClient from it, so most calls need a session first.
 * Browsing fills the category and item lists; opening an item builds a PlayerRequest that
 * startPlayer publishes, either at once or after the resume prompt. Parental control wraps the
 * opening of blocked categories in gate, and preferences persist under ProviderClient.PREFS.
 */
package com.daldario.tv.ui

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.daldario.tv.data.Category
import com.daldario.tv.data.EpgEntry
import com.daldario.tv.data.LiveChannel
import com.daldario.tv.data.LiveDecoderPreference
import com.daldario.tv.data.LivePlayerEnginePreference
import com.daldario.tv.data.LiveStreamFormatPreference
import com.daldario.tv.data.PlatformCatalog
import com.daldario.tv.data.ProviderClient
import com.daldario.tv.data.SeriesEpisode
import com.daldario.tv.data.SeriesItem
import com.daldario.tv.data.TmdbTrailer
import com.daldario.tv.data.UpdateInfo
import com.daldario.tv.data.VodItem
import com.daldario.tv.launcher.LauncherContracts
import com.daldario.tv.logging.AppLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

enum class HomeSection { HOME, LIVE, MOVIES, SERIES }

enum class LiveEngine { EXO, VLC }

data class PlayerRecommendation(val id: String, val title: String)

/**
 * What the player shows: a live channel (kind LIVE) with its url candidates and the channel list
 * to switch in, a movie (MOVIES) or a series episode (SERIES). source is the home section it was
 * opened from.
 */
data class PlayerRequest(
    val kind: HomeSection,
    val id: String,
    val title: String,
    val categoryId: String,
    val urls: List<String>,
    val source: HomeSection,
    val startPositionMs: Long = 0L,
    val channels: List<LiveChannel> = emptyList(),
    val recommendations: List<PlayerRecommendation> = emptyList(),
    val series: SeriesItem? = null,
    val episodes: List<SeriesEpisode> = emptyList(),
) {
    val isLive: Boolean get() = kind == HomeSection.LIVE
    /**
     * The episode after the current one in the episodes list. It is null when the id is not in the
     * list or is the last entry, and always null for live and movie requests, whose episodes list
     * is empty.
     */
    val nextEpisode: SeriesEpisode? get() = episodes.indexOfFirst { it.id == id }.takeIf { it >= 0 }?.let { episodes.getOrNull(it + 1) }
}

data class ResumePrompt(val request: PlayerRequest, val positionMs: Long)

data class SeriesPicker(val series: SeriesItem, val episodes: List<SeriesEpisode>)

/** The PIN dialog: setting a first PIN (setup) or checking it, then running what waited for it. */
class ParentalPrompt(val setup: Boolean, val error: String? = null, val then: () -> Unit = {})

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val prefs = application.getSharedPreferences(ProviderClient.PREFS, Context.MODE_PRIVATE)
    // The signed-in username and password. It is set by startSession and cleared by logout, and
    // client() throws while it is null.
    private var session: Pair<String, String>? = null

    var signedIn by mutableStateOf(false)
        private set
    var message by mutableStateOf<String?>(null)
        private set
    var updateInfo by mutableStateOf<UpdateInfo?>(null)
        private set
    var homeSection by mutableStateOf(HomeSection.HOME)
        private set
    var pendingTvScene by mutableStateOf<HomeSection?>(null)
        private set

    var liveCategories by mutableStateOf(emptyList<Category>())
        private set
    var movieCategories by mutableStateOf(emptyList<Category>())
        private set
    var seriesCategories by mutableStateOf(emptyList<Category>())
        private set
    var selectedLiveCategory by mutableStateOf<String?>(null)
        private set
    var selectedMovieCategory by mutableStateOf<String?>(null)
        private set
    var selectedSeriesCategory by mutableStateOf<String?>(null)
        private set
    private var liveChannels by mutableStateOf(emptyList<LiveChannel>())
    private var movies by mutableStateOf(emptyList<VodItem>())
    private var seriesList by mutableStateOf(emptyList<SeriesItem>())
    // The whole catalogs, empty until prefetchSearchCatalogs loads them. Searches, launcher
    // lookups and recommendations use them, and logout clears them.
    private var allLive by mutableStateOf(emptyList<LiveChannel>())
    private var allMovies by mutableStateOf(emptyList<VodItem>())
    private var allSeries by mutableStateOf(emptyList<SeriesItem>())
    // Keeps prefetchSearchCatalogs from starting a second load. It is reset when a load fails, so
    // a later call tries again.
    private var searchCatalogsRequested = false
    var liveQuery by mutableStateOf("")
        private set
    var movieQuery by mutableStateOf("")
        private set
    var seriesQuery by mutableStateOf("")
        private set

    /** The list a section shows: its category, or with a query the matches across all categories. */
    val liveItems: List<LiveChannel>
        get() = if (liveQuery.isBlank()) liveChannels else allLive.filter { it.name.contains(liveQuery.trim(), true) && !isLocked(HomeSection.LIVE, it.categoryId) }
    // As with liveItems, the trimmed query is matched case-insensitively against names in the
    // whole catalog, and blocked categories are left out. Before the catalogs are prefetched, a
    // query finds nothing.
    val movieItems: List<VodItem>
        get() = if (movieQuery.isBlank()) movies else allMovies.filter { it.name.contains(movieQuery.trim(), true) && !isLocked(HomeSection.MOVIES, it.categoryId) }
    val seriesItems: List<SeriesItem>
        get() = if (seriesQuery.isBlank()) seriesList else allSeries.filter { it.name.contains(seriesQuery.trim(), true) && !isLocked(HomeSection.SERIES, it.categoryId) }

    var homePreviewChannel by mutableStateOf<LiveChannel?>(null)
        private set
    var homeEpg by mutableStateOf(emptyList<EpgEntry>())
        private set

    var playerRequest by mutableStateOf<PlayerRequest?>(null)
        private set
    var playerEpg by mutableStateOf(emptyList<EpgEntry>())
        private set
    var resumePrompt by mutableStateOf<ResumePrompt?>(null)
        private set
    var seriesPicker by mutableStateOf<SeriesPicker?>(null)
        private set
    // Starts one interval in the past, so the first progress update is always saved, because
    // elapsedRealtime is never negative. startPlayer resets it the same way.
    private var lastProgressSaveMs = -PROGRESS_SAVE_INTERVAL_MS

    /** Live streams moved to VLC by the automatic engine, and those kept on ExoPlayer, this run. */
    val vlcFallbackStreamIds = mutableStateListOf<String>()
    val exoPreferredStreamIds = mutableStateListOf<String>()

    // Read from the stored enum name; a missing or unknown name falls back to AUTO.
    var livePlayerEnginePreference by mutableStateOf(enumPref(KEY_ENGINE, LivePlayerEnginePreference.AUTO))
        private set
    var liveDecoderPreference by mutableStateOf(enumPref(KEY_DECODER, LiveDecoderPreference.AUTO))
        private set
    var liveStreamFormatPreference by mutableStateOf(enumPref(KEY_FORMAT, LiveStreamFormatPreference.AUTO))
        private set
    // 0 when nothing is stored.
    var liveBufferSizeLimitMb by mutableStateOf(prefs.getInt(KEY_BUFFER, 0))
        private set

    // null until a PIN is set; while it is null, no category counts as locked.
    var parentalPin by mutableStateOf(prefs.getString(KEY_PIN, null))
        private set
    var parentalUnlocked by mutableStateOf(false)
        private set
    // One set of blocked category ids per section, read once from blocked_<section>.
    // setParentalCategoryBlocked replaces the whole map, so Compose sees the change.
    var blockedCategories by mutableStateOf(HomeSection.values().associateWith { prefs.getStringSet(blockedKey(it), emptySet())!!.toSet() })
        private set
    var parentalPrompt by mutableStateOf<ParentalPrompt?>(null)
        private set
    var parentalManagerOpen by mutableStateOf(false)
        private set
    var parentalManagerSection by mutableStateOf(HomeSection.LIVE)
        private set
    // Set after a sign-in when no PIN exists and setup was never skipped.
    var loginParentalPrompt by mutableStateOf(false)
        private set

    // ─── Start and sign-in ─────────────────────────────────────────

    fun bootstrap() {
        // Saved credentials start a session straight away, without checking them with the server
        // again. Without them, the user stays signed out.
        val user = prefs.getString(KEY_USER, null)
        val pass = prefs.getString(KEY_PASS, null)
        if (user != null && pass != null) startSession(user, pass)
        // The version check needs no session. It sets updateInfo only when the server's
        // versionCode is above the installed one, as with 42 against 41. A failure is logged at
        // info level only, so it is not sent to the server.
        viewModelScope.launch {
            runCatching { withContext(Dispatchers.IO) { ProviderClient(serverUrl()).latestVersion() } }
                .onSuccess { if (it.versionCode > appVersionCode()) updateInfo = it }
                .onFailure { AppLog.i(TAG, "version check failed: $it") }
        }
    }

    fun dismissUpdatePrompt() {
        updateInfo = null
    }

    fun submitLogin(user: String, pass: String) {
        if (user.isBlank() || pass.isBlank()) {
            message = "Completa usuario y contraseña."
            return
        }
        launchIo {
            // Checks a client built with the trimmed user and the password as typed. Only on
            // success are the credentials stored and the session started, so a wrong password
            // leaves the saved ones untouched.
            if (!io(ProviderClient(serverUrl(), user.trim(), pass)) { authenticate() }) {
                message = "Usuario o contraseña incorrectos."
                return@launchIo
            }
            prefs.edit().putString(KEY_USER, user.trim()).putString(KEY_PASS, pass).apply()
            startSession(user.trim(), pass)
            // Offers parental setup after sign-in unless a PIN already exists or setup was skipped
            // before.
            if (parentalPin == null && !prefs.getBoolean(KEY_SKIP_PARENTAL, false)) loginParentalPrompt = true
        }
    }

    fun submitCode(code: String) {
        if (code.isBlank()) {
            message = "Ingresa tu código de activación."
            return
        }
        launchIo {
            // Activation uses a client without credentials. The returned pair goes through
            // submitLogin, so it is checked and stored like typed credentials.
            val credentials = io(ProviderClient(serverUrl())) { activate(code.trim()) }
            if (credentials == null) message = "Código de activación no válido." else submitLogin(credentials.first, credentials.second)
        }
    }

    fun clearMessage() {
        message = null
    }

    fun logout() {
        // Removes only the stored credentials; the preferences, PIN, blocked categories and saved
        // progress all stay. The category and item lists also stay until the next startSession
        // replaces them.
        prefs.edit().remove(KEY_USER).remove(KEY_PASS).apply()
        session = null
        signedIn = false
        playerRequest = null
        homeSection = HomeSection.HOME
        homePreviewChannel = null
        liveQuery = ""
        movieQuery = ""
        seriesQuery = ""
        allLive = emptyList()
        allMovies = emptyList()
        allSeries = emptyList()
        searchCatalogsRequested = false
        // Locks parental control again, so blocked categories need the PIN after the next sign-in.
        parentalUnlocked = false
    }

    private fun startSession(user: String, pass: String) {
        session = user to pass
        signedIn = true
        // The three category lists load one after another. Each section then shows its first
        // category that is not blocked, or nothing when all are blocked. A failure stops the
        // remaining loads.
        launchIo {
            liveCategories = io { categories("get_live_categories") }
            movieCategories = io { categories("get_vod_categories") }
            seriesCategories = io { categories("get_series_categories") }
            liveCategories.firstOrNull { !isLocked(HomeSection.LIVE, it.id) }?.let { showLiveCategory(it.id) }
            movieCategories.firstOrNull { !isLocked(HomeSection.MOVIES, it.id) }?.let { showMovieCategory(it.id) }
            seriesCategories.firstOrNull { !isLocked(HomeSection.SERIES, it.id) }?.let { showSeriesCategory(it.id) }
        }
    }

    // ─── Home and browsing ─────────────────────────────────────────

    fun selectHomeSection(section: HomeSection) {
        homeSection = section
    }

    fun previewHomeLiveChannel(channel: LiveChannel) {
        homePreviewChannel = channel
    }

    fun requestHomeLiveEpg(streamId: String) {
        // Quiet: a failed EPG load keeps the previous homeEpg and shows no message.
        launchIo(quiet = true) { homeEpg = io { shortEpg(streamId) } }
    }

    fun consumePendingTvScene() {
        pendingTvScene = null
    }

    // Clearing the query makes the section show the chosen category instead of search results. For
    // a blocked category, both steps wait for the PIN.
    fun selectLiveCategory(categoryId: String) = gate(HomeSection.LIVE, categoryId) {
        liveQuery = ""
        launchIo { showLiveCategory(categoryId) }
    }

    fun selectMovieCategory(categoryId: String) = gate(HomeSection.MOVIES, categoryId) {
        movieQuery = ""
        launchIo { showMovieCategory(categoryId) }
    }

    fun selectSeriesCategory(categoryId: String) = gate(HomeSection.SERIES, categoryId) {
        seriesQuery = ""
        launchIo { showSeriesCategory(categoryId) }
    }

    private suspend fun showLiveCategory(categoryId: String) {
        selectedLiveCategory = categoryId
        liveChannels = io { liveStreams(categoryId) }
    }

    /**
     * A PlatformCatalog group id lists the whole catalog's items whose category is in the group;
     * the catalog that prefetchSearchCatalogs loaded serves when it is there.
     */
    private suspend fun showMovieCategory(categoryId: String) {
        selectedMovieCategory = categoryId
        val group = PlatformCatalog.byId(categoryId)
        // A PlatformCatalog group keeps only catalog movies whose category is in its set, minus
        // blocked ones. A group of categories 3 and 7, for example, lists the movies of those two.
        // An ordinary category id is sent to the server as the filter instead.
        movies = if (group == null) io { vodStreams(categoryId) } else allMovies.ifEmpty { io { vodStreams() } }.filter {
            it.categoryId in group.moviesCategoryIdSet && !isLocked(HomeSection.MOVIES, it.categoryId)
        }
    }

    private suspend fun showSeriesCategory(categoryId: String) {
        selectedSeriesCategory = categoryId
        val group = PlatformCatalog.byId(categoryId)
        seriesList = if (group == null) io { series(categoryId) } else allSeries.ifEmpty { io { series() } }.filter {
            it.categoryId in group.seriesCategoryIdSet && !isLocked(HomeSection.SERIES, it.categoryId)
        }
    }

    fun updateLiveQuery(query: String) {
        liveQuery = query
    }

    fun updateMovieQuery(query: String) {
        movieQuery = query
    }

    fun updateSeriesQuery(query: String) {
        seriesQuery = query
    }

    fun prefetchSearchCatalogs() {
        // Needs a session because io uses client(). The flag makes repeated calls start only one
        // load.
        if (searchCatalogsRequested || session == null) return
        searchCatalogsRequested = true
        // Quiet, so a background load never shows a message. The three lists load in order, and
        // after a failure the lists already loaded stay in place.
        launchIo(quiet = true, onFailure = { searchCatalogsRequested = false }) {
            allLive = io { liveStreams() }
            allMovies = io { vodStreams() }
            allSeries = io { series() }
        }
    }

    /** A launcher recommendation: the live channel, movie or series with that content id. */
    fun openLauncherContent(type: String?, contentId: String?) {
        // An unknown type, or an id not in the catalog, opens nothing. When the catalog was not
        // prefetched, the whole list is fetched for the lookup but not kept.
        if (session == null || contentId == null) return
        launchIo {
            when (type) {
                LauncherContracts.TYPE_LIVE -> allLive.ifEmpty { io { liveStreams() } }.firstOrNull { it.streamId == contentId }?.let(::openLiveChannel)
                LauncherContracts.TYPE_MOVIE -> allMovies.ifEmpty { io { vodStreams() } }.firstOrNull { it.streamId == contentId }?.let(::openMovie)
                LauncherContracts.TYPE_SERIES -> allSeries.ifEmpty { io { series() } }.firstOrNull { it.seriesId == contentId }?.let(::openSeries)
            }
        }
    }

    // ─── Playback ──────────────────────────────────────────────────

    fun openLiveChannel(channel: LiveChannel) = gate(HomeSection.LIVE, channel.categoryId) {
        // The channels to switch between: those of the playing request when it holds this channel,
        // else the list on screen, else the channel's category from the whole catalog. As a last
        // resort, the list is just this channel.
        val channels = playerRequest?.channels?.takeIf { channel in it }
            ?: liveItems.takeIf { channel in it }
            ?: allLive.filter { it.categoryId == channel.categoryId }.ifEmpty { listOf(channel) }
        // distinct drops channels present in both lists, since data classes compare by value.
        val recommendations = (liveChannels + allLive).distinct()
            .filter { it.categoryId == channel.categoryId && it != channel }
            .map { PlayerRecommendation(it.streamId, it.name) }
        startPlayer(
            PlayerRequest(
                HomeSection.LIVE, channel.streamId, channel.name, channel.categoryId,
                liveUrls(channel.streamId), playerSource(),
                channels = channels, recommendations = recommendations,
            )
        )
    }

    /** A live stream's url candidates: .m3u8 then .ts, or .ts first with the TS preference. */
    fun liveUrls(streamId: String): List<String> {
        // With TS the candidates are ts then m3u8; with AUTO or HLS they are m3u8 then ts. For
        // example, stream 12 gives …/12.m3u8 and then …/12.ts.
        val extensions = if (liveStreamFormatPreference == LiveStreamFormatPreference.TS) listOf("ts", "m3u8") else listOf("m3u8", "ts")
        return client().let { client -> extensions.map { client.liveUrl(streamId, it) } }
    }

    fun openMovie(item: VodItem) = gate(HomeSection.MOVIES, item.categoryId) {
        val recommendations = (movieItems + allMovies).distinct()
            .filter { it.categoryId == item.categoryId && it != item }
            .map { PlayerRecommendation(it.streamId, it.name) }
        // Movies go through the resume rule, while live channels always start at once.
        playWithResumeRule(
            PlayerRequest(HomeSection.MOVIES, item.streamId, item.name, item.categoryId, listOf(client().movieUrl(item)), playerSource(), recommendations = recommendations)
        )
    }

    fun openSeries(series: SeriesItem) = gate(HomeSection.SERIES, series.categoryId) {
        // The picker appears only after the episode list has loaded; a failure shows the
        // connection message instead.
        launchIo { seriesPicker = SeriesPicker(series, io { seriesEpisodes(series.seriesId) }) }
    }

    fun closeSeriesEpisodePicker() {
        seriesPicker = null
    }

    fun playSeriesEpisodeFromPicker(episodeId: String) {
        val picker = seriesPicker ?: return
        val episode = picker.episodes.firstOrNull { it.id == episodeId } ?: return
        seriesPicker = null
        playWithResumeRule(episodeRequest(picker.series, picker.episodes, episode))
    }

    fun playNextEpisodeFromPlayer() {
        val request = playerRequest ?: return
        val next = request.nextEpisode ?: return
        // Plays the next episode from the start, without the resume prompt. series is always set
        // here, because only episodeRequest fills episodes and it also sets series.
        startPlayer(episodeRequest(request.series!!, request.episodes, next))
    }

    // The title joins the series name with season and episode, so season 2 episode 5 reads T2E5.
    // Every other episode in the list becomes a recommendation.
    private fun episodeRequest(series: SeriesItem, episodes: List<SeriesEpisode>, episode: SeriesEpisode) = PlayerRequest(
        HomeSection.SERIES, episode.id, "${series.name} T${episode.season}E${episode.episodeNum} ${episode.title}",
        series.categoryId, listOf(client().episodeUrl(episode)), playerSource(),
        recommendations = episodes.filter { it != episode }.map { PlayerRecommendation(it.id, "T${it.season}E${it.episodeNum} ${it.title}") },
        series = series, episodes = episodes,
    )

    /** Saved progress of at least 30 s and under 95 % asks first whether to resume. */
    private fun playWithResumeRule(request: PlayerRequest) {
        val (positionMs, durationMs) = savedProgress(request)
        // Position 45000 of 600000 ms is 7.5 %, so the prompt appears; 580000 of 600000 is about
        // 96.7 %, so playback starts from the beginning. An unknown duration of 0 prompts for any
        // position of 30 s or more. Multiplying by 100 and by 95 avoids fractions.
        if (positionMs >= RESUME_MIN_MS && (durationMs <= 0 || positionMs * 100 < durationMs * 95)) {
            resumePrompt = ResumePrompt(request, positionMs)
        } else {
            startPlayer(request)
        }
    }

    fun continuePlaybackFromPrompt() {
        val prompt = resumePrompt ?: return
        resumePrompt = null
        // Only this copy carries the saved position; the prompt's own request still starts at 0.
        startPlayer(prompt.request.copy(startPositionMs = prompt.positionMs))
    }

    fun restartPlaybackFromPrompt() {
        val prompt = resumePrompt ?: return
        resumePrompt = null
        // Clears the saved position, so the prompt does not appear again for this item.
        prefs.edit().remove(progressKey(prompt.request)).apply()
        startPlayer(prompt.request)
    }

    fun dismissPlaybackResumePrompt() {
        resumePrompt = null
    }

    /** Saved when forced or 10 s after the last save; 95 % or more counts as seen and clears it. */
    fun updatePlayerVodProgress(positionMs: Long, durationMs: Long, force: Boolean) {
        // Live playback never saves progress.
        val request = playerRequest?.takeIf { !it.isLive } ?: return
        val now = SystemClock.elapsedRealtime()
        // Unforced calls within 10 s of the last save are dropped: with a save at 0 s, a call at 4
        // s is skipped and one at 10 s is saved.
        if (!force && now - lastProgressSaveMs < PROGRESS_SAVE_INTERVAL_MS) return
        lastProgressSaveMs = now
        val key = progressKey(request)
        // 95 % or more, such as 5700000 of 6000000 ms, removes the entry, and a position of 0
        // stores nothing. Otherwise the value is stored as position/duration, which savedProgress
        // splits again.
        if (durationMs > 0 && positionMs * 100 >= durationMs * 95) {
            prefs.edit().remove(key).apply()
        } else if (positionMs > 0) {
            prefs.edit().putString(key, "$positionMs/$durationMs").apply()
        }
    }

    fun openPlayerRecommendation(id: String) {
        val request = playerRequest ?: return
        when (request.kind) {
            // Looks the id up in the playing list first and then in the whole catalog. Series
            // recommendations are episodes and go through the resume rule.
            HomeSection.LIVE -> (request.channels + allLive).firstOrNull { it.streamId == id }?.let(::openLiveChannel)
            HomeSection.MOVIES -> (movieItems + allMovies).firstOrNull { it.streamId == id }?.let(::openMovie)
            else -> request.episodes.firstOrNull { it.id == id }?.let { playWithResumeRule(episodeRequest(request.series!!, request.episodes, it)) }
        }
    }

    fun openSourceDownFallbackFromPlayer() {
        val request = playerRequest ?: return
        // Takes the first recommendation other than the current item. With none left, the player
        // closes and a message is shown.
        val other = request.recommendations.firstOrNull { it.id != request.id }
        if (other != null) {
            openPlayerRecommendation(other.id)
        } else {
            closePlayer()
            message = "No hay otra opción disponible por ahora."
        }
    }

    fun refreshPlayerEpg() {
        val request = playerRequest?.takeIf { it.isLive } ?: return
        // Only live requests have an EPG. The request is read once, so the call asks for the
        // stream that was playing when it started.
        launchIo(quiet = true) { playerEpg = io { shortEpg(request.id) } }
    }

    fun closePlayer() {
        // Does nothing when no player is open. Otherwise it tells the UI which home section to
        // return to, and consumePendingTvScene clears that once it has been handled.
        pendingTvScene = playerRequest?.source ?: return
        playerRequest = null
    }

    fun openTrailer(trailer: TmdbTrailer, title: String) {
        // The key is the video id from the youtube_trailer field. NEW_TASK is required because the
        // application context starts the activity; when no app takes the link, the user sees a
        // message.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=${trailer.key}"))
            .putExtra(Intent.EXTRA_TITLE, title)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        runCatching { getApplication<Application>().startActivity(intent) }
            .onFailure { message = "No se pudo abrir el tráiler." }
    }

    private fun startPlayer(request: PlayerRequest) {
        // Clears the old EPG and resets the save timer before publishing, so the new request shows
        // no stale listings and saves its first progress at once.
        playerEpg = emptyList()
        lastProgressSaveMs = -PROGRESS_SAVE_INTERVAL_MS
        playerRequest = request
        refreshPlayerEpg()
    }

    // Inside the player the current request's source is kept, so moving between items still
    // returns to the section the player was first opened from.
    private fun playerSource() = playerRequest?.source ?: homeSection

    // For example progress_MOVIES_123; the kind keeps movie and episode ids apart.
    private fun progressKey(request: PlayerRequest) = "progress_${request.kind}_${request.id}"

    private fun savedProgress(request: PlayerRequest): Pair<Long, Long> {
        // No entry gives 0 and 0, which the resume rule treats as nothing saved.
        val parts = prefs.getString(progressKey(request), null)?.split("/") ?: return 0L to 0L
        return parts[0].toLong() to parts[1].toLong()
    }

    // ─── Player settings ───────────────────────────────────────────

    fun updateLivePlayerEnginePreference(preference: LivePlayerEnginePreference) {
        livePlayerEnginePreference = preference
        // Stored by enum name, which enumPref reads back on the next start.
        prefs.edit().putString(KEY_ENGINE, preference.name).apply()
    }

    fun updateLiveDecoderPreference(preference: LiveDecoderPreference) {
        liveDecoderPreference = preference
        prefs.edit().putString(KEY_DECODER, preference.name).apply()
    }

    fun updateLiveStreamFormatPreference(preference: LiveStreamFormatPreference) {
        liveStreamFormatPreference = preference
        prefs.edit().putString(KEY_FORMAT, preference.name).apply()
    }

    fun updateLiveBufferSizeLimit(megabytes: Int) {
        liveBufferSizeLimitMb = megabytes
        prefs.edit().putInt(KEY_BUFFER, megabytes).apply()
    }

    // ─── Parental control ──────────────────────────────────────────

    private fun isLocked(section: HomeSection, categoryId: String) =
        parentalPin != null && !parentalUnlocked && categoryId in blockedCategories[section].orEmpty()

    /** Runs action at once, or after the right PIN when it opens a blocked category while locked. */
    private fun gate(section: HomeSection, categoryId: String, action: () -> Unit) {
        // A category is locked only while a PIN exists, the session is not unlocked, and the
        // category is in its section's blocked set; one correct PIN unlocks every category until
        // lockParentalSession or logout. For a locked category the action waits in the prompt and
        // runs only after the right PIN, and dismissing the prompt drops it.
        if (isLocked(section, categoryId)) parentalPrompt = ParentalPrompt(setup = false, then = action) else action()
    }

    fun openParentalControl() {
        when {
            // Without a PIN, the first entry sets one. Either way the manager opens after the PIN
            // step, or at once when already unlocked.
            parentalPin == null -> parentalPrompt = ParentalPrompt(setup = true) { parentalManagerOpen = true }
            !parentalUnlocked -> parentalPrompt = ParentalPrompt(setup = false) { parentalManagerOpen = true }
            else -> parentalManagerOpen = true
        }
    }

    fun submitParentalPin(pin: String) {
        val prompt = parentalPrompt ?: return
        when {
            // Rejects anything but exactly four ASCII digits, such as 12a4 or 123. The prompt
            // stays open with an error and keeps its pending action.
            pin.length != 4 || !pin.all { it in '0'..'9' } -> parentalPrompt = ParentalPrompt(prompt.setup, "El PIN debe tener 4 dígitos.", prompt.then)
            !prompt.setup && pin != parentalPin -> parentalPrompt = ParentalPrompt(false, "PIN incorrecto.", prompt.then)
            else -> {
                if (prompt.setup) {
                    // Setting the PIN also unlocks the session, so the user is not asked for it
                    // again right away.
                    prefs.edit().putString(KEY_PIN, pin).apply()
                    parentalPin = pin
                }
                parentalUnlocked = true
                parentalPrompt = null
                // then runs after the prompt is cleared, so a prompt opened by the action itself
                // is not overwritten.
                prompt.then()
            }
        }
    }

    fun dismissParentalPrompt() {
        parentalPrompt = null
    }

    fun selectParentalManagerSection(section: HomeSection) {
        parentalManagerSection = section
    }

    fun setParentalCategoryBlocked(section: HomeSection, categoryId: String, blocked: Boolean) {
        // Adding an id that is already blocked, or removing one that is not, leaves the set
        // unchanged.
        val ids = blockedCategories[section].orEmpty().let { if (blocked) it + categoryId else it - categoryId }
        blockedCategories = blockedCategories + (section to ids)
        prefs.edit().putStringSet(blockedKey(section), ids).apply()
    }

    fun dismissParentalManager() {
        parentalManagerOpen = false
    }

    fun lockParentalSession() {
        parentalUnlocked = false
    }

    fun startParentalSetupFromLoginPrompt() {
        loginParentalPrompt = false
        openParentalControl()
    }

    fun skipParentalSetupAtLogin() {
        loginParentalPrompt = false
        // Stored, so later sign-ins no longer offer parental setup.
        prefs.edit().putBoolean(KEY_SKIP_PARENTAL, true).apply()
    }

    // ─── Plumbing ──────────────────────────────────────────────────

    private fun serverUrl() = ProviderClient.serverUrl(getApplication())

    // Builds a new client with the session credentials for each call and throws when there is no
    // session.
    private fun client() = session!!.let { ProviderClient(serverUrl(), it.first, it.second) }

    // The client argument is evaluated on the caller's thread. The call runs on Dispatchers.IO,
    // and its result comes back to viewModelScope's main dispatcher.
    private suspend fun <T> io(client: ProviderClient = client(), call: ProviderClient.() -> T): T =
        withContext(Dispatchers.IO) { client.call() }

    /** Runs a server job; a failure is logged and, unless quiet, told to the user. */
    private fun launchIo(quiet: Boolean = false, onFailure: () -> Unit = {}, block: suspend () -> Unit) = viewModelScope.launch {
        // Any Exception, including a missing session, an HTTP error or bad JSON, is caught. It is
        // logged as a warning, which AppLog also sends to the server, and onFailure runs before
        // the message is set.
        try {
            block()
        } catch (failure: Exception) {
            AppLog.w(TAG, "server request failed: $failure")
            onFailure()
            if (!quiet) message = "No se pudo conectar con el servidor."
        }
    }

    private fun appVersionCode(): Long = getApplication<Application>().let { it.packageManager.getPackageInfo(it.packageName, 0).longVersionCode }

    // Looks the stored name up among the enum's constants; an unknown name falls back to default
    // instead of throwing as valueOf would.
    private inline fun <reified T : Enum<T>> enumPref(key: String, default: T): T =
        prefs.getString(key, null)?.let { name -> enumValues<T>().firstOrNull { it.name == name } } ?: default

    // For example blocked_LIVE. The key uses the enum name, so renaming a section loses its stored
    // blocks.
    private fun blockedKey(section: HomeSection) = "blocked_$section"

    private companion object {
        const val TAG = "DaldaRio-App"
        const val KEY_USER = "username"
        const val KEY_PASS = "password"
        const val KEY_ENGINE = "live_engine"
        const val KEY_DECODER = "live_decoder"
        const val KEY_FORMAT = "live_format"
        const val KEY_BUFFER = "live_buffer_mb"
        const val KEY_PIN = "parental_pin"
        const val KEY_SKIP_PARENTAL = "parental_setup_skipped"
        const val RESUME_MIN_MS = 30_000L
        const val PROGRESS_SAVE_INTERVAL_MS = 10_000L
    }
}
