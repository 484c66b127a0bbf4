/*
 * Turns a per-item key function into a lookup by list index.
 */
package cn.fenririx.confession.android

class ItemKeyLookup(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>
) : Function1<Int, Any> {
    /**
     * An index outside items throws before key runs.
     */
    override operator fun invoke(index: Int): Any = key(items[index])
}
