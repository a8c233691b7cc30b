package com.daldario.tv.ui

import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.daldario.tv.AppModeOverrides
import com.daldario.tv.data.Category
import com.daldario.tv.data.LiveChannel
import com.daldario.tv.data.LiveDecoderPreference
import com.daldario.tv.data.LivePlayerEnginePreference
import com.daldario.tv.data.LiveStreamFormatPreference
import com.daldario.tv.data.PlatformCatalog
import com.daldario.tv.data.SeriesItem
import com.daldario.tv.data.TmdbTrailer
import com.daldario.tv.data.VodItem
import com.daldario.tv.ui.theme.LX

private val sectionLabels = mapOf(
    HomeSection.HOME to "Inicio",
    HomeSection.LIVE to "En vivo",
    HomeSection.MOVIES to "Películas",
    HomeSection.SERIES to "Series",
)

/**
 * The app's root: the player while a request is open, otherwise login or home, with the dialogs
 * over them. It reads the view model's state and calls it only through the given callbacks.
 */
@Composable
fun DaldaRioApp(
    viewModel: AppViewModel,
    clearMessage: () -> Unit,
    dismissUpdatePrompt: () -> Unit,
    openUpdateInstaller: (String) -> Unit,
    submitLogin: (String, String) -> Unit,
    submitCode: (String) -> Unit,
    logout: () -> Unit,
    selectHomeSection: (HomeSection) -> Unit,
    previewHomeLiveChannel: (LiveChannel) -> Unit,
    requestHomeLiveEpg: (String) -> Unit,
    consumePendingTvScene: () -> Unit,
    selectLiveCategory: (String) -> Unit,
    selectMovieCategory: (String) -> Unit,
    selectSeriesCategory: (String) -> Unit,
    updateLiveQuery: (String) -> Unit,
    updateMovieQuery: (String) -> Unit,
    updateSeriesQuery: (String) -> Unit,
    prefetchSearchCatalogs: () -> Unit,
    openLiveChannel: (LiveChannel) -> Unit,
    openMovie: (VodItem) -> Unit,
    openSeries: (SeriesItem) -> Unit,
    openTrailer: (TmdbTrailer, String) -> Unit,
    playSeriesEpisodeFromPicker: (String) -> Unit,
    closeSeriesEpisodePicker: () -> Unit,
    continuePlaybackFromPrompt: () -> Unit,
    restartPlaybackFromPrompt: () -> Unit,
    dismissPlaybackResumePrompt: () -> Unit,
    updatePlayerVodProgress: (Long, Long, Boolean) -> Unit,
    playNextEpisodeFromPlayer: () -> Unit,
    openPlayerRecommendation: (String) -> Unit,
    openSourceDownFallbackFromPlayer: () -> Unit,
    refreshPlayerEpg: () -> Unit,
    closePlayer: () -> Unit,
    updateLivePlayerEnginePreference: (LivePlayerEnginePreference) -> Unit,
    updateLiveDecoderPreference: (LiveDecoderPreference) -> Unit,
    updateLiveStreamFormatPreference: (LiveStreamFormatPreference) -> Unit,
    updateLiveBufferSizeLimit: (Int) -> Unit,
    openParentalControl: () -> Unit,
    submitParentalPin: (String) -> Unit,
    dismissParentalPrompt: () -> Unit,
    selectParentalManagerSection: (HomeSection) -> Unit,
    setParentalCategoryBlocked: (HomeSection, String, Boolean) -> Unit,
    dismissParentalManager: () -> Unit,
    lockParentalSession: () -> Unit,
    startParentalSetupFromLoginPrompt: () -> Unit,
    skipParentalSetupAtLogin: () -> Unit,
) {
    val vm = viewModel
    val uiMode = LocalConfiguration.current.uiMode and Configuration.UI_MODE_TYPE_MASK
    val isTvDevice = AppModeOverrides.FORCE_TV_MODE || uiMode == Configuration.UI_MODE_TYPE_TELEVISION
    MaterialTheme(colorScheme = darkColorScheme(primary = LX.acentoIntenso, onPrimary = Color.White, background = LX.fondo, surface = LX.superficie)) {
        Surface(Modifier.fillMaxSize(), color = LX.fondo, contentColor = LX.texto) {
            val request = vm.playerRequest
            when {
                request != null -> PlayerScreen(
                    request, vm.playerEpg, isTvDevice,
                    LivePlayerSettings(vm.livePlayerEnginePreference, vm.liveDecoderPreference, vm.liveStreamFormatPreference, vm.liveBufferSizeLimitMb),
                    vm.vlcFallbackStreamIds, vm.exoPreferredStreamIds, closePlayer, updatePlayerVodProgress,
                    playNextEpisodeFromPlayer, openPlayerRecommendation, openSourceDownFallbackFromPlayer, refreshPlayerEpg,
                    openLiveChannel, updateLivePlayerEnginePreference, updateLiveDecoderPreference,
                    updateLiveStreamFormatPreference, updateLiveBufferSizeLimit,
                )
                !vm.signedIn -> LoginScreen(submitLogin, submitCode)
                else -> {
                    // The TV home returns once to the section that the closed player came from.
                    LaunchedEffect(vm.pendingTvScene, isTvDevice) {
                        val scene = vm.pendingTvScene
                        if (isTvDevice && scene != null) {
                            selectHomeSection(scene)
                            consumePendingTvScene()
                        }
                    }
                    LaunchedEffect(Unit) { prefetchSearchCatalogs() }
                    HomeScreen(
                        vm, isTvDevice, selectHomeSection, previewHomeLiveChannel, requestHomeLiveEpg, selectLiveCategory,
                        selectMovieCategory, selectSeriesCategory, updateLiveQuery, updateMovieQuery, updateSeriesQuery,
                        openLiveChannel, openMovie, openSeries, openTrailer, openParentalControl, lockParentalSession, logout,
                    )
                }
            }

            vm.seriesPicker?.let { picker ->
                Prompt(picker.series.name, "Cerrar" to closeSeriesEpisodePicker) {
                    LazyColumn(Modifier.heightIn(max = 320.dp)) {
                        picker.episodes.groupBy { it.season }.forEach { (season, episodes) ->
                            item { Text("Temporada $season", color = LX.textoSecundario) }
                            items(episodes) { TextButton(onClick = { playSeriesEpisodeFromPicker(it.id) }) { Text("E${it.episodeNum} · ${it.title}") } }
                        }
                    }
                }
            }
            vm.resumePrompt?.let { prompt ->
                val seconds = prompt.positionMs / 1000
                Prompt(prompt.request.title, "Cancelar" to dismissPlaybackResumePrompt, "Desde el inicio" to restartPlaybackFromPrompt, "Continuar" to continuePlaybackFromPrompt) {
                    Text("¿Continuar desde %d:%02d?".format(seconds / 60, seconds % 60))
                }
            }
            if (vm.loginParentalPrompt) {
                Prompt("Control parental", "Omitir" to skipParentalSetupAtLogin, "Configurar" to startParentalSetupFromLoginPrompt) {
                    Text("¿Quieres crear un PIN para bloquear categorías?")
                }
            }
            if (vm.parentalManagerOpen) {
                val section = vm.parentalManagerSection
                val categories = when (section) {
                    HomeSection.MOVIES -> vm.movieCategories
                    HomeSection.SERIES -> vm.seriesCategories
                    else -> vm.liveCategories
                }
                Prompt("Control parental", "Cerrar" to dismissParentalManager) {
                    Row {
                        listOf(HomeSection.LIVE, HomeSection.MOVIES, HomeSection.SERIES).forEach {
                            TextButton(onClick = { selectParentalManagerSection(it) }) { Text(if (it == section) "• ${sectionLabels[it]}" else sectionLabels[it]!!) }
                        }
                    }
                    LazyColumn(Modifier.heightIn(max = 300.dp)) {
                        items(categories) { category ->
                            val blocked = category.id in vm.blockedCategories[section].orEmpty()
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(category.name, Modifier.weight(1f))
                                Switch(checked = blocked, onCheckedChange = { setParentalCategoryBlocked(section, category.id, it) })
                            }
                        }
                    }
                }
            }
            vm.parentalPrompt?.let { prompt ->
                var pin by remember(prompt) { mutableStateOf("") }
                Prompt(if (prompt.setup) "Crea un PIN de 4 dígitos" else "Ingresa el PIN", "Cancelar" to dismissParentalPrompt, "Aceptar" to { submitParentalPin(pin) }) {
                    TextField(value = pin, onValueChange = { pin = it }, label = { Text("PIN") }, singleLine = true, visualTransformation = PasswordVisualTransformation())
                    prompt.error?.let { Text(it, color = Color(0xFFFF8A80)) }
                }
            }
            vm.updateInfo?.let { update ->
                Prompt("Nueva versión ${update.versionName}", "Más tarde" to dismissUpdatePrompt, "Actualizar" to { openUpdateInstaller(update.url) }) {
                    Text(update.notes)
                }
            }
            vm.message?.let { Prompt("Aviso", "OK" to clearMessage) { Text(it) } }
        }
    }
}

