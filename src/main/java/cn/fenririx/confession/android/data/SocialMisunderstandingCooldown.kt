/*
 * Tracks a resolved misunderstanding's cooldown window, repair count and last outcome for a pair.
 */
package cn.fenririx.confession.android.data

data class SocialMisunderstandingCooldown(
    val pairKey: String,
    val reason: String,
    val resolvedAtMillis: Long,
    val cooldownUntilMillis: Long,
    val repairCount: Int,
    val lastOutcome: String,
) {
    /**
     * Joins pair and reason, so one pair can hold a separate cooldown for each reason.
     */
    val key: String
        get() = "$pairKey|$reason"
}
