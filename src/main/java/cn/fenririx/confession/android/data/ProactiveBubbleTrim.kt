/*
 * Strips leading and trailing whitespace from a segment, and empty input stays empty.
 */
package cn.fenririx.confession.android.data

private object ProactiveBubbleTrim : (String) -> String {
    override fun invoke(segment: String): String {
        return segment.trim()
    }
}
