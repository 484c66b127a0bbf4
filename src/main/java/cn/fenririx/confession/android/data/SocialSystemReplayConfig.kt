/*
 * Holds replay settings with defaults, and each normalized getter clamps its raw value again on
 * every read without changing the stored field.
 */
package cn.fenririx.confession.android.data

import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

data class SocialSystemReplayConfig(
    val days: Int = 7,
    val tickHours: Int = 6,
    val maxCandidatesPerDay: Int = 2,
    val maxRepeatedBeatPerPair: Int = 1,
) {
    /**
     * Clamps to 1..30, so 0 becomes 1 and 45 becomes 30; tick hours clamp the same way to 1..24.
     */
    val normalizedDays: Int
        get() = days.coerceIn(1, 30)

    val normalizedTickHours: Int
        get() = tickHours.coerceIn(1, 24)

    /**
     * Only a floor of 1 applies, so large values pass through unchanged.
     */
    val normalizedMaxCandidatesPerDay: Int
        get() = maxCandidatesPerDay.coerceAtLeast(1)

    val normalizedMaxRepeatedBeatPerPair: Int
        get() = maxRepeatedBeatPerPair.coerceAtLeast(1)
}
