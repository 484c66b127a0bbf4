/*
 * Holds debug sections of relationship items and derives an item count and the distinct pair keys.
 * It makes filtered copies by running each item's matches check, and serializes itself as indented
 * JSON with Gson.
 */
package cn.fenririx.confession.android.data

import com.google.gson.GsonBuilder

data class SocialRelationshipDebugSnapshot(
    val sections: List<SocialRelationshipDebugSection>,
) {
    val totalItemCount: Int
        get() = sections.sumOf { it.items.size }

    /**
     * Distinct non-null pair keys across all items, in natural string order.
     */
    val availablePairKeys: List<String>
        get() = sections
            .flatMap { it.items }
            .mapNotNull { it.pairKey }
            .toSortedSet()
            .toList()

    fun filtered(
        friendId: String? = null,
        pairKey: String? = null,
        query: String = "",
    ): SocialRelationshipDebugSnapshot {
        return SocialRelationshipDebugSnapshot(
            sections = sections.mapNotNull { section ->
                val items = section.items.filter { item ->
                    item.matches(
                        friendId = friendId,
                        pairKey = pairKey,
                        query = query,
                    )
                }
                // Sections left with no matching items are dropped rather than kept empty.
                if (items.isEmpty()) {
                    null
                } else {
                    section.copy(items = items)
                }
            },
        )
    }

    /**
     * A new Gson is built per call.
     */
    fun exportJson(): String = GsonBuilder()
        .setPrettyPrinting()
        .create()
        .toJson(this)
}
