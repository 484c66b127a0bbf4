/*
 * Gives a lazy-list content-type function that returns null for every item.
 */
package cn.fenririx.confession.android

val DefaultItemContentType: (Any?) -> Any? = { null }
