package cn.fenririx.confession.android

/**
 * Only two values, so a when over it needs no else.
 */
private enum class SearchHighlightStyle {
    Background,
    Foreground
}
