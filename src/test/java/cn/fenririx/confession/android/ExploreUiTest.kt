/*
 * Exercises the explore tab and the friend editor of MainActivity under Robolectric, with no
 * friends seeded, so the one friend a test adds is the only one read back. Tests reach the editor
 * either from explore's generators or from the chats tab's new friend button, and fill fields
 * found by their labels. Each test finishes through addAndClose, which taps Add, waits for the
 * editor to close and reads the stored friend off the main thread. Assertions then check the
 * stored Friend's fields: name, group, prototype, source type, prompt, avatar and the persona
 * JSON.
 */
package cn.fenririx.confession.android

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import cn.fenririx.confession.android.data.Friend
import cn.fenririx.confession.android.data.blankPersonaBackgroundAttributes
import cn.fenririx.confession.android.data.decodePersonaBackgroundAttributes
import cn.fenririx.confession.android.data.defaultAppLanguageForSystem
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Explore (generate friends, describe a person) and the friend editor, through MainActivity. */
@RunWith(RobolectricTestRunner::class)
class ExploreUiTest {
    /**
     * The rule launches MainActivity for every test and gives access to its activity for string
     * resources.
     */
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /** Taps the editor's Add, waits for the editor to close and returns the one stored friend. */
    private fun addAndClose(): Friend {
        compose.onNodeWithText(text("add")).performClick()
        // The friend name label disappearing is taken as the sign that the editor has closed;
        // friendsFlow is read only after that.
        compose.waitUntil(20_000) { compose.onAllNodesWithText(text("friendName")).fetchSemanticsNodes().isEmpty() }
        // single() throws unless exactly one friend is stored, so each test adds only one.
        return compose.awaitOffMain { appRepository.friendsFlow.first() }.single()
    }

    private fun openExplore() {
        compose.openAsGuest()
        compose.onNodeWithText(text(MainTab.Explore.labelKey)).performClick()
        // waitForIdle lets the tab switch settle before the next finder runs.
        compose.waitForIdle()
    }

    /** The friend editor for a new friend, from the chats tab's top bar. */
    private fun openNewFriendEditor() {
        compose.openAsGuest()
        compose.onNodeWithContentDescription(compose.activity.getString(R.string.show_new_friend)).performClick()
        // The friend name label appearing marks the editor as open.
        compose.waitForText(text("friendName"))
    }

    /**
     * Scrolls the single scrollable container until a node matching matcher is in view; onNode
     * fails if more than one node can scroll.
     */
    private fun scrollTo(matcher: SemanticsMatcher) = compose.onNode(hasScrollToNodeAction()).performScrollToNode(matcher)

    @Test
    fun generateDraftsFromAPromptAndAddOneAsAFriend() {
        openExplore()
        compose.onNodeWithText(text("generateFriend")).performClick()
        compose.field(text("inputPrompt")).performTextInput("a night-shift nurse who paints")
        compose.onNodeWithText(text("generateFourCandidates")).performClick()
        compose.waitForText(text("regenerate"))
        // Each generated draft has its own Add friend button; the first one is scrolled into view
        // and tapped, which opens the editor on that draft.
        compose.onAllNodesWithText(text("addFriend")).onFirst().performScrollTo().performClick()
        compose.waitForText(text("friendName"))
        val friend = addAndClose()
        assertTrue(friend.name.isNotBlank())
        // Back on the drafts, whose first card is the friend just added.
        compose.waitForText(friend.name)
    }

    @Test
    fun describeAPersonToTheResultAndIntoTheEditor() {
        openExplore()
        compose.onNodeWithText(text("describePerson")).performClick()
        // Matches the one clickable button labelled either continue or reveal, whichever the
        // describe flow shows at that step.
        val continueOrReveal = hasClickAction() and (hasText(text("describePersonContinue")) or hasText(text("describePersonRevealAction")))
        // Runs at most eight rounds. Each round waits until either the reveal badge or a text
        // field shows, answers the question and moves on. If the badge is still missing after
        // eight rounds, the waitForText below fails the test.
        repeat(8) {
            compose.waitUntil(20_000) {
                compose.onAllNodes(hasText(text("describePersonRevealBadge"))).fetchSemanticsNodes().isNotEmpty() ||
                    compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty()
            }
            // return@repeat only ends the current round, like continue, so once the badge is up
            // every later round also returns straight away.
            if (compose.onAllNodes(hasText(text("describePersonRevealBadge"))).fetchSemanticsNodes().isNotEmpty()) return@repeat
            compose.onNode(hasSetTextAction()).performTextInput("a patient librarian who loves jazz")
            compose.onNode(continueOrReveal).performClick()
            compose.waitForIdle()
        }
        compose.waitForText(text("describePersonRevealBadge"))
        // The edit result button opens the friend editor filled from the description.
        compose.onNodeWithText(text("describePersonEditResult")).performScrollTo().performClick()
        compose.waitForText(text("friendName"))
        val friend = addAndClose()
        assertTrue(friend.name.isNotBlank())
        // A friend made by describing a person must carry persona profile JSON.
        assertNotNull(friend.personaProfileJson)
    }

