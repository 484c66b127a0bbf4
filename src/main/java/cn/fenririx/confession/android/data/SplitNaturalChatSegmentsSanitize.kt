/*
 * Passes a segment to sanitizeDirectChatBubbleContent and returns that call's result unchanged.
 */
package cn.fenririx.confession.android.data

private object SplitNaturalChatSegmentsSanitize : (String) -> String {
    override fun invoke(segment: String): String {
        return sanitizeDirectChatBubbleContent(segment)
    }
}
