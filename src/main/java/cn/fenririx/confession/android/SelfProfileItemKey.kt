/*
 * Turns a per-item key function into an index-based key lookup over a fixed list.
 */
package cn.fenririx.confession.android

private class SelfProfileItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
