/*
 * Predicate that rejects only zero-length segments, so whitespace-only segments still pass.
 */
package cn.fenririx.confession.android.data

private object ProactiveBubbleNonEmpty : (String) -> Boolean {
    override fun invoke(segment: String): Boolean {
        return segment.isNotEmpty()
    }
}
