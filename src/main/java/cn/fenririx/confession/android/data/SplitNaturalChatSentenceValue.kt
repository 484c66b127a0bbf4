/*
 * Maps a regex match to the whole substring it matched, leaving out its separate capture groups.
 */
package cn.fenririx.confession.android.data

import kotlin.text.MatchResult

private object SplitNaturalChatSentenceValue : (MatchResult) -> String {
    override fun invoke(match: MatchResult): String {
        return match.value
    }
}
