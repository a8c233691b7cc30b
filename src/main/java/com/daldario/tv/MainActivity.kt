/*
 * Hosts the app's Compose UI on top of one AppViewModel. onCreate builds one callback object per
 * user action, each bound to the view model (the update installer is bound to the activity), and
 * passes them all, with the view model, to DaldaRioApp. On a fresh start, but not on a recreation,
 * it runs the bootstrap that restores the saved sign-in and checks for an update. The launching
 * intent and any intent delivered later through onNewIntent are both checked for a launcher
 * recommendation, which the view model then opens.
 */
package com.daldario.tv

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.daldario.tv.launcher.LauncherContracts
import com.daldario.tv.ui.AppViewModel
import com.daldario.tv.ui.DaldaRioApp

class MainActivity : ComponentActivity() {
    /**
     * Obtained through viewModels(), so the same AppViewModel survives configuration changes such
     * as a rotation. The callbacks below and DaldaRioApp all share this one instance.
     */
    val viewModel: AppViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val vm = viewModel
        // Each callback is built once and bound to this view model (the installer to the activity).
        val clearMessage = ClearMessageRef(vm)
        val dismissUpdatePrompt = DismissUpdatePromptRef(vm)
        val openUpdateInstaller = OpenUpdateInstallerRef(this)
        val submitLogin = SubmitLoginReference(vm)
        val submitCode = SubmitCodeReference(vm)
        val logout = LogoutReference(vm)
        val selectHomeSection = SelectHomeSectionReference(vm)
        val previewHomeLiveChannel = PreviewHomeLiveChannelReference(vm)
        val requestHomeLiveEpg = RequestHomeLiveEpgReference(vm)
        val consumePendingTvScene = ConsumePendingTvSceneRef(vm)
        val selectLiveCategory = SelectLiveCategoryRef(vm)
        val selectMovieCategory = SelectMovieCategoryRef(vm)
        val selectSeriesCategory = SelectSeriesCategoryRef(vm)
        val updateLiveQuery = UpdateLiveQueryRef(vm)
        val updateMovieQuery = UpdateMovieQueryRef(vm)
        val updateSeriesQuery = UpdateSeriesQueryRef(vm)
        val prefetchSearchCatalogs = PrefetchSearchCatalogsRef(vm)
        val openLiveChannel = OpenLiveChannelReference(vm)
        val openMovie = OpenMovieReference(vm)
        val openSeries = OpenSeriesReference(vm)
        val openTrailer = OpenTrailerReference(vm)
        val playSeriesEpisodeFromPicker = PlaySeriesEpisodeFromPickerReference(vm)
        val closeSeriesEpisodePicker = CloseSeriesEpisodePickerReference(vm)
        val continuePlaybackFromPrompt = ContinuePlaybackFromPromptReference(vm)
        val restartPlaybackFromPrompt = RestartPlaybackFromPromptReference(vm)
        val dismissPlaybackResumePrompt = DismissPlaybackResumePromptReference(vm)
        val updatePlayerVodProgress = UpdatePlayerVodProgressReference(vm)
        val playNextEpisodeFromPlayer = PlayNextEpisodeFromPlayerReference(vm)
        val openPlayerRecommendation = OpenPlayerRecommendationReference(vm)
        val openSourceDownFallbackFromPlayer = OpenSourceDownFallbackFromPlayerReference(vm)
        val refreshPlayerEpg = RefreshPlayerEpgReference(vm)
        val closePlayer = ClosePlayerReference(vm)
        val updateLivePlayerEnginePreference = UpdateLivePlayerEnginePreferenceReference(vm)
        val updateLiveDecoderPreference = UpdateLiveDecoderPreferenceReference(vm)
        val updateLiveStreamFormatPreference = UpdateLiveStreamFormatPreferenceReference(vm)
        val updateLiveBufferSizeLimit = UpdateLiveBufferSizeLimitReference(vm)
        val openParentalControl = OpenParentalControlRef(vm)
        val submitParentalPin = SubmitParentalPinRef(vm)
        val dismissParentalPrompt = DismissParentalPromptRef(vm)
        val selectParentalManagerSection = SelectParentalManagerSectionRef(vm)
        val setParentalCategoryBlocked = SetParentalCategoryBlockedRef(vm)
        val dismissParentalManager = DismissParentalManagerRef(vm)
        val lockParentalSession = LockParentalSessionRef(vm)
        val startParentalSetupFromLoginPrompt = StartParentalSetupFromLoginPromptRef(vm)
        val skipParentalSetupAtLogin = SkipParentalSetupAtLoginRef(vm)
        // The arguments are positional, so their order here must match DaldaRioApp's parameter
        // order. Adding or moving a callback means changing both places together.
        setContent {
            DaldaRioApp(
                vm, clearMessage, dismissUpdatePrompt, openUpdateInstaller, submitLogin, submitCode, logout,
                selectHomeSection, previewHomeLiveChannel, requestHomeLiveEpg, consumePendingTvScene, selectLiveCategory,
                selectMovieCategory, selectSeriesCategory, updateLiveQuery, updateMovieQuery, updateSeriesQuery,
                prefetchSearchCatalogs, openLiveChannel, openMovie, openSeries, openTrailer, playSeriesEpisodeFromPicker,
                closeSeriesEpisodePicker, continuePlaybackFromPrompt, restartPlaybackFromPrompt, dismissPlaybackResumePrompt,
                updatePlayerVodProgress, playNextEpisodeFromPlayer, openPlayerRecommendation, openSourceDownFallbackFromPlayer,
                refreshPlayerEpg, closePlayer, updateLivePlayerEnginePreference, updateLiveDecoderPreference,
                updateLiveStreamFormatPreference, updateLiveBufferSizeLimit, openParentalControl, submitParentalPin,
                dismissParentalPrompt, selectParentalManagerSection, setParentalCategoryBlocked, dismissParentalManager,
                lockParentalSession, startParentalSetupFromLoginPrompt, skipParentalSetupAtLogin,
            )
        }
        // savedInstanceState is null only on a fresh start. After a recreation the retained view
        // model already holds the session and update state, so running bootstrap again would
        // repeat the catalog loads and the version check.
        if (savedInstanceState == null) BootstrapRef(vm).invoke()
        // Runs after bootstrap, which sets the session synchronously from saved credentials. A
        // cold start from a launcher recommendation can therefore open the item, since
        // openLauncherContent ignores requests while no session exists.
        openLauncherRecommendation(intent)
    }

    /**
     * An intent delivered to the running activity goes through the same recommendation check as
     * the launching one.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        openLauncherRecommendation(intent)
    }

    /**
     * Hands the update url to whichever app handles ACTION_VIEW for it. runCatching swallows the
     * failure when no app can take it, so the tap then does nothing.
     */
    fun openUpdateInstaller(url: String) {
        runCatching { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
    }

    private fun openLauncherRecommendation(intent: Intent?) {
        // Any other action, or a null intent, is ignored. The type and id extras may be null and
        // are passed through as they are; openLauncherContent drops a null id.
        if (intent?.action != LauncherContracts.ACTION_OPEN_HOME_RECOMMENDATION) return
        viewModel.openLauncherContent(
            intent.getStringExtra(LauncherContracts.EXTRA_CONTENT_TYPE),
            intent.getStringExtra(LauncherContracts.EXTRA_CONTENT_ID),
        )
    }
}
