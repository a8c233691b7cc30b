/*
 * Base class for the Robolectric UI tests: each test gets a fresh StubProviderServer whose URL is
 * written into the app's preferences before anything launches, and launch then builds MainActivity
 * through an ActivityController. The choreographer is paused, so nothing renders until settle
 * steps the main looper's clock and forces Compose to lay out every root. Queries walk the
 * unmerged semantics tree of each Compose root, and clicks, key presses and typing go through
 * semantics actions rather than touch events. The call order per test is startServer, an optional
 * signIn, launch, the interactions, and then stopServer, which tears the activity down before it
 * closes the server.
 */
package com.daldario.tv

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.ViewModelProvider
import com.daldario.tv.data.ProviderClient
import com.daldario.tv.stub.StubProviderServer
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer

/** Starts the real app against the stub server and drives its Compose UI through semantics. */
abstract class AppDriver {
    /**
     * Created fresh in startServer for every test and closed in stopServer.
     */
    lateinit var server: StubProviderServer
    /**
     * Set only by launch; stopServer and settle check isInitialized, so tests that never launch
     * still tear down.
     */
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()
    /**
     * Opens the preferences file named by ProviderClient.PREFS, which the tests seed before launch
     * and read back after.
     */
    val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences(ProviderClient.PREFS, Context.MODE_PRIVATE)

    @Before
    fun startServer() {
        // The view model factory keeps the first test's Application in a static field.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        // Frames come as the test moves the clock, so endless animations cannot run it away.
        ShadowChoreographer.setPaused(true)
        server = StubProviderServer()
        // commit writes synchronously, so the URL is stored before any launch in the test.
        prefs.edit().putString(ProviderClient.SERVER_URL_KEY, server.url).commit()
    }

    @After
    fun stopServer() {
        // Compose's main dispatcher outlives the test: let it run what it queued before the reset.
        if (::controller.isInitialized) controller.pause().stop().destroy()
        // The activity is destroyed by now, so settle skips layout and these ten rounds only drain
        // the looper.
        settle(10)
        // Closed last, after the queued work that may still reach the server has run.
        server.close()
    }

    fun launch(intent: Intent? = null): MainActivity {
        // setup() takes the activity through create, start, resume and visible; a non-null intent
        // becomes its launching intent.
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        // The default settle gives 40 rounds of 20 ms, about 800 ms of clock, for the first screen
        // to load.
        settle()
        return activity
    }

    fun signIn(user: String = "ana", pass: String = "clave-ana") {
        // Seeds credentials and marks parental setup as skipped, so a signed-in launch does not
        // show the first-login setup offer.
        prefs.edit().putString("username", user).putString("password", pass).putBoolean("parental_setup_skipped", true).commit()
    }

    /** Runs the main looper, with the clock moving, while background calls finish; lays Compose out. */
    @OptIn(ExperimentalComposeUiApi::class)
    fun settle(rounds: Int = 40, stepMs: Long = 20) = repeat(rounds) {
        // idleFor moves the paused clock forward by stepMs and runs everything due by then,
        // including the frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
        // Measures and lays out each Compose root so new nodes and their bounds are current;
        // skipped before launch and after destroy.
        if (::controller.isInitialized && !activity.isDestroyed) roots(activity.window.decorView).forEach { it.measureAndLayoutForTest() }
        // A short real-time pause lets background threads, such as calls to the stub server,
        // progress between rounds.
        Thread.sleep(5)
    }

    /**
     * Depth-first search for Compose roots; once a view is a root, its children are not searched.
     */
    private fun roots(view: View): List<ViewRootForTest> = when (view) {
        is ViewRootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun nodes(): List<SemanticsNode> {
        // Pre-order walk, so a parent always comes before its children in the list.
        fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }
        // The unmerged tree keeps each Text node separate instead of folding it into its clickable
        // parent.
        return roots(activity.window.decorView).flatMap { all(it.semanticsOwner.unmergedRootSemanticsNode) }
    }

    /**
     * A node can carry several text fragments, and each becomes its own entry; nodes without Text
     * add nothing.
     */
    fun texts(): List<String> = nodes().flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { text -> text.text } }

    /**
     * Exact match only: no substring or case folding.
     */
    fun has(text: String) = texts().any { it == text }

    /**
     * The failure message lists every text on screen.
     */
    fun assertShown(vararg shown: String) = shown.forEach { assertTrue("'$it' not in ${texts()}", has(it)) }

    /**
     * With duplicates the last match in pre-order wins; when nothing matches it throws and lists
     * the current texts.
     */
    fun node(text: String) = nodes().lastOrNull { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
        ?: throw AssertionError("'$text' not in ${texts()}")

    /** Clicks the nearest clickable around the text (the last one on screen, so dialogs come first). */
    fun click(text: String) {
        // Climbs from the text node, itself included, to the first ancestor with OnClick; first
        // throws if there is none.
        val target = generateSequence(node(text)) { it.parent }.first { SemanticsActions.OnClick in it.config }
        // Invokes the action directly, so no touch events or focus changes are involved.
        target.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    fun key(code: Int) {
        // Sends a single ACTION_DOWN, with no matching ACTION_UP, to the first Compose root only.
        roots(activity.window.decorView).first().sendKeyEvent(androidx.compose.ui.input.key.KeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, code)))
        settle()
    }

    /**
     * Lists every view in pre-order, so tests can find player views that have no semantics.
     */
    fun views(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    /** Types into the text field whose label is label. */
    fun type(label: String, value: String) {
        // Finds the field the same way click finds its target, but looks for SetText.
        val field = generateSequence(node(label)) { it.parent }.first { SemanticsActions.SetText in it.config }
        // Replaces the whole content, so an empty value clears the field.
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        // Five rounds, 100 ms of clock, instead of the default forty.
        settle(5)
    }
}
