/*
 * Turns a per-item content-type function into a lookup by list index.
 */
package cn.fenririx.confession.android

class ItemContentTypeLookup(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * An index outside items throws before contentType runs.
     */
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
