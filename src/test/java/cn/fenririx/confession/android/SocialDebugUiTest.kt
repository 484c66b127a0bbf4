/*
 * Opens the debug and diagnosis screens listed in Settings and checks what they show after real
 * app actions: friends saved and a group conversation run through the repository, or a direct
 * message sent through the chat screen. Setup runs off the main thread first; navigation then goes
 * through the Settings tab by label, and tap scrolls the screen's list until the target node
 * exists before clicking it. Checks read the shown text, the stored preferences and shared
 * preferences, the trace store, the chooser intent and the clipboard.
 */
package cn.fenririx.confession.android

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import cn.fenririx.confession.android.data.AiRuntimeTraceStore
import cn.fenririx.confession.android.data.Friend
import cn.fenririx.confession.android.data.GroupChat
import cn.fenririx.confession.android.data.SocialCadenceTuningProfile
import cn.fenririx.confession.android.data.friend
import cn.fenririx.confession.android.data.sendGroupMessage
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The relations, relationship debug, prompt catalog and runtime trace screens, opened from Settings. */
@RunWith(RobolectricTestRunner::class)
class SocialDebugUiTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    /** The friends, saved; the first two in a group chat where the user has just said hello and both answered. */
    private fun friendsTalkingInAGroup(vararg names: String): List<Friend> = compose.awaitOffMain {
        // Friends keep the order of the names given, so callers can pick one by index.
        val friends = names.map { friend(it) }
        friends.forEach { appRepository.saveFriend(it) }
        // Only the first two join the group; any further friend is in no pair, which the filter
        // tests rely on.
        val group = GroupChat(name = "Bakery club", memberIds = friends.take(2).map { it.id })
        appRepository.saveGroupChat(group)
        // Runs inside the same off-main block, so the group history exists before the caller opens
        // any screen.
        appRepository.sendGroupMessage(group.id, "Hello you two", null)
        friends
    }

    private fun openFromSettings(titleKey: String) {
        // The Settings tab is in the bottom bar and needs no scrolling; the entry inside the list
        // is tapped with scrolling.
        compose.onNode(hasText(text("settings")) and hasClickAction()).performClick()
        tap(hasText(text(titleKey)) and hasClickAction())
    }

    /** Scrolls the screen's list to the node (waiting for it to appear) and clicks it. */
    private fun tap(matcher: SemanticsMatcher) {
        scrollTo(matcher)
        compose.onNode(matcher).performClick()
    }

    /**
     * Retries until success or 20 seconds: performScrollToNode throws while the list or the target
     * is not there yet, and runCatching turns that into false.
     */
    private fun scrollTo(matcher: SemanticsMatcher) = compose.waitUntil(20_000) {
        // Expects exactly one scrollable node; with none or several, onNode throws and the wait
        // keeps retrying.
        runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(matcher) }.isSuccess
    }

    /**
     * Joins all Text values of one node with commas, giving one string to compare with a formatted
     * text.
     */
    private fun shownText(matcher: SemanticsMatcher) =
        compose.onNode(matcher).fetchSemanticsNode().config[SemanticsProperties.Text].joinToString()

    @Test
    fun relationsListThePairOfTwoFriendsWhoTalkedInAGroup() {
        compose.openAsGuest()
        friendsTalkingInAGroup("Ava", "Mei")
        openFromSettings("socialRelations")
        // A pair shows as the two names joined by " / ".
        compose.waitForText("Ava / Mei")
        compose.onNodeWithText("Bakery club", substring = true).assertExists()
        // The count is formatted with 1, since only one pair exists between the two friends in the
        // group.
        compose.onNodeWithText(text("relationsCount", 1), substring = true).assertExists()
    }

    @Test
    fun sevenDayReplayShowsItsReportAndApplyingItsTuningStoresTheProfile() {
        compose.openAsGuest()
        friendsTalkingInAGroup("Ava", "Mei")
        openFromSettings("relationshipDebugTitle")
        // The 7-day replay button shows its key "刷新" (no table holds it), the apply button "应用建议调参".
        tap(hasText("刷新") and hasClickAction())
        // Only the part before the {0} placeholder is matched, as the figures depend on the
        // replay.
        compose.waitForText(text("socialReplayStability").substringBefore("{0}"), substring = true)
        // The recommended-tuning line is kept as shown, to compare with the profile once it is
        // saved.
        val recommended = shownText(hasText(text("socialReplayRecommendedTuning").substringBefore("{0}"), substring = true))
        tap(hasText("应用建议调参") and hasClickAction())
        // Waits until the stored profile is no longer Balanced, which is what applying the
        // recommendation does here.
        val profile = compose.awaitValue(appRepository.preferencesFlow) { it.runtime.socialCadenceTuningProfile != SocialCadenceTuningProfile.Balanced }
            .runtime.socialCadenceTuningProfile
        // The four normalized values, in the order the recommended-tuning text formats them.
        val values = with(profile) {
            arrayOf(normalizedGlobalCandidateCooldownHours, normalizedPairCandidateCooldownHours, normalizedRepairCooldownHours, normalizedMaxStoredCandidates)
        }
        // The recommendation shown must format to the same text as the stored profile's values.
        assertEquals(text("socialReplayRecommendedTuning", *values), recommended)
        // The overview card shows the applied profile as the current one.
        scrollTo(hasText(text("socialCadenceTuningCurrent", *values)))
    }

    @Test
    fun liveQaRunThenBaselineThenComparison() {
        compose.openAsGuest()
        openFromSettings("relationshipDebugTitle")
        val passed = text("liveSocialQaPassed")
        tap(hasText(text("liveSocialQa7d")) and hasClickAction())
        // Keeps the status text up to {2}, with {0} replaced by the passed label and {1} by 7, so
        // the part that varies need not be predicted.
        compose.waitForText(text("liveSocialQaStatus").substringBefore("{2}").replace("{0}", passed).replace("{1}", "7"), substring = true)
        tap(hasText(text("liveSocialQaSetBaseline")) and hasClickAction())
        compose.waitForText(text("liveSocialQaBaseline", 7, passed))
        // The baseline is stored under the key baseline in the shared preferences named
        // liveSocialQaBaseline.
        assertNotNull(compose.activity.getSharedPreferences("liveSocialQaBaseline", Context.MODE_PRIVATE).getString("baseline", null))
        tap(hasText(text("liveSocialQa7d")) and hasClickAction())
        // The second 7-day run is compared with the baseline; with nothing changed in between, it
        // reads Unchanged with three zero counts.
        compose.waitForText(text("liveSocialQaComparison", "Unchanged", 0, 0, 0))
    }

    @Test
    fun traceListsThePromptOfADirectMessageJustSent() {
        compose.openAsGuest()
        val ava = friend("Ava").also { compose.awaitOffMain { appRepository.saveFriend(it) } }
        compose.waitForText("Ava")
        compose.onNode(hasText("Ava") and hasClickAction()).performClick()
        // The chat screen's only text field takes the message.
        compose.onNode(hasSetTextAction()).performTextInput("Are you baking today?")
        compose.onNodeWithContentDescription(text("send")).performClick()
        // Waits until a message not from the user appears, meaning a reply came back before the
        // trace is opened.
        compose.awaitValue(appRepository.directMessagesFlow(ava.id)) { list -> list.any { !it.isUser } }
        // Back out of the chat on the UI thread to reach the tabs again.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        openFromSettings("aiRuntimeTrace")
        compose.waitForText("Are you baking today?")
        compose.onAllNodesWithText(text("aiChatTraceLabel"))[0].assertExists()
        compose.onAllNodesWithText("Ava", substring = true)[0].assertExists()
        // Clearing must empty both the screen and the store's snapshot.
        compose.onNodeWithText(text("clearRuntimeTrace")).performClick()
        compose.waitForText(text("runtimeTraceEmpty"))
        assertEquals(emptyList<Any>(), AiRuntimeTraceStore.entriesSnapshot())
    }

    @Test
    fun promptCatalogOpens() {
        compose.openAsGuest()
        openFromSettings("aiPromptCatalog")
        compose.waitForText(text("aiPromptCatalogSubtitle"))
        compose.onNodeWithText(text("aiChatTraceLabel")).assertExists()
        // The catalog shows the literal {message} placeholder, not a filled-in prompt.
        compose.onAllNodesWithText("{message}")[0].assertExists()
    }

    @Test
    fun aFriendFilterWithAPairItHasNoPartInShowsTheEmptyItem() {
        compose.openAsGuest()
        friendsTalkingInAGroup("Ava", "Mei", "Cleo")
        openFromSettings("relationshipDebugTitle")
        // isSelectable picks the filter chip, not other nodes that show Cleo.
        tap(hasText("Cleo") and isSelectable())
        // Filtering by Cleo alone shows no empty item.
        compose.onAllNodesWithText(text("noDebugData")).assertCountEquals(0)
        // A pair chip names the friends in the order of their ids in the pair key.
        tap((hasText("Ava / Mei") or hasText("Mei / Ava")) and isSelectable())
        // Adding the Ava and Mei pair, which Cleo is not part of, leaves nothing to show, so the
        // empty item has to appear.
        scrollTo(hasText(text("noDebugData")))
    }

    @Test
    fun theFilteredSnapshotExportsAndAnItemsJsonCopies() {
        compose.openAsGuest()
        // Cleo is third, so she is outside the group and in no pair.
        val cleo = friendsTalkingInAGroup("Ava", "Mei", "Cleo")[2]
        openFromSettings("relationshipDebugTitle")
        tap(hasText("Cleo") and isSelectable())
        compose.onNodeWithContentDescription(text("exportSnapshot")).performClick()
        // The chooser is started through the application, so its shadow records it.
        val chooser = shadowOf(compose.activity.application).nextStartedActivity
        // The shared text sits in the intent the chooser wraps under EXTRA_INTENT.
        val shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The export keeps to the filter: Cleo's id is present and Ava's name is not.
        assertTrue(cleo.id in shared && "Ava" !in shared)
        // The clickable Cleo node that is not selectable is the list item, not the chip.
        tap(hasText("Cleo") and hasClickAction() and !isSelectable())
        compose.onNodeWithText(text("copyJSON")).performClick()
        val copied = compose.activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        assertTrue(cleo.id in copied && "Ava" !in copied)
        // No copy button remains on screen after copying.
        compose.onAllNodesWithText(text("copyJSON")).assertCountEquals(0)
    }
}