    @Test
    fun createAFriendByHandWithAReorderedAttributeAndANewGroup() {
        // Titles of the blank background attributes in the system's default app language; the
        // checks below expect index 0 and 1 as the first two rows, in that order.
        val titles = blankPersonaBackgroundAttributes(defaultAppLanguageForSystem())
        openNewFriendEditor()
        compose.field(text("friendName")).performTextInput("Wen")
        // Matched as a substring, so the button still matches when it shows more than the key's
        // text.
        compose.onNodeWithText(text("selectGroup"), substring = true).performScrollTo().performClick()
        scrollTo(hasText(text("createGroup")))
        compose.onNodeWithText(text("createGroup")).performClick()
        compose.field(text("groupName")).performTextInput("Climbers")
        compose.onNodeWithText(text("create")).performClick()
        // The new group's name must show as part of the group picker's text once it is created.
        compose.waitForText("Climbers", substring = true)
        scrollTo(hasText(text("moreOptions")))
        compose.onNodeWithText(text("moreOptions")).performClick()
        // Brings the attribute fields into view before the first one is filled.
        scrollTo(hasSetTextAction() and hasText(titles[1].title))
        compose.field(titles[0].title).performTextInput("Rock climbing")
        // The first row's arrows: up (disabled), then down.
        val arrows = hasClickAction() and SemanticsMatcher("an icon button") {
            // An icon button is taken to be a clickable node with no text, content description or
            // editable text; the reorder arrows are found by that absence.
            listOf(SemanticsProperties.Text, SemanticsProperties.ContentDescription, SemanticsProperties.EditableText).none { key -> key in it.config }
        }
        // Tapping moves the first row down one place, so its key is stored second.
        compose.onAllNodes(arrows)[1].performScrollTo().performClick()
        val friend = addAndClose()
        assertEquals("Wen", friend.name)
        assertEquals("Climbers", friend.group)
        assertTrue("Climbers" in compose.awaitOffMain { appRepository.groupsFlow.first() })
        val attributes = decodePersonaBackgroundAttributes(friend.personaProfileJson, emptyList(), defaultAppLanguageForSystem())
        // With first-two keys a and b, the swap stores b then a.
        assertEquals(listOf(titles[1].key, titles[0].key), attributes.take(2).map { it.key })
        // The typed value moved with its row and is now at index 1.
        assertEquals("Rock climbing", attributes[1].value)
    }

    @Test
    fun generateFromAPrototype() {
        openNewFriendEditor()
        compose.field(text("prototypePerson")).performTextInput("Sherlock Holmes")
        compose.onNodeWithText(text("generate")).performClick()
        // The two waits bracket generation: the first until no editable node carries the friend
        // name label text, the second until the generate button shows again, before the friend is
        // saved.
        compose.waitUntil(20_000) { compose.onAllNodes(hasSetTextAction() and hasText(text("friendName"))).fetchSemanticsNodes().isEmpty() }
        compose.waitForText(text("generate"))
        val friend = addAndClose()
        assertTrue(friend.name.isNotBlank())
        // The prototype text is kept on the friend, which is also marked with
        // FRIEND_SOURCE_GENERATED and given a non-blank custom prompt.
        assertEquals("Sherlock Holmes", friend.prototype)
        assertEquals(FRIEND_SOURCE_GENERATED, friend.sourceType)
        assertTrue(!friend.customPrompt.isNullOrBlank())
    }

    @Test
    fun searchAnAvatarPickAndCropItSavedOnTheFriend() {
        openNewFriendEditor()
        compose.field(text("friendName")).performTextInput("Lin")
        compose.onNodeWithText(text("tapAvatarToEdit")).performClick()
        compose.onNodeWithText(text("searchImage")).performClick()
        // The first search result is looked for by the description Lin 1, made from the name typed
        // above.
        compose.waitUntil(20_000) { compose.onAllNodes(hasContentDescription("Lin 1")).fetchSemanticsNodes().isNotEmpty() }
        // Only the clickable node with that description is tapped, in case another node shares it.
        compose.onNode(hasContentDescription("Lin 1") and hasClickAction()).performScrollTo().performClick()
        compose.waitForText(text("cropAvatar"))
        // Accepting the crop returns to the editor; the saved friend must then have a non-null,
        // non-empty avatar.
        compose.onNodeWithText(text("done")).performClick()
        val avatar = addAndClose().avatar
        assertTrue(avatar != null && avatar.isNotEmpty())
    }

    @Test
    fun aBlankNameCannotBeSaved() {
        // The editor sets no error for a blank name: Save stays disabled and nothing is stored.
        openNewFriendEditor()
        compose.onNodeWithText(text("add")).assertIsNotEnabled()
        compose.field(text("friendName")).performTextInput("   ")
        // The tap on the disabled button must neither close the editor nor store a friend.
        compose.onNodeWithText(text("add")).assertIsNotEnabled().performClick()
        compose.waitForIdle()
        // The new friend title still showing means the editor stayed open.
        compose.onNodeWithText(text("newFriend")).assertExists()
        assertTrue(compose.awaitOffMain { appRepository.friendsFlow.first() }.isEmpty())
    }
}
