package cn.fenririx.confession.android.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Both public methods switch to Dispatchers.IO themselves, so callers may invoke them from the
 * main thread.
 */
class ConfessionRepository(
    private val host: ConfessionAndroidHost,
    private val store: ConfessionStore,
    private val api: ConfessionApi,
    private val realtime: ConfessionRealtimeClient
) {
    private data class MomentConversationTrace(
        val friend: Friend,
        val messages: List<Message>
    )

    private data class GroupConversationTrace(
        val namedMembers: List<String>,
        val messages: List<Message>
    )

    private data class PrivateChatContext(
        val recentMessages: List<Message>,
        val recalledMemories: List<CompanionMemoryEntry>,
        val relationshipScars: List<RelationshipScar>,
        val express: ExpressEventResponse
    )

    private data class GroupContext(
        val recentMessages: List<Message>,
        val recalledMemories: List<CompanionMemoryEntry>,
        val relationshipScars: List<RelationshipScar>,
        val speaker: Friend,
        val minute: GroupMinutePlan,
        val express: ExpressEventResponse
    )

    // Every step runs even when an earlier one failed; the result is true only if all succeeded.
    suspend fun performBackgroundRefresh(nowMillis: Long): Boolean = withContext(Dispatchers.IO) {
        val reportsOk = runBackgroundRefreshStep { flushPendingAiContentReports() }
        val privateBeliefOk = runBackgroundRefreshStep { advancePrivateBeliefRuntime(nowMillis) }
        val privateChatOk = runBackgroundRefreshStep { maybeGenerateProactivePrivateChat(nowMillis) }
        val momentsOk = runBackgroundRefreshStep { maybePublishAutoMoments(nowMillis) }
        val groupOk = runBackgroundRefreshStep { maybeGenerateGroupChat(nowMillis) }
        /**
         * Combining the flags only here, after every step has already run, keeps && from
         * short-circuiting and skipping later refresh steps.
         */
        reportsOk && privateBeliefOk && privateChatOk && momentsOk && groupOk
    }

    // Falls back to the built-in Google Play packages when the request fails or returns nothing.
    suspend fun refreshBillingPackages() = withContext(Dispatchers.IO) {
        // A failed request yields the defaults here, but a request that succeeds with an empty
        // list does not, so the next line covers that case.
        val packages = runCatching { api.getBillingPackages() }
            .getOrDefault(defaultGooglePlayBillingPackages())
        _billingPackages.value = packages.ifEmpty { defaultGooglePlayBillingPackages() }
    }

}


private data class BillingProductIndex(
    val byId: Map<String, ConfessionBillingProduct>,
    val byAndroidId: Map<String, ConfessionBillingProduct>
)


class MemoryUnlock(
    val destinationId: String,
    val requiredLovePercent: Int,
    val title: String,
    val summary: String,
    val detail: String,
    val isUnlocked: Boolean
) {
    /**
     * The id is the destinationId, so two unlocks for the same destination share an id.
     */
    val id: String get() = destinationId
}

class BeliefUnlock(
    val destinationId: String,
    val requiredLovePercent: Int,
    val title: String,
    val summary: String,
    val detail: String,
    val isUnlocked: Boolean
) {
    /**
     * The id is the destinationId, so two unlocks for the same destination share an id.
     */
    val id: String get() = destinationId
}
