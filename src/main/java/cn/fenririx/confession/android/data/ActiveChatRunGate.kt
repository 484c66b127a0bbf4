/*
 * Allows at most one active run per friend, tracked by token; every method synchronizes on this
 * instance.
 */
package cn.fenririx.confession.android.data

class ActiveChatRunGate {
    private val activeRunTokens = mutableMapOf<String, String>()

    @Synchronized
    fun start(friendId: String, token: String): Boolean {
        // Rejects a second start for a friend until its token finishes.
        if (activeRunTokens.containsKey(friendId)) return false
        activeRunTokens[friendId] = token
        return true
    }

    @Synchronized
    fun finish(friendId: String, token: String) {
        // A mismatched token leaves the entry in place, so stale finishes are ignored.
        if (activeRunTokens[friendId] == token) {
            activeRunTokens.remove(friendId)
        }
    }

    @Synchronized
    fun isRunning(friendId: String): Boolean {
        return activeRunTokens.containsKey(friendId)
    }

    @Synchronized
    fun hasActiveRuns(): Boolean {
        return activeRunTokens.isNotEmpty()
    }
}
