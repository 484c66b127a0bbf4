/*
 * Tests group chats, the group editor, friend groups and the manage screen of MainActivity under
 * Robolectric with native graphics, so line counts follow real text widths. Friends, friend
 * groups, group chats and group messages are written into appRepository before the activity is
 * driven. The helper openers reach the manage screen from settings, and group management or
 * selection mode from its more options menu. Each test checks both the screen and the stored
 * flows: group chats and their members, group messages, group names, and the group field on
 * friends. Some controls are found by literal content descriptions instead of through text(...).
 */
package cn.fenririx.confession.android

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import cn.fenririx.confession.android.data.Friend
import cn.fenririx.confession.android.data.GroupChat
import cn.fenririx.confession.android.data.GroupMessage
import cn.fenririx.confession.android.data.friend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import standin.ConfessionStandIn

/** Group chats, the group editor, friend groups and the manage screen, through MainActivity. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text laid out by its real width, as on a phone
class GroupsUiTest {
    /**
     * The rule launches MainActivity for every test and gives access to its activity for string
     * resources.
     */
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Saves group first when one is given, then one friend per name, and returns the friends in
     * name order. The friends are not placed in group here.
     */
    private fun seed(vararg names: String, group: String? = null): List<Friend> = runBlocking {
        group?.let { appRepository.saveGroup(it) }
        names.map { friend(it).also { f -> appRepository.saveFriend(f) } }
    }

    private fun openManage() {
        compose.openAsGuest()
        compose.onNodeWithText(text("settings")).performClick()
        // The settings list scrolls, so the manage entry is brought into view before it is tapped.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text("manageFriendsAndGroups")))
        compose.onNodeWithText(text("manageFriendsAndGroups")).performClick()
        // The more options button marks the manage screen as open; the menu it opens holds the
        // group management and select entries used below.
        compose.waitUntilExactlyOneExists(hasContentDescription(text("moreOptions")), 20_000)
        compose.onNodeWithContentDescription(text("moreOptions")).performClick()
    }

    private fun openGroupManagement() {
        openManage()
        compose.onNodeWithText(text("groupManagement")).performClick()
        compose.waitUntilExactlyOneExists(hasContentDescription(text("addGroup")), 20_000)
    }

    private fun selectFriends(count: Int) {
        openManage()
        compose.onNodeWithText(text("select")).performClick()
        compose.waitUntilExactlyOneExists(hasText(text("addToGroup")), 20_000)
        // Taps the first count select toggles in list order, so for count 2 the toggles at index 0
        // and 1.
        repeat(count) { compose.onAllNodesWithContentDescription(text("select"))[it].performClick() }
    }

    @Test
    fun aNewGroupChatOfTwoFriendsGetsTheirReplies() {
        val (lin, mei) = seed("Lin", "Mei")
        compose.openAsGuest()
        compose.onNodeWithContentDescription(compose.activity.getString(R.string.new_group)).performClick()
        // The group editor's only text field is the group name, and its appearance marks the
        // editor as open.
        compose.waitUntilExactlyOneExists(hasSetTextAction(), 20_000)
        compose.onNode(hasSetTextAction()).performTextInput("Bakery crew")
        // Tapping each friend's name adds that friend as a member.
        compose.onNodeWithText("Lin").performClick()
        compose.onNodeWithText("Mei").performClick()
        compose.onNodeWithText(text("save")).performClick()
        compose.waitForText("Bakery crew")
        // single() requires exactly one stored group chat; members are compared as sets, so their
        // order does not matter.
        val group = compose.awaitValue(appRepository.groupChatsFlow) { it.isNotEmpty() }.single()
        assertEquals(setOf(lin.id, mei.id), group.memberIds.toSet())
        compose.onNodeWithText("Bakery crew").performClick()
        compose.waitUntilExactlyOneExists(hasContentDescription(text("send")), 20_000)
        compose.onNode(hasSetTextAction()).performTextInput("Who opens the shop tomorrow?")
        compose.onNodeWithContentDescription(text("send")).performClick()
        // Waits for at least two non-user messages, with one of them from Mei, and returns that
        // list.
        val replies = compose.awaitValue(appRepository.groupMessagesFlow(group.id)) { list -> list.count { !it.isUser } >= 2 && list.any { it.senderId == mei.id } }
        compose.waitForText("Lin")
        compose.waitForText("Mei")
        // Each reply's text must reach the screen, not only the store.
        replies.filter { !it.isUser }.forEach { compose.waitForText(it.content) }
    }

    /** "Bakery crew" with Lin, holding the user's message and Lin's reply, opened from the chats tab. */
    private fun openBakeryCrew(reply: String = "I will order more"): GroupChat {
        // Destructuring takes the only seeded friend.
        val (lin) = seed("Lin")
        val group = GroupChat(name = "Bakery crew", memberIds = listOf(lin.id))
        runBlocking {
            appRepository.saveGroupChat(group)
            with(appRepository) {
                // Timestamps 1000 and 2000 fix the order: the user's message first, Lin's reply
                // second.
                dao.upsertGroupMessage(GroupMessage(groupChatId = group.id, content = "flour is low", isUser = true, senderName = "Me", timestamp = 1_000).toEntity(gson))
                dao.upsertGroupMessage(GroupMessage(groupChatId = group.id, content = reply, isUser = false, senderId = lin.id, senderName = "Lin", timestamp = 2_000).toEntity(gson))
            }
        }
        compose.openAsGuest()
        compose.waitForText("Bakery crew")
        compose.onNodeWithText("Bakery crew").performClick()
        // The user's message being shown marks the group chat screen as open.
        compose.waitForText("flour is low")
        return group
    }

    @Test
    fun aLongPressDeletesAGroupMessage() {
        val group = openBakeryCrew()
        // In the group chat a long press alone deletes the message, with no menu entry to tap.
        compose.onNodeWithText("flour is low").performTouchInput { longClick() }
        compose.waitUntilDoesNotExist(hasText("flour is low"), 20_000)
        // Only Lin's reply stays in the store.
        assertEquals(listOf("I will order more"), compose.awaitValue(appRepository.groupMessagesFlow(group.id)) { it.size == 1 }.map { it.content })
    }

    @Test
    fun aReplyOfSeveralLinesIsReportedFromItsButton() {
        // The reply is long enough to wrap over several lines at the native text width, and its
        // report button must still show.
        val reply = "I will order more flour from the mill on the hill, and rye too, since the Saturday market always runs out before noon"
        openBakeryCrew(reply)
        compose.onNodeWithContentDescription(text("reportAiContent")).assertIsDisplayed().performClick()
        // The report reaches ConfessionStandIn.reports() with the reply text in its string form.
        compose.waitRunningMain { ConfessionStandIn.reports().any { it.toString().contains(reply) } }
    }

    @Test
    fun deletingTheGroupInItsEditorReturnsToTheTabs() {
        openBakeryCrew()
        compose.onNodeWithContentDescription(text("editGroupChat")).performClick()
        compose.waitForText(text("editGroupChat"))
        // The editor scrolls, so the delete button is brought into view before it is tapped.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text("delete")))
        compose.onNodeWithText(text("delete")).performClick()
        // Deleting removes the group from the store. Then the tabs' settings label shows and no
        // send button is left, so the chat screen has closed.
        compose.awaitValue(appRepository.groupChatsFlow) { it.isEmpty() }
        compose.waitForText(text("settings"))
        compose.onNodeWithContentDescription(text("send")).assertDoesNotExist()
    }

    @Test
    fun aFriendGroupIsRenamedThenDeleted() {
        val (lin) = seed("Lin", group = "Work")
        // seed created the group but saved Lin without it, so Lin is saved again with group Work
        // to make her a member.
        runBlocking { appRepository.saveFriend(lin.copy(group = "Work")) }
        openGroupManagement()
        compose.waitForText("Work")
        // The rename, save and delete controls here are found by literal content descriptions.
        compose.onNodeWithContentDescription("重命名").performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement("Studio")
        compose.onNodeWithContentDescription("保存").performClick()
        compose.waitForText("Studio")
        // Renaming changes both the list of group names and the group stored on the member friend.
        compose.awaitValue(appRepository.groupsFlow) { it == listOf("Studio") }
        compose.awaitValue(appRepository.friendsFlow) { list -> list.single().group == "Studio" }
        compose.onNodeWithContentDescription("删除").performClick()
        // The delete icon asks for confirmation; this taps its delete button.
        compose.onNodeWithText(text("delete")).performClick()
        compose.waitForText(text("noFriendGroups"))
        compose.awaitValue(appRepository.groupsFlow) { it.isEmpty() }
        // Deleting the group sets Lin's group to null, while Lin herself stays stored.
        compose.awaitValue(appRepository.friendsFlow) { list -> list.single().group == null }
    }

    @Test
    fun twoSelectedFriendsMoveToAGroup() {
        seed("Lin", "Mei", group = "Family")
        selectFriends(2)
        // The selected count label formatted for 2 must take a single line at the native text
        // width.
        assertEquals(1, compose.lineCount(text("selectedItems", 2)))
        compose.onNodeWithText(text("addToGroup")).performClick()
        // Picks the existing group Family from the list that the add button opens.
        compose.onNodeWithText("Family").performClick()
        compose.awaitValue(appRepository.friendsFlow) { list -> list.size == 2 && list.all { it.group == "Family" } }
        // After the move the manage screen's title shows again.
        compose.waitForText(text("manageFriendsAndGroups"))
    }

    @Test
    fun aSelectedFriendIsDeleted() {
        seed("Lin", "Mei")
        selectFriends(1)
        compose.onNodeWithContentDescription(text("delete")).performClick()
        val left = compose.awaitValue(appRepository.friendsFlow) { it.size == 1 }.single()
        // The first select toggle can belong to either friend, so the removed one is worked out
        // from who is left: if Lin stays, Mei must vanish, and the other way round.
        val gone = if (left.name == "Lin") "Mei" else "Lin"
        compose.waitUntilDoesNotExist(hasText(gone), 20_000)
        compose.waitForText(left.name)
    }

    @Test
    fun aBlankGroupNameIsNotStored() {
        openGroupManagement()
        compose.onNodeWithContentDescription(text("addGroup")).performClick()
        // A name of three spaces: after Add the field closes, and the final stored list holding
        // only Friends shows that the blank name was not kept.
        compose.onNode(hasSetTextAction()).performTextInput("   ")
        compose.onNodeWithText(text("add")).performClick()
        compose.waitUntilDoesNotExist(hasSetTextAction(), 20_000)
        compose.onNodeWithContentDescription(text("addGroup")).performClick()
        compose.onNode(hasSetTextAction()).performTextInput("Friends")
        compose.onNodeWithText(text("add")).performClick()
        compose.waitForText("Friends")
        // The stored group names must be exactly the one valid group.
        compose.awaitValue(appRepository.groupsFlow) { it.isNotEmpty() }.let { assertEquals(listOf("Friends"), it) }
    }
}
