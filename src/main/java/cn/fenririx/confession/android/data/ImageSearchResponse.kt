/*
 * Carries a query's image results; the defaults mean no results and no further page.
 */
package cn.fenririx.confession.android.data

data class ImageSearchResponse(
    val query: String,
    val provider: String? = null,
    val results: List<ImageSearchResult> = emptyList(),
    val hasMore: Boolean = false,
    val nextCursor: String? = null
)
