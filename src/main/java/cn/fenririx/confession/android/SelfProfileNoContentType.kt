/*
 * Returns null as the content type for any item.
 */
package cn.fenririx.confession.android

private object SelfProfileNoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