/** A dialog drawn in the window, over a dimmed screen, with its buttons at the bottom. */
@Composable
private fun Prompt(title: String, vararg buttons: Pair<String, () -> Unit>, content: @Composable ColumnScope.() -> Unit) {
    Box(Modifier.fillMaxSize().background(Color(0x99000000)).clickable(enabled = false) {}, contentAlignment = Alignment.Center) {
        Surface(Modifier.widthIn(max = 480.dp).padding(24.dp), color = LX.superficie, shape = MaterialTheme.shapes.large) {
            Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(title, style = MaterialTheme.typography.titleLarge, color = LX.texto)
                content()
                Row(Modifier.align(Alignment.End), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    buttons.forEach { (label, action) -> TextButton(onClick = action) { Text(label) } }
                }
            }
        }
    }
}

@Composable
private fun LoginScreen(submitLogin: (String, String) -> Unit, submitCode: (String) -> Unit) {
    var user by remember { mutableStateOf("") }
    var pass by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically), horizontalAlignment = Alignment.CenterHorizontally) {
        Text("DaldaRio TV", style = MaterialTheme.typography.headlineMedium, color = LX.acentoIntenso)
        TextField(value = user, onValueChange = { user = it }, label = { Text("Usuario") }, singleLine = true)
        TextField(value = pass, onValueChange = { pass = it }, label = { Text("Contraseña") }, singleLine = true, visualTransformation = PasswordVisualTransformation())
        Button(onClick = { submitLogin(user, pass) }) { Text("Entrar") }
        Text("o con un código de activación", color = LX.textoSecundario)
        TextField(value = code, onValueChange = { code = it }, label = { Text("Código") }, singleLine = true)
        Button(onClick = { submitCode(code) }) { Text("Activar") }
    }
}

