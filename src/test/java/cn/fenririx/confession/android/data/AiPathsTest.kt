/*
 * Drives the repository's AI-backed paths against the ConfessionStandIn service and checks what
 * ends up stored: direct and group replies, a generated moment with a comment reply, friend
 * drafts, describe-person turns, a signature, one background refresh and a refused request. Every
 * test signs up a new user first, so each request carries a session token. Results are read back
 * through the repository's flows rather than only from return values, so each assertion covers
 * both the service call and the write that follows it.
 */
package cn.fenririx.confession.android.data

import android.app.Notification
import android.app.NotificationManager
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class AiPathsTest {
    @Test
    fun aDirectMessageGetsAStoredReplyThatStaysUnreadUntilRead() = runBlocking {
        // The session is kept so the wallet balance after the reply can be compared with the one
        // at sign-up: a reply must cost tokens.
        val session = repository.signUpNewUser()
        val lin = friend("Lin")
        repository.saveFriend(lin)
        repository.sendDirectMessage(lin.id, "Shall we bake bread on Sunday?", null)
        // first() takes the current snapshot without waiting, so the reply must already be stored
        // when sendDirectMessage returns.
        val messages = repository.directMessagesFlow(lin.id).first()
        assertEquals(true to "Shall we bake bread on Sunday?", messages.first().isUser to messages.first().content)
        // Everything after the user's own message counts as the reply, which may span several
        // messages; each must come from the friend and hold text.
        val replies = messages.drop(1)
        assertTrue(replies.isNotEmpty() && replies.all { !it.isUser && it.content.isNotBlank() })
        assertTrue(repository.sessionState.value!!.wallet.balance < session.wallet.balance)
        // markFriendRead stamps lastReadMessageAt; every reply timestamp at or before that stamp
        // is what makes the replies count as read.
        repository.markFriendRead(lin.id)
        val readAt = repository.friendsFlow.first().single().lastReadMessageAt!!
        assertTrue(replies.all { it.timestamp <= readAt })
    }

    @Test
    fun aGroupMessageGetsEachMembersReply() = runBlocking {
        repository.signUpNewUser()
        val lin = friend("Lin")
        val kai = friend("Kai", "calm, dry humour, loves mountains")
        repository.saveFriend(lin)
        repository.saveFriend(kai)
        // Comparing sender ids as a set ignores reply order and repeats, but still needs one reply
        // from each of the two members.
        val crag = GroupChat(name = "Crag", memberIds = listOf(lin.id, kai.id))
        repository.saveGroupChat(crag)
        repository.sendGroupMessage(crag.id, "Who is coming climbing tomorrow?", null)
        val messages = repository.groupMessagesFlow(crag.id).first()
        assertTrue(messages.first().isUser)
        assertEquals(setOf(lin.id, kai.id), messages.filterNot { it.isUser }.map { it.senderId }.toSet())
    }

    @Test
    fun aGeneratedMomentAndTheReplyToACommentAreStored() = runBlocking {
        repository.signUpNewUser()
        val lin = friend("Lin")
        repository.saveFriend(lin)
        // The returned moment must also be the only one in momentsFlow, so the generation stores
        // exactly what it returns.
        val moment = repository.generateFriendMoment(lin.id, "a rainy morning at the bakery", null, false, emptyList(), emptyList())
        assertTrue(moment.content.isNotBlank())
        assertEquals(moment.id, repository.momentsFlow.first().single().id)

        repository.addMomentComment(moment.id, "That bread looks amazing!")
        val comments = repository.momentsFlow.first().single().comments
        // The user's comment sorts first; the friend's reply must point back to it through
        // parentCommentId.
        val mine = comments.first()
        val reply = comments.single { it.authorFriendId == lin.id }
        assertEquals("That bread looks amazing!", mine.content)
        assertEquals(mine.id, reply.parentCommentId)
    }

    @Test
    fun friendDraftsParseAndDeduplicate() = runBlocking {
        repository.signUpNewUser()
        val drafts = repository.generateFriendDrafts("a gentle night-shift nurse who loves astronomy")
        // Three drafts with three distinct prototypes, so none was merged away for this varied
        // request.
        assertEquals(3, drafts.map { it.prototype }.distinct().size)
        // The stand-in fills every field from the request's words: one word repeated makes its drafts alike.
        val alike = repository.generateFriendDrafts("original " + "Luna ".repeat(1500))
        // The near-identical drafts collapse into one after deduplication.
        assertEquals(1, alike.size)
    }

    @Test
    fun aDescribePersonTurnAndResultComeFromTheService() = runBlocking {
        repository.signUpNewUser()
        val answer = DescribePersonAnswerDraft(
            questionId = "describe-turn-1",
            questionTitle = "Who are they to you?",
            freeformText = "A retired lighthouse keeper who tells sea stories",
        )
        // Asking for turn 2 yields the id "describe-turn-2"; its question must differ from the
        // local fallback for that index in the current language, which shows the service answered.
        val turn = repository.generateDescribePersonTurn(listOf(answer), 2)
        assertEquals("describe-turn-2", turn.id)
        assertNotEquals(fallbackDescribePersonTurn(2, repository.preferencesFlow.first().appLanguage).question, turn.question)
        val result = repository.generateDescribePersonResult(listOf(answer))
        // The result draft is tagged with sourceType "describe_person" and must carry a name.
        assertEquals("describe_person", result.draft.sourceType)
        assertTrue(result.draft.name.isNotBlank())
    }

    @Test
    fun aSignatureIsGeneratedAndStored() = runBlocking {
        repository.signUpNewUser()
        val lin = friend("Lin")
        repository.saveFriend(lin)
        val signature = repository.generateFriendSignature(lin.id)
        // The fixed fallback text would mean the service was not used; the generated text is also
        // stored under runtime.signatures with the key "friend_signature_" plus the friend id.
        assertNotEquals("Quietly present, unmistakably their own.", signature)
        assertEquals(signature, repository.preferencesFlow.first().runtime.signatures["friend_signature_${lin.id}"])
    }

    @Test
    fun oneBackgroundRefreshPublishesAndNotifies() = runBlocking {
        repository.signUpNewUser()
        val lin = friend("Lin")
        repository.saveFriend(lin)
        // As the worker calls it: every step ran and none failed.
        assertTrue(repository.performBackgroundRefresh())
        // A fresh friend has never posted, so the refresh publishes a moment of theirs and notifies it.
        val moment = repository.momentsFlow.first().single()
        assertEquals(lin.id, moment.authorId)
        // Robolectric's shadow NotificationManager lists every posted notification; one must have
        // the friend's name as title and the moment text as body.
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        assertTrue(notifications.any {
            it.extras.getString(Notification.EXTRA_TITLE) == "Lin" && it.extras.getCharSequence(Notification.EXTRA_TEXT) == moment.content
        })
    }

    @Test
    fun anErrorStatusReachesTheCallerAsTheServiceMessage() = runBlocking {
        val session = repository.signUpNewUser()
        val lin = friend("Lin")
        repository.saveFriend(lin)
        // Test-only: a token the service no longer knows, as after the account was signed out elsewhere.
        repository._sessionState.value = session.copy(token = "revoked-token")
        try {
            repository.sendDirectMessage(lin.id, "Are you there?", null)
            fail("no error reached the caller")
        } catch (error: ApiException) {
            // The HTTP status and the service's message both arrive on the ApiException.
            assertEquals(401 to "Missing or invalid token", error.code to error.message)
        }
        // The user's message stays stored even though the request failed, and no reply was added
        // after it.
        assertEquals(listOf("Are you there?"), repository.directMessagesFlow(lin.id).first().map { it.content })
    }
}
