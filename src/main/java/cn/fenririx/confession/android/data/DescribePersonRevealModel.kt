/*
 * Holds the text for a described person's reveal screen; every field defaults to empty.
 */
package cn.fenririx.confession.android.data

data class DescribePersonRevealModel(
    val title: String = "",
    val subtitle: String = "",
    val vibeTags: List<String> = emptyList(),
    val relationshipLine: String = "",
    val summary: String = ""
)
