/*
 * Predicate that is true exactly when the friend's isMuted flag is set.
 */
package cn.fenririx.confession.android.data

private object SelectPersonaFallbackActiveChatMuted : (Friend) -> Boolean {
    override fun invoke(friend: Friend): Boolean {
        return friend.isMuted
    }
}