@Composable
private fun HomeScreen(
    vm: AppViewModel,
    largeTvLayout: Boolean,
    selectHomeSection: (HomeSection) -> Unit,
    previewHomeLiveChannel: (LiveChannel) -> Unit,
    requestHomeLiveEpg: (String) -> Unit,
    selectLiveCategory: (String) -> Unit,
    selectMovieCategory: (String) -> Unit,
    selectSeriesCategory: (String) -> Unit,
    updateLiveQuery: (String) -> Unit,
    updateMovieQuery: (String) -> Unit,
    updateSeriesQuery: (String) -> Unit,
    openLiveChannel: (LiveChannel) -> Unit,
    openMovie: (VodItem) -> Unit,
    openSeries: (SeriesItem) -> Unit,
    openTrailer: (TmdbTrailer, String) -> Unit,
    openParentalControl: () -> Unit,
    lockParentalSession: () -> Unit,
    logout: () -> Unit,
) {
    val textSize = if (largeTvLayout) 22.sp else 16.sp
    Column(Modifier.fillMaxSize().padding(if (largeTvLayout) 32.dp else 12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            HomeSection.values().forEach { section ->
                val label = sectionLabels[section]!!
                if (section == vm.homeSection) Button(onClick = { selectHomeSection(section) }) { Text(label, fontSize = textSize) }
                else TextButton(onClick = { selectHomeSection(section) }) { Text(label, fontSize = textSize) }
            }
        }
        Row(Modifier.horizontalScroll(rememberScrollState())) {
            TextButton(onClick = openParentalControl) { Text("Control parental") }
            if (vm.parentalPin != null && vm.parentalUnlocked) TextButton(onClick = lockParentalSession) { Text("Bloquear") }
            TextButton(onClick = logout) { Text("Salir") }
        }
        when (vm.homeSection) {
            HomeSection.HOME -> {
                val preview = vm.homePreviewChannel
                if (preview != null) {
                    LaunchedEffect(preview) { requestHomeLiveEpg(preview.streamId) }
                    HomeMiniPlayer(preview, vm.liveUrls(preview.streamId), Modifier.fillMaxWidth(if (largeTvLayout) 0.5f else 1f).aspectRatio(16f / 9f))
                    Text(preview.name, fontSize = textSize)
                    vm.homeEpg.take(2).forEachIndexed { index, entry -> Text((if (index == 0) "Ahora: " else "Después: ") + entry.title, color = LX.textoSecundario) }
                    Button(onClick = OpenPreviewChannelAction(preview, openLiveChannel)) { Text("Ver") }
                } else {
                    Text("Elige un canal para la vista previa", color = LX.textoSecundario)
                }
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(vm.liveItems) { channel -> Button(onClick = { previewHomeLiveChannel(channel) }) { Text(channel.name, fontSize = textSize) } }
                }
            }
            HomeSection.LIVE -> SectionList(
                vm, HomeSection.LIVE, vm.liveCategories, vm.selectedLiveCategory, selectLiveCategory, vm.liveQuery, updateLiveQuery, textSize,
                vm.liveItems, { it.name }, openLiveChannel,
            )
            HomeSection.MOVIES -> SectionList(
                vm, HomeSection.MOVIES, PlatformCatalog.all.filter { it.hasMovies }.map { Category(it.id, it.displayName) } + vm.movieCategories,
                vm.selectedMovieCategory, selectMovieCategory, vm.movieQuery, updateMovieQuery, textSize, vm.movieItems, { it.name }, openMovie,
            ) { movie -> movie.trailer?.let { trailer -> TextButton(onClick = { openTrailer(trailer, movie.name) }) { Text("Tráiler") } } }
            HomeSection.SERIES -> SectionList(
                vm, HomeSection.SERIES, PlatformCatalog.all.filter { it.hasSeries }.map { Category(it.id, it.displayName) } + vm.seriesCategories,
                vm.selectedSeriesCategory, selectSeriesCategory, vm.seriesQuery, updateSeriesQuery, textSize, vm.seriesItems, { it.name }, openSeries,
            )
        }
    }
}

@Composable
private fun <T> SectionList(
    vm: AppViewModel,
    section: HomeSection,
    categories: List<Category>,
    selected: String?,
    selectCategory: (String) -> Unit,
    query: String,
    updateQuery: (String) -> Unit,
    textSize: androidx.compose.ui.unit.TextUnit,
    items: List<T>,
    name: (T) -> String,
    open: (T) -> Unit,
    extra: @Composable (T) -> Unit = {},
) {
    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        categories.forEach { category ->
            val label = category.name + if (category.id in vm.blockedCategories[section].orEmpty()) " · Bloqueada" else ""
            if (category.id == selected) Button(onClick = { selectCategory(category.id) }) { Text(label) }
            else TextButton(onClick = { selectCategory(category.id) }) { Text(label) }
        }
    }
    TextField(value = query, onValueChange = updateQuery, label = { Text("Buscar") }, singleLine = true, modifier = Modifier.fillMaxWidth())
    LazyColumn {
        items(items) { item ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = { open(item) }, modifier = Modifier.weight(1f)) { Text(name(item), fontSize = textSize) }
                extra(item)
            }
        }
    }
}
