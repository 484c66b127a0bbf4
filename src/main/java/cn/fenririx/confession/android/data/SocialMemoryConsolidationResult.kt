/*
 * Bundles memory fragments with relationship narratives and misunderstanding cooldowns, both maps
 * looked up by string key.
 */
package cn.fenririx.confession.android.data

data class SocialMemoryConsolidationResult(
    val fragments: List<RelationshipMemoryFragment>,
    val narratives: Map<String, SocialRelationshipNarrative>,
    val cooldowns: Map<String, SocialMisunderstandingCooldown>,
)
