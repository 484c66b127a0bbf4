/*
 * Key function that ignores its argument and always returns null.
 */
package cn.fenririx.confession.android

internal val noItemKey: (Any?) -> Any? = { null }
