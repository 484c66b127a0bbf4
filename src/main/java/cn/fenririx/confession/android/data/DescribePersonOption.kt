/*
 * One selectable answer choice with an id, a title and an optional subtitle.
 */
package cn.fenririx.confession.android.data

data class DescribePersonOption(
    val id: String,
    val title: String,
    val subtitle: String? = null,
)
