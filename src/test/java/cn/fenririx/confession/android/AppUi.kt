package cn.fenririx.confession.android

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.core.app.ApplicationProvider
import cn.fenririx.confession.android.data.ConfessionRepository
import cn.fenririx.confession.android.data.defaultAppLanguageForSystem
import cn.fenririx.confession.android.data.localizedUiText
import cn.fenririx.confession.android.data.localizedUiTextKeys
import cn.fenririx.confession.android.data.logoutToGuest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/** Helpers for the UI tests, which run MainActivity as a user opens it, against the stand-in. */
internal val appRepository: ConfessionRepository
    get() = ApplicationProvider.getApplicationContext<ConfessionApplication>().appGraph.repository

/** A text of the app's tables in the app's language as tests start it; a key they lack fails, as a screen would show it raw. */
internal fun text(key: String, vararg args: Any?): String {
    check(key in localizedUiTextKeys()) { "the text tables hold no $key" }
    return localizedUiText(key, defaultAppLanguageForSystem(), *args)
}

/** The text field that shows this placeholder while empty. */
internal fun ComposeTestRule.field(placeholder: String) =
    onNode(hasSetTextAction() and (hasText(placeholder) or hasAnyDescendant(hasText(placeholder))))

/** The number of lines the node showing this text lays it out in. */
internal fun ComposeTestRule.lineCount(value: String): Int {
    val layouts = mutableListOf<TextLayoutResult>()
    onNode(hasText(value), useUnmergedTree = true).fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
    return layouts.single().lineCount
}

@OptIn(ExperimentalTestApi::class)
internal fun ComposeTestRule.waitForText(value: String, substring: Boolean = false) =
    waitUntilAtLeastOneExists(hasText(value, substring = substring), 60_000)

/**
 * Accepts the privacy notice and gives the app a guest session, as "continue as guest" does (the
 * app's AuthBootstrapPolicy starts none by itself in a test run), then waits for the tabs.
 */
internal fun ComposeTestRule.openAsGuest() {
    waitForText(text("agreeAndContinue"))
    onNodeWithText(text("agreeAndContinue")).performClick()
    waitForText(text("settings"))
    awaitOffMain { appRepository.logoutToGuest() }
    waitForIdle()
}

/**
 * Waits for the condition, running the main looper meanwhile (waitUntil alone doesn't): the view
 * models' writes resume on Main and DataStore edits run there, so blocking it would stall them.
 */
internal fun ComposeTestRule.waitRunningMain(condition: () -> Boolean) = waitUntil(60_000) { waitForIdle(); condition() }

/** The flow's value once it meets the condition, waited for with waitRunningMain. */
internal fun <T> ComposeTestRule.awaitValue(flow: Flow<T>, condition: (T) -> Boolean): T {
    val seen = mutableListOf<T>()
    waitRunningMain { runBlocking { flow.first() }.let { seen.add(it); condition(it) } }
    return seen.last()
}

/**
 * Runs repository work on Dispatchers.IO while the main looper keeps running, and returns its
 * result. A runBlocking on the main thread can deadlock: DataStore runs an edit's transform in its
 * caller's context, so a view model's pending edit waits for the blocked main thread and every
 * later edit waits behind it.
 */
internal fun <T> ComposeTestRule.awaitOffMain(block: suspend () -> T): T {
    val result = CoroutineScope(Dispatchers.IO).async { block() }
    waitRunningMain { result.isCompleted }
    return runBlocking { result.await() }
}
