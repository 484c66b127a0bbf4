/*
 * Describes one image result with thumbnail and content URLs; width and height default to null.
 */
package cn.fenririx.confession.android.data

data class ImageSearchResult(
    val id: String,
    val title: String,
    val thumbnailUrl: String,
    val contentUrl: String,
    val sourceHost: String,
    val width: Int? = null,
    val height: Int? = null
)
