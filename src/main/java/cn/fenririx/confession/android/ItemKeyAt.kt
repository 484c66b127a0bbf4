/*
 * Adapts an item-based key function to index lookup through items[index].
 */
package cn.fenririx.confession.android

internal fun itemKeyAt(key: (Any?) -> Any?, items: List<Any?>): (Int) -> Any? = { index -> key(items[index]) }
