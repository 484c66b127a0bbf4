/*
 * Checks the moments feed, the composer, the moment detail and the self profile of MainActivity
 * under Robolectric with native graphics, so line counts use real text widths. Moments are stored
 * through dao with their comments included, and friends through saveFriend. Both are read back
 * from momentsFlow and preferencesFlow off the main thread, while the UI is driven by finders that
 * scroll a node into view before tapping it. Tests check the text in the feed and the detail as
 * well as the stored author ids, likes, comments with their parent ids, and signatures.
 */
package cn.fenririx.confession.android

import android.graphics.Bitmap
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import cn.fenririx.confession.android.data.Comment
import cn.fenririx.confession.android.data.Friend
import cn.fenririx.confession.android.data.Moment
import cn.fenririx.confession.android.data.friend
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The moments tab, the composer, the detail and the self profile, through MainActivity. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text laid out by its real width, as on a phone
class MomentsUiTest {
    /**
     * The rule launches MainActivity for every test and gives access to its activity for
     * resources.
     */
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * A getter rather than a stored value: each use reads the current user profile off the main
     * thread, so it follows updates such as the avatar change below.
     */
    private val me get() = compose.awaitOffMain { appRepository.preferencesFlow.first().userProfile }

    /**
     * Formats a string resource of the running activity with args, as for the selected count.
     */
    private fun res(id: Int, vararg args: Any) = compose.activity.getString(id, *args)

    /**
     * Suspends off the main thread until momentsFlow emits a list that until accepts, so a caller
     * can wait for a write to land.
     */
    private fun moments(until: (List<Moment>) -> Boolean) = compose.awaitOffMain { appRepository.momentsFlow.first(until) }

    /** Stores a moment as it is, comments included. */
    private fun seed(moment: Moment) = compose.awaitOffMain { with(appRepository) { dao.upsertMoment(moment.toEntity(gson)) } }

    /**
     * Saves the new friend off the main thread and returns it.
     */
    private fun seedFriend(name: String): Friend = friend(name).also { compose.awaitOffMain { appRepository.saveFriend(it) } }

    /** Lin, a friend with no avatar, and her moment "Baked rye today". */
    private fun seedLinsMoment(): Friend = seedFriend("Lin").also { seed(Moment(authorId = it.id, content = "Baked rye today")) }

    /** Waits for the node showing [label], scrolls to it and taps it. */
    private fun tapWhenShown(label: String) {
        compose.waitForText(label)
        compose.onNodeWithText(label).performScrollTo().performClick()
    }

