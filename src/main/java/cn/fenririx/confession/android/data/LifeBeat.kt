/*
 * Holds one friend's activity entry for a time slot of a day, with optional English texts that the
 * localized getters prefer when the language normalizes to English.
 */
package cn.fenririx.confession.android.data

import java.util.UUID

/**
 * Omitting id or createdAtMillis gives each new instance a fresh random id and the current time,
 * while copy() keeps both.
 */
data class LifeBeat(
    val id: String = UUID.randomUUID().toString(),
    val friendId: String,
    val dayMillis: Long,
    val slot: LifeTimeSlot,
    val startAtMillis: Long,
    val endAtMillis: Long,
    val summary: String,
    val summaryEn: String? = null,
    val scene: String,
    val sceneEn: String? = null,
    val emotion: String,
    val emotionEn: String? = null,
    val continuityTag: String,
    val shareability: Int,
    val intensity: Int,
    val expressedChannels: List<LifeExpressionChannel> = emptyList(),
    val archivedToDiary: Boolean = false,
    val createdAtMillis: Long = System.currentTimeMillis(),
    // 项目化：这条意识活动属于哪个项目（可为空）。
    val project: String? = null
,
    val intention: String? = null,
) {
    /**
     * A null or blank summaryEn falls back to summary, so "en" with summaryEn " " still returns
     * summary.
     */
    fun localizedSummary(languageCode: String): String {
        return if (normalizeAppLanguageCode(languageCode) == "en") summaryEn?.takeIf { it.isNotBlank() } ?: summary else summary
    }

    /**
     * Same fallback rule as localizedSummary, applied to scene.
     */
    fun localizedScene(languageCode: String): String {
        return if (normalizeAppLanguageCode(languageCode) == "en") sceneEn?.takeIf { it.isNotBlank() } ?: scene else scene
    }
}
