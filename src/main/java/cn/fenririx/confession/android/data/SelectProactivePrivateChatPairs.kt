/*
 * Tests the pair's second value with LifeExpressionCadence.isEligible for the PrivateChat channel,
 * and never reads the friend.
 */
package cn.fenririx.confession.android.data

import kotlin.Pair

private object SelectProactivePrivateChatPairs : (Pair<Friend, Int>) -> Boolean {
    override fun invoke(it: Pair<Friend, Int>): Boolean {
        return LifeExpressionCadence.isEligible(it.second, LifeExpressionChannel.PrivateChat)
    }
}
