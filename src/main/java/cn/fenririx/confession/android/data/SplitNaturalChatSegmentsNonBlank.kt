/*
 * Predicate that keeps segments containing at least one non-whitespace character.
 */
package cn.fenririx.confession.android.data

private object SplitNaturalChatSegmentsNonBlank : (String) -> Boolean {
    override fun invoke(segment: String): Boolean {
        return segment.isNotBlank()
    }
}
