/*
 * Immutable report on one piece of content, holding its source, text, a reason and an optional
 * context label.
 */
package cn.fenririx.confession.android.data

data class AiContentReport(
    val id: String,
    val source: String,
    val contentId: String,
    val contentText: String,
    val reason: String,
    val contextLabel: String? = null,
    val createdAt: Long = System.currentTimeMillis()
)
