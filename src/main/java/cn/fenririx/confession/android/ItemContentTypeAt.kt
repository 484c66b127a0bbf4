/*
 * Adapts an item-based contentType function to index lookup by reading items[index] first.
 */
package cn.fenririx.confession.android

internal fun itemContentTypeAt(contentType: (Any?) -> Any?, items: List<Any?>): (Int) -> Any? = { index -> contentType(items[index]) }
