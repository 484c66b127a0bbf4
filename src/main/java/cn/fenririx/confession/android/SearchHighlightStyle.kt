/*
 * Enumerates two highlight styles for search: Background and Foreground.
 */
package cn.fenririx.confession.android

internal enum class SearchHighlightStyle {
    Background,
    Foreground
}
