/*
 * Checks that local data changes reach the repository's flows and that AI content reports are
 * queued without a session and delivered once one exists. Writes land asynchronously, so each
 * check waits on a flow for the expected state rather than reading it once. The group test chains
 * create, move, rename and delete steps, and each later step depends on the names the earlier ones
 * left.
 */
package cn.fenririx.confession.android.data

import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import standin.ConfessionStandIn

@RunWith(AndroidJUnit4::class)
class RepositoryDataTest {
    @Test
    fun friendGroupAndMomentChangesReachTheFlows() = runBlocking<Unit> {
        val lin = friend("Lin")
        val kai = friend("Kai")
        repository.saveFriend(lin)
        repository.saveFriend(kai)
        // The name is saved trimmed, which is why the move below uses "Climbers" without spaces.
        repository.saveGroup(" Climbers ")
        repository.moveFriendsToGroup(listOf(lin.id, kai.id), "Climbers")
        // Renaming a group also renames it on each friend that belongs to it.
        repository.renameGroup("Climbers", "Boulderers")
        awaitFirst(repository.groupsFlow) { it == listOf("Boulderers") }
        awaitFirst(repository.friendsFlow) { friends -> friends.size == 2 && friends.all { it.group == "Boulderers" } }

        // The moment is shown only to the "Boulderers" group, which the delete below removes from
        // the audience.
        repository.createMoment(kai.id, "New chalk bag", null, true, listOf("Boulderers"), emptyList())
        val moment = awaitFirst(repository.momentsFlow) { it.isNotEmpty() }.single()
        // Toggling once adds the user's id to the likes.
        repository.toggleLike(moment.id)
        val userId = repository.preferencesFlow.first().userProfile.userId
        awaitFirst(repository.momentsFlow) { it.single().likes == setOf(userId) }

        // A deleted group leaves its friends ungrouped and the moment's audience without it.
        repository.deleteGroup("Boulderers")
        awaitFirst(repository.friendsFlow) { friends -> friends.all { it.group == null } }
        awaitFirst(repository.momentsFlow) { it.single().allowedGroups.isEmpty() }

        val crag = GroupChat(name = "Crag", memberIds = listOf(lin.id, kai.id))
        repository.saveGroupChat(crag)
        awaitFirst(repository.groupChatsFlow) { it.map(GroupChat::id) == listOf(crag.id) }
        // A deleted friend takes its own moments along.
        repository.deleteFriend(kai.id)
        awaitFirst(repository.friendsFlow) { it.map(Friend::id) == listOf(lin.id) }
        awaitFirst(repository.momentsFlow) { it.isEmpty() }
        repository.deleteGroupChat(crag.id)
        awaitFirst(repository.groupChatsFlow) { it.isEmpty() }
    }

    @Test
    fun aReportIsQueuedWithoutASessionAndSentOnceThereIsOne() = runBlocking {
        // Start-up has ended without consent here, so there is no session yet and the report must
        // be queued.
        awaitFirst(repository.isBootstrapping) { !it }
        // The ConfessionStandIn service starts once per process, so its report list keeps reports
        // from earlier tests; a unique content id tells this one apart.
        val contentId = "moment-${System.nanoTime()}"
        repository.reportAiContent("moment", contentId, "Something unkind", "Moments")
        val queued = repository.preferencesFlow.first().runtime.pendingAiContentReports.single()
        assertEquals(contentId, queued.contentId)
        // Queued only: the service has not received it.
        assertTrue(ConfessionStandIn.reports().none { it["contentId"].asString == contentId })

        // Logging out to guest gives a session that flushing can send with.
        repository.logoutToGuest()
        repository.flushPendingAiContentReports()
        // A sent report leaves the queue.
        assertTrue(repository.preferencesFlow.first().runtime.pendingAiContentReports.isEmpty())
        val sent = ConfessionStandIn.reports().single { it["contentId"].asString == contentId }
        assertEquals(queued.id, sent[""].asString)
        // The report keeps its text and is sent with reason "user_report".
        assertEquals("Something unkind" to "user_report", sent["contentText"].asString to sent["reason"].asString)
    }
}
