/*
 * Predicate that is true for any line holding a non-whitespace character.
 */
package cn.fenririx.confession.android.data

private object LooksLikeRawChatTranscriptNonBlank : (String) -> Boolean {
    override fun invoke(line: String): Boolean {
        return line.isNotBlank()
    }
}