    /**
     * Scrolls the single scrollable container to the node whose text equals value.
     */
    private fun scrollTo(value: String) = compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(value))

    /**
     * The composer counts as closed once no node shows the write moment label, waiting up to 20
     * seconds.
     */
    private fun composerClosed() =
        compose.waitUntil(20_000) { compose.onAllNodesWithText(text("writeMoment")).fetchSemanticsNodes().isEmpty() }

    /** Opens the app as a guest on the moments tab. */
    private fun openMoments() {
        compose.openAsGuest()
        compose.onNodeWithText(text(MainTab.Moments.labelKey)).performClick()
        compose.waitForIdle()
    }

    @Test
    fun postMomentWithTextShowsItInTheFeed() {
        openMoments()
        compose.onNodeWithContentDescription(res(R.string.compose_moment)).performClick()
        compose.field(text("inputMomentContent")).performTextInput("First light over the harbour")
        compose.onNodeWithText(text("publishMoment")).performScrollTo().performClick()
        composerClosed()
        compose.waitForText("First light over the harbour")
        // single() demands exactly one stored moment, and its author must be the user's id.
        val posted = moments { it.isNotEmpty() }.single()
        assertEquals(me.userId, posted.authorId)
    }

    @Test
    fun generateFriendMomentAddsTheFriendsMoment() {
        val lin = seedFriend("Lin")
        openMoments()
        compose.onNodeWithContentDescription(res(R.string.compose_moment)).performClick()
        compose.waitForText("Lin")
        // Picks Lin as the author of the moment to generate.
        compose.onNodeWithText("Lin").performClick()
        compose.field(text("promptPlaceholder")).performTextInput("a rainy market morning")
        compose.onNodeWithText(text("generateMoment")).performScrollTo().performClick()
        composerClosed()
        // Waits for a moment authored by Lin; single() also requires it to be the only moment.
        val generated = moments { list -> list.any { it.authorId == lin.id } }.single()
        assertTrue(generated.content.isNotBlank())
        compose.waitForText(generated.content)
    }

    @Test
    fun aFriendWithNoAvatarKeepsTheLetterAndTheActionsKeepOneLine() {
        seedLinsMoment()
        openMoments()
        // A 4 by 4 PNG gives the user an avatar, so a user avatar exists while Lin has none.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val profile = me.copy(avatar = png)
        compose.awaitOffMain { appRepository.updateUserProfile(profile) }
        fun shownRight() {
            // The user's avatar would be an image described by Lin's name.
            compose.onAllNodesWithContentDescription("Lin", useUnmergedTree = true).assertCountEquals(0)
            // Lin's letter avatar shows a single L, and exactly one such node must exist in the
            // unmerged tree.
            compose.onAllNodesWithText("L", useUnmergedTree = true).assertCountEquals(1)
            // Each action label with its zero count must take one line; the label key is passed as
            // the assertion message.
            listOf("like", "dislike", "comment").forEach { assertEquals(it, 1, compose.lineCount("${text(it)} 0")) }
        }
        compose.waitForText("Baked rye today")
        shownRight()
        // The detail, opened from Lin's profile.
        compose.onNode(hasText("Lin") and hasClickAction()).performClick()
        scrollTo("Baked rye today")
        compose.onNodeWithText("Baked rye today").performClick()
        compose.waitForText(text("momentDetail"))
        shownRight()
    }

    @Test
    fun likeThenUnlike() {
        seedLinsMoment()
        openMoments()
        // The like label carries the count, so like 0 turning into like 1 shows that the tap took
        // effect.
        tapWhenShown("${text("like")} 0")
        compose.waitForText("${text("like")} 1")
        // The user's id must be in the stored likes; the second tap below must empty them again.
        assertTrue(me.userId in moments { it.single().likes.isNotEmpty() }.single().likes)
        compose.onNodeWithText("${text("like")} 1").performScrollTo().performClick()
        compose.waitForText("${text("like")} 0")
        moments { it.single().likes.isEmpty() }
    }

    @Test
    fun commentAndSeeTheFriendsReply() {
        val lin = seedLinsMoment()
        openMoments()
        tapWhenShown("${text("comment")} 0")
        compose.field(text("writeComment")).performTextInput("Save me a loaf")
        compose.onNodeWithText(text("send")).performScrollTo().performClick()
        // The reply's write resumes on the main looper: wait running it.
        val comments = compose.awaitValue(appRepository.momentsFlow) { list -> list.single().comments.any { it.authorFriendId == lin.id } }.single().comments
        val mine = comments.single { it.authorId == me.userId }
        assertEquals("Save me a loaf", mine.content)
        val reply = comments.single { it.authorFriendId == lin.id }
        // Lin's reply points at the user's comment through parentCommentId.
        assertEquals(mine.id, reply.parentCommentId)
        compose.waitForText("Save me a loaf")
        compose.waitForText(reply.content)
    }

    @Test
    fun blankCommentIsNotStored() {
        // The send button is always enabled; the repository drops a blank comment.
        openMoments()
        // Seeded after the app has opened, so the feed has to pick up the new moment from the
        // store.
        seed(Moment(authorId = me.userId, content = "Quiet Sunday"))
        tapWhenShown("${text("comment")} 0")
        compose.field(text("writeComment")).performTextInput("   ")
        compose.onNodeWithText(text("send")).performScrollTo().performClick()
        // The count is still 0 after the blank send, so the same label finds the comment button
        // again.
        compose.onNodeWithText("${text("comment")} 0").performScrollTo().performClick()
        compose.field(text("writeComment")).performTextInput("after the blank one")
        compose.onNodeWithText(text("send")).performScrollTo().performClick()
        val comments = moments { it.single().comments.isNotEmpty() }.single().comments
        assertEquals(listOf("after the blank one"), comments.map { it.content })
        // The count shown must agree with the one stored comment.
        compose.waitForText("${text("comment")} 1")
    }

    @Test
    fun deleteAComment() {
        openMoments()
        val moment = Moment(authorId = me.userId, content = "Quiet Sunday")
        // The comment carries the moment's own id, which ties it to that moment.
        seed(moment.copy(comments = listOf(Comment(momentId = moment.id, authorId = me.userId, authorName = "Me", content = "Too quiet"))))
        compose.waitForText("Too quiet")
        // onNodeWithText needs exactly one delete label on screen, the one beside the comment.
        compose.onNodeWithText(text("delete")).performScrollTo().performClick()
        compose.waitUntil(20_000) { compose.onAllNodesWithText("Too quiet").fetchSemanticsNodes().isEmpty() }
        moments { it.single().comments.isEmpty() }
    }

    @Test
    fun openTheDetailAndReplyToAReply() {
        val lin = seedFriend("Lin")
        openMoments()
        val moment = Moment(authorId = me.userId, content = "Climbed the north ridge")
        val mine = Comment(momentId = moment.id, authorId = me.userId, authorName = "Me", content = "Legs are gone")
        // Lin's reply sets authorFriendId and points its parentCommentId at the user's comment,
        // making a two-comment thread.
        val linsReply = Comment(
            momentId = moment.id, authorId = lin.id, authorFriendId = lin.id, authorName = "Lin",
            content = "Told you to stretch", parentCommentId = mine.id,
        )
        seed(moment.copy(comments = listOf(mine, linsReply)))
        // The author's name opens the self profile, whose moment opens the detail.
        compose.waitForText("Climbed the north ridge")
        compose.onNode(hasText(me.nickname) and hasClickAction()).performClick()
        compose.waitForText(text("personalitySignature"))
        scrollTo("Climbed the north ridge")
        compose.onNodeWithText("Climbed the north ridge").performClick()
        compose.waitForText(text("momentDetail"))
        compose.waitForText("Told you to stretch")
        // Index 1 is the second reply button in screen order, taken as the one under Lin's reply,
        // so the new comment must point at Lin's comment.
        compose.onAllNodesWithText(text("reply"))[1].performScrollTo().performClick()
        compose.field(text("writeReply")).performTextInput("I did, honestly")
        compose.onNodeWithText(text("send")).performScrollTo().performClick()
        val stored = moments { list -> list.single().comments.any { it.content == "I did, honestly" } }
            .single().comments.single { it.content == "I did, honestly" }
        assertEquals(linsReply.id, stored.parentCommentId)
        compose.waitForText("I did, honestly")
    }

    @Test
    fun selectTwoMomentsAndDeleteThem() {
        // Timestamps 1000, 1001 and 1002 make Three the newest; One is scrolled to below, so it
        // sits further down than Three.
        listOf("One", "Two", "Three").forEachIndexed { index, content ->
            seed(Moment(authorId = me.userId, content = content, timestamp = 1_000L + index))
        }
        openMoments()
        compose.waitForText("Three")
        // The select action switches the feed into selection mode, where tapping a moment selects
        // it.
        compose.onNodeWithContentDescription(res(R.string.select_messages)).performClick()
        compose.onNodeWithText("Three").performClick()
        scrollTo("One")
        compose.onNodeWithText("One").performClick()
        // The selected count formatted with 2 confirms that both picks registered.
        compose.waitForText(res(R.string.selected_count, 2))
        compose.onNodeWithText(res(R.string.delete_selected)).performClick()
        compose.waitUntil(20_000) { compose.onAllNodesWithText("One").fetchSemanticsNodes().isEmpty() }
        // Only Two, the moment left unselected, is still stored.
        assertEquals(listOf("Two"), moments { it.size == 1 }.map { it.content })
        // Selection mode is left.
        compose.onAllNodesWithText(res(R.string.delete_selected)).assertCountEquals(0)
    }

    @Test
    fun saveASignatureOnTheSelfProfile() {
        openMoments()
        seed(Moment(authorId = me.userId, content = "Quiet Sunday"))
        compose.waitForText("Quiet Sunday")
        compose.onNode(hasText(me.nickname) and hasClickAction()).performClick()
        compose.waitForText(text("clickToEditSignature"))
        compose.onNodeWithText(text("clickToEditSignature")).performScrollTo().performClick()
        // The signature is typed with spaces at both ends; the screen and the store must both hold
        // it trimmed.
        compose.field(text("personalitySignature")).performTextInput("  Slow mornings only  ")
        compose.onNodeWithText(text("save")).performScrollTo().performClick()
        compose.waitForText("Slow mornings only")
        val signatures = compose.awaitOffMain { appRepository.preferencesFlow.first().runtime.signatures }
        // Signatures are kept in the runtime preferences as a map from user id to text.
        assertEquals(mapOf(me.userId to "Slow mornings only"), signatures)
    }
}
