/*
 * Maps a line to its text without leading or trailing whitespace.
 */
package cn.fenririx.confession.android.data

private object LooksLikeRawChatTranscriptTrim : (String) -> String {
    override fun invoke(line: String): String {
        return line.trim()
    }
}
