/*
 * Predicate that keeps sentences containing at least one non-whitespace character.
 */
package cn.fenririx.confession.android.data

private object SplitNaturalChatSentenceNonBlank : (String) -> Boolean {
    override fun invoke(sentence: String): Boolean {
        return sentence.isNotBlank()
    }
}
