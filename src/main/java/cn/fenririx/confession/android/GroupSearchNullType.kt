/*
 * Gives every group hit a null content type, so all share one.
 */
package cn.fenririx.confession.android

internal object GroupSearchNullType : (GroupSearchHit) -> Any? {
    override fun invoke(item: GroupSearchHit): Nothing? = null
}
