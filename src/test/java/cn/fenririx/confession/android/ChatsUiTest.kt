/*
 * Drives the chat screens of MainActivity under Robolectric: the direct chat, chat settings and
 * search, the profile with its diary and name editing, and the chats tab search. Each test first
 * writes friends and messages into appRepository, then opens the app as a guest and moves through
 * the UI using the helper openers. It checks both what is shown on screen and what the repository
 * flows hold. The openers build on one another: openChatSettings calls openChat, and openChat and
 * openProfile both begin with openAsGuest, so seeding has to come before them for the seeded rows
 * to appear in the first list.
 */
package cn.fenririx.confession.android

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import cn.fenririx.confession.android.data.DiaryEntry
import cn.fenririx.confession.android.data.Friend
import cn.fenririx.confession.android.data.FriendDiary
import cn.fenririx.confession.android.data.Message
import cn.fenririx.confession.android.data.friend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.ConfessionStandIn

/** The chats tab, direct chat, chat search and settings, diary and profile, through MainActivity. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class ChatsUiTest {
    /**
     * The rule launches MainActivity for every test; its activity supplies string resources, and
     * the rule supplies the node finders and waits.
     */
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Saves a friend named name plus one direct message per pair, where the Boolean marks a
     * message as the user's own, and returns the friend so tests can use its id.
     */
    private fun seed(name: String, vararg messages: Pair<String, Boolean>): Friend {
        val friend = friend(name)
        // runBlocking returns only when every write has finished, so the activity never starts
        // against a half-filled store.
        runBlocking {
            appRepository.saveFriend(friend)
            with(appRepository) {
                // Timestamps are 1_000 plus the index, so three pairs get 1000, 1001 and 1002, and
                // the vararg order becomes the message order. The with block lets dao, gson and
                // toEntity resolve against appRepository.
                messages.forEachIndexed { index, (content, isUser) ->
                    dao.upsertDirectMessage(Message(friendId = friend.id, content = content, isUser = isUser, timestamp = 1_000L + index).toEntity(gson))
                }
            }
        }
        return friend
    }

    private fun openChat(name: String) {
        compose.openAsGuest()
        compose.waitForText(name)
        compose.onNodeWithText(name).performClick()
        // Waits up to 20 seconds until exactly one node has the send description, which marks the
        // direct chat as shown.
        compose.waitUntilExactlyOneExists(hasContentDescription(text("send")), 20_000)
    }

    private fun openChatSettings(name: String) {
        openChat(name)
        compose.onNodeWithContentDescription(text("settings")).performClick()
        // The mute option's label marks the settings screen as open.
        compose.waitForText(text("muteNotifications"))
    }

    private fun openProfile(name: String) {
        compose.openAsGuest()
        compose.waitForText(name)
        // A long press on the friend's row opens a menu with the view profile entry; the group
        // label then shows the profile has opened.
        compose.onNodeWithText(name).performTouchInput { longClick() }
        compose.onNodeWithText(text("viewProfile")).performClick()
        compose.waitForText(text("group"))
    }

    @Test
    fun sendingAMessageShowsTheFriendsReply() {
        val lin = seed("Lin")
        openChat("Lin")
        // The text holds a newline, so the sent message spans two lines and is later found with
        // the newline intact.
        compose.onNode(hasSetTextAction()).performTextInput("Morning Lin\nthe bread smells great today")
        compose.onNodeWithContentDescription(text("send")).performClick()
        // Waits until the stored list holds a message not from the user, and takes the first such
        // message as the reply; its content and timestamp drive the checks below.
        val reply = compose.awaitValue(appRepository.directMessagesFlow(lin.id)) { list -> list.any { !it.isUser } }.first { !it.isUser }
        compose.waitForText(reply.content)
        compose.onNodeWithText("Morning Lin\nthe bread smells great today").assertIsDisplayed()
        // Leaving marks the chat read.
        compose.onNodeWithContentDescription(compose.activity.getString(R.string.back)).performClick()
        // A null lastReadMessageAt counts as 0, so this keeps waiting until a read mark at or
        // after the reply's timestamp is stored; single() also requires Lin to be the only friend.
        compose.awaitValue(appRepository.friendsFlow) { list -> (list.single().lastReadMessageAt ?: 0) >= reply.timestamp }
    }

    @Test
    fun aChatSearchHitOpensTheChatAtItsMessage() {
        // Forty messages alternate between the user (even index) and Lin (odd index); only index
        // 3, one of Lin's and among the oldest, contains the search word, so the hit lies far from
        // the newest messages.
        seed("Lin", *Array(40) { (if (it == 3) "the lighthouse trip was lovely" else "small talk $it") to (it % 2 == 0) })
        openChatSettings("Lin")
        compose.onNodeWithText(text("searchChat")).performClick()
        compose.onNode(hasSetTextAction()).performTextInput("lighthouse")
        // The search result shows the matching message's full text, which is what gets tapped.
        compose.waitForText("the lighthouse trip was lovely")
        compose.onNodeWithText("the lighthouse trip was lovely").performClick()
        compose.waitUntilExactlyOneExists(hasContentDescription(text("send")), 20_000)
        // After the tap the chat must be open again, with the matched message present and
        // displayed.
        compose.waitUntilExactlyOneExists(hasText("the lighthouse trip was lovely"), 20_000)
        compose.onNodeWithText("the lighthouse trip was lovely").assertIsDisplayed()
    }

    @Test
    fun aMessageIsReportedAndDeletedFromItsMenu() {
        val lin = seed("Lin", "are you free tonight" to true, "maybe, the oven is acting up" to false)
        openChat("Lin")
        compose.waitForText("maybe, the oven is acting up")
        // Reports Lin's message from its long press menu.
        compose.onNodeWithText("maybe, the oven is acting up").performTouchInput { longClick() }
        compose.onNodeWithText(text("reportAiContent")).performClick()
        // waitRunningMain keeps waiting until some entry of ConfessionStandIn.reports() has a
        // string form containing the reported text.
        compose.waitRunningMain { ConfessionStandIn.reports().any { it.toString().contains("maybe, the oven is acting up") } }
        // The user's own message is then deleted through the same kind of menu.
        compose.onNodeWithText("are you free tonight").performTouchInput { longClick() }
        compose.onNodeWithText(text("delete")).performClick()
        compose.waitUntilDoesNotExist(hasText("are you free tonight"), 20_000)
        // Waits until one message is left in the store, then checks it is Lin's.
        assertEquals(listOf("maybe, the oven is acting up"), compose.awaitValue(appRepository.directMessagesFlow(lin.id)) { it.size == 1 }.map { it.content })
    }

    @Test
    fun muteInChatSettingsMutesTheFriend() {
        val lin = seed("Lin")
        openChatSettings("Lin")
        compose.onNodeWithText(text("muteNotifications")).performClick()
        // Only the stored isMuted flag for Lin is checked, not any change on screen.
        compose.awaitValue(appRepository.friendsFlow) { list -> list.any { it.id == lin.id && it.isMuted } }
    }

    @Test
    fun theDiaryShowsTheFriendsEntry() {
        val lin = seed("Lin")
        runBlocking {
            // The diary is stored in the runtime preferences, keyed by friend id, not with the
            // messages; its one entry is dated at the current time.
            appRepository.preferences.updateRuntime {
                it.copy(friendDiaries = mapOf(lin.id to FriendDiary(listOf(DiaryEntry(date = System.currentTimeMillis(), eventsEnglish = listOf("went to the market at dawn"))))))
            }
        }
        openProfile("Lin")
        compose.onNodeWithContentDescription(text("viewDiary")).performClick()
        compose.waitForText("went to the market at dawn")
    }

    @Test
    fun renamingOnTheProfileSavesTheName() {
        val lin = seed("Lin")
        openProfile("Lin")
        // Tapping the shown name starts editing; performTextReplacement replaces the whole text
        // rather than appending to it.
        compose.onNodeWithText("Lin").performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement("Linnea")
        compose.onNodeWithText(text("save")).performClick()
        compose.waitForText("Linnea")
        // The new name must reach both the screen and the stored friend.
        compose.awaitValue(appRepository.friendsFlow) { list -> list.single { it.id == lin.id }.name == "Linnea" }
    }

    @Test
    fun aSearchWithNoMatchShowsTheEmptyState() {
        seed("Lin", "see you at the bakery" to true)
        compose.openAsGuest()
        compose.waitForText("Lin")
        // The chats tab's own search field: neither the name Lin nor the seeded message contains
        // zebra, so nothing matches.
        compose.onNode(hasSetTextAction()).performTextInput("zebra")
        compose.waitForText(text("noSearchResults"))
        // Once the empty state shows, no node with Lin's name may remain.
        assertTrue(compose.onAllNodes(hasText("Lin")).fetchSemanticsNodes().isEmpty())
    }
}
