/*
 * Keeps raw cadence settings as given and exposes clamped views, so out-of-range values still
 * yield usable cooldowns and limits.
 */
package cn.fenririx.confession.android.data

import kotlin.ranges.coerceIn

data class SocialCadenceTuningProfile(
    val globalCandidateCooldownHours: Int,
    val pairCandidateCooldownHours: Int,
    val repairCooldownHours: Int,
    val maxStoredCandidates: Int,
    val offscreenActionLimitPerTick: Int,
    val summaryZh: String,
    val summaryEn: String
) {
    /**
     * Each getter clamps on every read; for example, a global cooldown of 1 reads as 2, and 100
     * reads as 48.
     */
    val normalizedGlobalCandidateCooldownHours: Int
        get() = globalCandidateCooldownHours.coerceIn(2, 48)

    val normalizedPairCandidateCooldownHours: Int
        get() = pairCandidateCooldownHours.coerceIn(4, 72)

    val normalizedRepairCooldownHours: Int
        get() = repairCooldownHours.coerceIn(2, 24)

    val normalizedMaxStoredCandidates: Int
        get() = maxStoredCandidates.coerceIn(3, 12)

    /**
     * Zero or negative limits become 1, and anything above 3 becomes 3.
     */
    val normalizedOffscreenActionLimitPerTick: Int
        get() = offscreenActionLimitPerTick.coerceIn(1, 3)

    companion object {
        // Every raw value here already lies inside its clamp range, so each normalized value
        // equals its raw value.
        val Balanced = SocialCadenceTuningProfile(
            globalCandidateCooldownHours = 6,
            pairCandidateCooldownHours = 12,
            repairCooldownHours = 8,
            maxStoredCandidates = 8,
            offscreenActionLimitPerTick = 1,
            summaryZh = "默认社交节奏。",
            summaryEn = "Default social cadence."
        )
    }
}
