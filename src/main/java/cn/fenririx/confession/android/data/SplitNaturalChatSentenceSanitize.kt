/*
 * Returns the result of sanitizeDirectChatBubbleContent for one sentence and does no processing of
 * its own.
 */
package cn.fenririx.confession.android.data

private object SplitNaturalChatSentenceSanitize : (String) -> String {
    override fun invoke(sentence: String): String {
        return sanitizeDirectChatBubbleContent(sentence)
    }
}
