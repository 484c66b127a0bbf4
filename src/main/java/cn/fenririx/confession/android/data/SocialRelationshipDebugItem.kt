/*
 * Holds one relationship debug entry and tests it against optional friend, pair-key and text
 * filters.
 */
package cn.fenririx.confession.android.data

data class SocialRelationshipDebugItem(
    val id: String,
    val title: String,
    val subtitle: String,
    val detail: String,
    val friendIds: List<String> = emptyList(),
    val pairKey: String? = null,
) {
    fun matches(
        friendId: String? = null,
        pairKey: String? = null,
        query: String = "",
    ): Boolean {
        // A null filter is skipped; every non-null filter must match. A blank query accepts any
        // item.
        if (friendId != null && friendId !in friendIds) return false
        if (pairKey != null && this.pairKey != pairKey) return false

        val normalized = query.trim()
        if (normalized.isEmpty()) return true
        return listOf(title, subtitle, detail).joinToString("\n").contains(normalized, ignoreCase = true)
    }
}
