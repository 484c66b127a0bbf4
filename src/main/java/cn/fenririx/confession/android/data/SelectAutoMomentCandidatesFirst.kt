/*
 * Extracts the friend from a friend-and-number pair and discards the number.
 */
package cn.fenririx.confession.android.data

import kotlin.Pair

private object SelectAutoMomentCandidatesFirst : (Pair<Friend, Int>) -> Friend {
    override fun invoke(it: Pair<Friend, Int>): Friend {
        return it.first
    }
}
