/*
 * Predicate that accepts every friend without reading any of its fields.
 */
package cn.fenririx.confession.android.data

private object SelectPersonaFallbackMomentAll : (Friend) -> Boolean {
    override fun invoke(friend: Friend): Boolean {
        return true
    }
}
